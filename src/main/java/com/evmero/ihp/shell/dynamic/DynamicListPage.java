/*
 * A pull-to-refresh page that lists threads, where subclasses supply the API URL and the
 * DynamicData store. Pulling down reloads and reaching the end loads more, and both go through
 * loadData, which keeps at most one GetIndexListDataTask in flight by aborting the previous one.
 * Results are pushed to the adapter, and the list is told whether loading succeeded. The first
 * time the page comes to the foreground, cached items from the store are shown and
 * setRefreshingDelay is called on the list.
 */
package com.evmero.ihp.shell.dynamic;

import android.content.Context;

import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.dynamic.DynamicData;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.common.GetIndexListDataTask;

import java.util.List;

public abstract class DynamicListPage extends BasePage {
    /**
     * Holds the latest load task so that a new load or a detach can abort it.
     */
    private GetIndexListDataTask<DynamicItem> mGetDynamicsTask;

    private DynamicListAdapter mDynamicAdapter;
    private IhpPullToRefreshListView mDynamicList;

    public DynamicListPage(Context context) {
        super(context);
        init();
    }

    private void init() {
        mDynamicList = new IhpPullToRefreshListView(getContext());
        // Divider height is set to zero; rows draw their own bottom divider.
        mDynamicList.getRefreshableView().setDividerHeight(0);
        setContentView(mDynamicList);

        mDynamicAdapter = new DynamicListAdapter(getContext());
        mDynamicList.getRefreshableView().setAdapter(mDynamicAdapter);
        mDynamicList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {

            @Override
            public void reload() {
                loadData(false);
            }

            @Override
            public void loadMore() {
                loadData(true);
            }

            @Override
            public boolean hasMoreData() {
                // Whether loadMore is offered is decided by the data store, not by this page.
                return getDynamicData().hasMoreData();
            }
        });

    }

    public void loadData(boolean isLoadMore) {
        if (mGetDynamicsTask != null) {
            // Aborting the earlier task keeps a slower, older result from replacing newer data.
            mGetDynamicsTask.abort();
        }

        mGetDynamicsTask = new GetIndexListDataTask<DynamicItem>(getApiUrl(), getDynamicData(),
                isLoadMore) {

            @Override
            protected void onLoadSuccess(List<DynamicItem> items, boolean isLoadMore) {
                super.onLoadSuccess(items, isLoadMore);
                // The adapter gets the list passed to onLoadSuccess, after the superclass handler
                // has run.
                mDynamicAdapter.setDynamicItems(items);
                // The first argument reports success or failure, and the second tells the list
                // which kind of load has ended.
                mDynamicList.onLoadComplete(true, isLoadMore);
            }

            @Override
            protected void onLoadFailed(int code, String msg, boolean isLoadMore) {
                super.onLoadFailed(code, msg, isLoadMore);
                mDynamicList.onLoadComplete(false, isLoadMore);
            }
        };

        mGetDynamicsTask.execute();
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // This runs only on the first foreground. If the store is empty, nothing is shown or
        // scheduled here.
        if (!isForeGroundBefore()) {
            List<DynamicItem> items = getDynamicData().getData();
            if (items != null && items.size() > 0) {
                mDynamicAdapter.setDynamicItems(items);
                mDynamicList.setRefreshingDelay();
            }
        }
    }


    @Override
    protected void onDettached() {
        super.onDettached();
        // The in-flight task is aborted so its callbacks do not update this page after it is
        // detached.
        if (mGetDynamicsTask != null) {
            mGetDynamicsTask.abort();
        }
    }

    protected abstract String getApiUrl();

    protected abstract DynamicData getDynamicData();
}
