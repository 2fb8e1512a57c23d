/*
 * An abstract page that shows info items in a pull-to-refresh list that can be pulled from either
 * end. Subclasses supply the endpoint, the shared InfoListData store and the detail dialog title.
 * A pull calls loadData: a reload replaces the content and a load-more appends to it. In both
 * cases a GetPageListDataTask fetches against the store, and the adapter receives the list that
 * the task returns. On its first trip to the foreground the page shows any cached items and starts
 * a delayed refresh, and detaching the page aborts any load in flight.
 */
package com.evmero.ihp.shell.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.info.InfoListData;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.libs.pulltorefresh.PullToRefreshBase;
import com.evmero.ihp.model.info.InfoItem;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.GetPageListDataTask;

import java.util.List;

public abstract class InfoListPage extends BasePage {
    private IhpPullToRefreshListView mPullToRefreshListView;
    private InfoAdapter mInfoAdapter;
    private IhpRequestTask mLoadDataTask;

    public InfoListPage(Context context) {
        super(context);
        init();
        // Each construction replaces the InfoReadManager singleton with one loaded fresh from
        // preferences, so rows created afterwards see the stored read ids.
        InfoReadManager.init(context);
    }

    private void init() {
        // create pull to refresh listview
        mPullToRefreshListView = new IhpPullToRefreshListView(getContext(), PullToRefreshBase.Mode.BOTH);
        setContentView(mPullToRefreshListView);

        // setup listview
        ListView listView = mPullToRefreshListView.getRefreshableView();
        int padddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.info_list_padding_top);
        int paddingSide = getContext().getResources().getDimensionPixelSize(R.dimen.page_padding_small);
        // Side and top padding with clipToPadding turned off lets rows scroll under the padding
        // instead of being cut off at it.
        listView.setPadding(paddingSide, padddingTop, paddingSide, 0);
        listView.setClipToPadding(false);

        // setup adapter
        mInfoAdapter = new InfoAdapter();
        listView.setAdapter(mInfoAdapter);

        // setup load interface
        mPullToRefreshListView.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
            @Override
            public void loadMore() {
                loadData(true);
            }

            @Override
            public boolean hasMoreData() {
                // Whether more data can be loaded is decided by the shared data store, not by the
                // adapter.
                return getInfoListData().hasMoreData();
            }

            @Override
            public void reload() {
                loadData(false);
            }
        });
    }

    @Override
    public void onForeground() {
        super.onForeground();
        // Only the first foreground does this; later returns leave the list as it is.
        if (!isForeGroundBefore()) {
            List<InfoItem> infoList = getInfoListData().getData();
            if (infoList != null && infoList.size() > 0) {
                mInfoAdapter.setInfoItems(infoList);
            }
            mPullToRefreshListView.setRefreshingDelay();
        }
    }

    @Override
    protected void onDettached() {
        super.onDettached();
        if (mLoadDataTask != null) {
            mLoadDataTask.abort();
        }
    }

    private void loadData(final boolean append) {
        // Only one load is kept at a time: a new pull aborts the previous task before starting its
        // own.
        if (mLoadDataTask != null) {
            mLoadDataTask.abort();
        }
        mLoadDataTask = new GetPageListDataTask<InfoItem>(getApiUrl(), getInfoListData(), append) {

            @Override
            protected void onLoadSuccess(List<InfoItem> latestDatas, boolean loadMore) {
                super.onLoadSuccess(latestDatas, loadMore);
                mInfoAdapter.setInfoItems(latestDatas);
                mPullToRefreshListView.onLoadComplete(true, loadMore);
            }

            @Override
            protected void onLoadFailed(int code, String message, boolean loadMore) {
                super.onLoadFailed(code, message, loadMore);
                mPullToRefreshListView.onLoadComplete(false, loadMore);
            }

            // This callback carries no load-more flag, so the captured append value tells the list
            // which loading indicator to stop.
            @Override
            protected void onLoginRequired() {
                mPullToRefreshListView.onLoadComplete(false, append);
            }

        };
        mLoadDataTask.execute();
    }

    protected abstract String getApiUrl();

    protected abstract InfoListData getInfoListData();

    protected abstract int getDetailDialogTitle();

    private class InfoAdapter extends BaseAdapter {
        private List<InfoItem> mInfos;

        public void setInfoItems(List<InfoItem> infoItems) {
            mInfos = infoItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // An adapter that has no list yet reports zero rows.
            return mInfos == null ? 0 : mInfos.size();
        }

        @Override
        public Object getItem(int pos) {
            return mInfos == null ? null : mInfos.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * A new row gets the detail title once. A reused convertView already has it, since every
         * row on this page uses the same title.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            InfoItemView infoItemView;
            if (convertView == null) {
                infoItemView = new InfoItemView(getContext());
                infoItemView.setDetailDialogTitle(getDetailDialogTitle());
            } else {
                infoItemView = (InfoItemView) convertView;
            }
            infoItemView.setInfoItem(mInfos.get(pos));
            return infoItemView;
        }

    }

}
