/*
 * Shows a pull-to-refresh list of discover items that are fetched page by page from a URL and data
 * container supplied by subclasses. The refresh view's load callbacks and the public reload both
 * go through loadData, which aborts any running GetDiscoverDataTask and starts a new one. The task
 * fills the shared list container and this page's advertisement container, and its success
 * callback pushes both into the adapter. The first successful load after construction is timed and
 * reported once through the onFirstForegroundLoadSuccess hook.
 */
package com.evmero.ihp.shell.discover;

import android.content.Context;
import android.os.SystemClock;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.data.discover.AdvertisementData;
import com.evmero.ihp.data.discover.DiscoverListData;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.IhpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public abstract class DiscoverListPage extends BasePage {

    private IhpPullToRefreshListView mPullToRefreshListView;
    private DiscoverListAdapter mDiscoverAdapter;
    /**
     * Owned by this page and handed to every task. A task clears it on a refresh and appends to it
     * on load-more. It starts empty.
     */
    private AdvertisementData mAdvertisementData;
    private GetDiscoverDataTask mLoadDataTask;
    /**
     * Stays true until the first successful load, so only that load is timed. A failed first
     * attempt leaves it set, and the next request restarts the clock.
     */
    private boolean mFirstForeGroundLoad = true;
    private boolean mShowBillboard;

    public DiscoverListPage(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPullToRefreshListView = new IhpPullToRefreshListView(getContext());
        setContentView(mPullToRefreshListView);
        ListView listView = mPullToRefreshListView.getRefreshableView();

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.page_padding_small);
        listView.setPadding(padding, 0, padding, 0);

        mDiscoverAdapter = new DiscoverListAdapter(getContext());
        listView.setAdapter(mDiscoverAdapter);

        // Whether more pages exist comes from the data container. Load-more asks for the next
        // page, and reload asks for page 0 through loadData(false).
        mPullToRefreshListView.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
            @Override
            public boolean hasMoreData() {
                return getDiscoverListData().hasMoreData();
            }

            @Override
            public void loadMore() {
                loadData(true);
            }

            @Override
            public void reload() {
                loadData(false);
            }
        });

        mAdvertisementData = new AdvertisementData();
    }

    public void setShowBillboard(boolean showBillboard) {
        this.mShowBillboard = showBillboard;
    }

    protected abstract String getApiUrl();

    protected abstract DiscoverListData getDiscoverListData();

    protected void onFirstForegroundLoadSuccess(long useMills) {

    }

    protected void loadData(boolean loadMore) {
        // The previous task is aborted so that a new load, such as a reload during a load-more,
        // supersedes it.
        if (mLoadDataTask != null) {
            mLoadDataTask.abort();
        }

        mLoadDataTask = new GetDiscoverDataTask(getApiUrl(), getDiscoverListData(),
                mAdvertisementData, loadMore) {
            private long beginTime;

            @Override
            public void onRequestBegin(IhpRequest request) {
                super.onRequestBegin(request);
                if (mFirstForeGroundLoad) {
                    // Uptime is used for timing. For example, a begin at 10000 ms and a success at
                    // 10350 ms report 350 ms to onFirstForegroundLoadSuccess.
                    beginTime = SystemClock.uptimeMillis();
                }
            }

            @Override
            protected void onLoadSuccess(PageListData<DiscoverItem> discoverData,
                    AdvertisementData advertisementData, boolean isLoadMore) {
                super.onLoadSuccess(discoverData, advertisementData, isLoadMore);
                if (mFirstForeGroundLoad) {
                    mFirstForeGroundLoad = false;
                    onFirstForegroundLoadSuccess(SystemClock.uptimeMillis() - beginTime);
                }

                // The task has already merged the new page into the containers, so the adapter
                // gets the whole accumulated list and all ads, not just this page.
                mDiscoverAdapter.setDiscoverItems(discoverData.getData(),
                        advertisementData.getAdvertisements(), mShowBillboard);

                mPullToRefreshListView.onLoadComplete(true, isLoadMore);
            }

            @Override
            protected void onLoadFailed(int code, String message, boolean isLoadMore) {
                super.onLoadFailed(code, message, isLoadMore);

                // onLoadComplete is called with false on failure, mirroring the success path, so
                // the list view hears about every finished load.
                mPullToRefreshListView.onLoadComplete(false, isLoadMore);

                // Only failed refreshes are sent to analytics, with the server code and message as
                // event attributes. Failed load-more requests are not reported.
                if (!isLoadMore) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("code", String.valueOf(code));
                    map.put("message", message);
                    MobclickAgent.onEvent(getContext(), "refresh_home_error", map);
                }
            }
        };
        mLoadDataTask.execute();
    }

    @Override
    public void onForeground() {
        super.onForeground();

        // Runs only the first time this page comes to the foreground. If the container already
        // holds items, they are shown at once before setRefreshingDelay is called.
        if (!isForeGroundBefore()) {
            List<DiscoverItem> discoverItems = getDiscoverListData().getData();
            if (discoverItems != null && discoverItems.size() > 0) {
                mDiscoverAdapter.setDiscoverItems(discoverItems,
                        mAdvertisementData.getAdvertisements(), mShowBillboard);
                mPullToRefreshListView.setRefreshingDelay();
            }
        }
    }

    @Override
    protected void onDettached() {
        super.onDettached();
        if (mLoadDataTask != null) {
            mLoadDataTask.abort();
        }
    }

    /**
     * Scroll listeners are passed through to the refresh list view. DiscoverPage uses this to
     * watch for scroll-state changes.
     */
    public void addScrollListener(AbsListView.OnScrollListener listener) {
        mPullToRefreshListView.addScrollChangeListener(listener);
    }

    public void reload() {
        loadData(false);
    }
}
