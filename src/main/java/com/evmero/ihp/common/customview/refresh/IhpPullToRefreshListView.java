/*
 * Pull-to-refresh ListView that also loads more data when the user reaches its bottom. A
 * LoadMoreLayout footer holds the load state and gates requests. Pulling down sets the footer to
 * loading and calls LoadInterface.reload. Reaching the bottom or clicking the footer posts a
 * runnable that calls LoadInterface.loadMore when more data exists. The caller ends either kind of
 * load with onLoadComplete, which sets the footer from the result and from hasMoreData and then
 * finishes the pull-to-refresh state. The view keeps the base class's single scroll listener for
 * itself and forwards scroll events to any number of added listeners.
 */
package com.evmero.ihp.common.customview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evmero.ihp.libs.pulltorefresh.PullToRefreshBase;
import com.evmero.ihp.libs.pulltorefresh.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

/**
 * ListView 集合了 [加载更多, 下拉刷新] 两个功能
 */
public class IhpPullToRefreshListView extends PullToRefreshListView {
    /**
     * 记录 ListView 显示的最后一个条目位置
     * 为上拉加载更多做准备
     */
    private int mLastVisibleItem = -1;

    /**
     * 是否自动加载更多
     * 默认为 true
     * 即滚动到页脚自动调用 loadMore() 接口加载更多
     * 当 false 的时候, 需要用户手动点击页脚加载更多
     */
    private boolean mAutoLoadMore = true;

    /**
     * 页脚对象
     * 用于"正在加载, 加载更多失败, 没有更多数据" 的切换显示
     */
    private LoadMoreLayout mLoadMoreFooter;

    /**
     * 加载更多数据的接口
     */
    private LoadInterface mLoadInterface;

    /**
     * 上一次处理滚动时的数据个数
     */
    private int mTotalCount = -1;

    /**
     * 监听滚动的回调 List<>
     * 原本的类 只能设置一个监听器
     * 现在可以设置多个
     */
    private List<AbsListView.OnScrollListener> mScrollListeners;

    public IhpPullToRefreshListView(Context context) {
        super(context);
        init();
    }

    public IhpPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * init sets PULL_FROM_START, so the requested mode is applied afterwards; otherwise it would
     * be overwritten.
     */
    public IhpPullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        init();
        setMode(mode);
    }

    /**
     * 初始化
     */
    private void init() {
        /**
         * 设置下拉刷新的模式
         */
        setMode(Mode.PULL_FROM_START);
        //禁用页头页脚的分割线
        getRefreshableView().setFooterDividersEnabled(false);
        // Header and footer dividers are turned off so no divider line appears next to header or
        // footer views.
        getRefreshableView().setHeaderDividersEnabled(false);

        /**
         * 给 ListView 设置滚动监听器
         * 做加载更多的触发检测
         */
        setOnScrollListener(new AbsListView.OnScrollListener() {
            // Forwards scroll state changes to the added listeners in the order they were added.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (mScrollListeners != null) {
                    int len = mScrollListeners.size();
                    for (int i = 0; i < len; ++i) {
                        mScrollListeners.get(i).onScrollStateChanged(absListView, scrollState);
                    }
                }
            }

            // Added listeners see every scroll event before the auto-load check runs.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListeners != null) {
                    int len = mScrollListeners.size();
                    for (int i = 0; i < len; ++i) {
                        mScrollListeners.get(i).onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }

                /**
                 * 这里实现的逻辑是:
                 * 当最后出现的条目位置或数据个数有改变时
                 * 做滚动到页脚的判断
                 * 1. 记录当前最后出现的条目位置和数据个数
                 * 2. 如果此时垂直方向滚动到底, 那么加载更多
                 */
                if (mAutoLoadMore) {
                    // Repeated scroll callbacks with the same end position and item count are
                    // skipped, so staying at the bottom does not request again until the count
                    // changes.
                    if (!(mLastVisibleItem == firstVisibleItem + visibleItemCount && mTotalCount == totalItemCount)) {
                        // mLastVisibleItem is one past the last visible position. With
                        // firstVisibleItem 12, visibleItemCount 8 and totalItemCount 21 it becomes
                        // 20, and 20+1 >= 21-1 holds, so a load starts. With firstVisibleItem 10
                        // it becomes 18, and 19 >= 20 fails.
                        mLastVisibleItem = firstVisibleItem + visibleItemCount;
                        mTotalCount = totalItemCount;

                        /**
                         * 滚动到垂直底部
                         * 1. 页脚可以自动加载
                         * 2. 滚动位置在页脚的位置或倒数第二个位置
                         */
                        if (getLoadMoreFooter().canAutoLoad() && mLastVisibleItem + 1 >= totalItemCount - 1) {
                            //加载更多
                            loadMore();
                        }
                    }
                }
            }
        });

        //设置下拉刷新监听器
        setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Without a load interface a pull does nothing here. The footer is set to loading
                // first, so scroll and click triggers cannot start loadMore while the reload runs.
                if (mLoadInterface != null) {
                    //当监听器非空的时候, 首先设置页脚状态为   STATE_LOADING
                    getLoadMoreFooter().setState(LoadMoreLayout.STATE_LOADING);
                    //然后就进行数据的 "重新加载"
                    mLoadInterface.reload();
                }
            }
        });

        //初始化页脚
        initLoadingFooter();
    }

    /**
     * 初始化页脚
     */
    private void initLoadingFooter() {
        /**
         * 1 新建一个 LoadMoreLayout 用作加载提示
         */
        mLoadMoreFooter = new LoadMoreLayout(getContext());
        /**
         * 2 为 该LoadMoreLayout设置点击监听器
         */
        mLoadMoreFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click calls loadMore even when auto-loading is off; loadMore itself rejects
                // the call while the footer is loading.
                loadMore();
            }
        });
        //3 将该 mLoadMoreFooter 添加到 ListView 的页脚
        getRefreshableView().addFooterView(mLoadMoreFooter);
        //4 页脚的 Divider 禁用
        getRefreshableView().setFooterDividersEnabled(false);
    }

    /**
     * 设置加载更多接口
     *
     * @param loadInterface the listener to set
     */
    public void setLoadInterface(LoadInterface loadInterface) {
        if (loadInterface != null) {
            // A null interface leaves the footer state unchanged. Otherwise the footer starts as
            // normal or as no-more-data, depending on hasMoreData.
            getLoadMoreFooter().setState(loadInterface.hasMoreData() ? LoadMoreLayout.STATE_NORMAL
                    : LoadMoreLayout.STATE_NO_MORE_DATA);
        }

        mLoadInterface = loadInterface;
        // Clearing the saved position makes the next scroll event run the bottom check again, even
        // if nothing has moved.
        mLastVisibleItem = -1;
    }

    /**
     * 设置滚动到底部时是否自动加载更多
     *
     * @param autoLoadMore auto load more when reach the bottom.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        // When false, onScroll skips the bottom check and does not update the saved position and
        // count, so only a footer click loads more.
        mAutoLoadMore = autoLoadMore;
    }

    /**
     * 加载更多数据
     */
    private void loadMore() {
        // The load is posted to the UI queue instead of running inside the scroll or click
        // callback.
        if (mLoadInterface != null && getLoadMoreFooter().getState() != LoadMoreLayout.STATE_LOADING) {
            //包装异步加载的任务
            post(mLoadMoreRunnable);
        }
    }

    /**
     * 异步加载的Runnable接口
     */
    private Runnable mLoadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again because several posts can be queued before the first one runs: the
            // first sets the footer to loading, and the rest return here.
            if (mLoadInterface != null && getLoadMoreFooter().getState() != LoadMoreLayout.STATE_LOADING) {
                //如果还存在更多的数据
                if (mLoadInterface.hasMoreData()) {
                    //将加载更多的状态提示显示出来
                    getLoadMoreFooter().setState(LoadMoreLayout.STATE_LOADING);
                    //走接口的加载更多数据
                    mLoadInterface.loadMore();
                } else {
                    //如果已经没有更多的数据
                    getLoadMoreFooter().setState(LoadMoreLayout.STATE_NO_MORE_DATA);
                }
            }
        }
    };

    /**
     * 当加载更多完成时调用
     *
     * @param success     whether the data refresh successful
     * @param loadingMore true for only load more info.
     */
    public void onLoadComplete(boolean success, boolean loadingMore) {
        //首先获得加载的状态
        int state = success ? (mLoadInterface.hasMoreData() ? LoadMoreLayout.STATE_NORMAL
                : LoadMoreLayout.STATE_NO_MORE_DATA) : LoadMoreLayout.STATE_LOAD_FAILED;
        //然后设置
        getLoadMoreFooter().setState(state);
        //结束刷新状态
        onRefreshComplete();
    }

    /**
     * 设置是否显示加载更多
     *
     * @param visible whether to set loading more visible
     */
    public void setLoadingMoreVisible(boolean visible) {
        // Hides only the footer's content, not the footer view itself; see
        // LoadMoreLayout.setVisible.
        getLoadMoreFooter().setVisible(visible);
    }

    /**
     * 获取页脚 LoadingLayout
     *
     * @return the footer view.
     */
    public LoadMoreLayout getLoadMoreFooter() {
        // The footer is created in init, so it is non-null once construction has finished.
        return mLoadMoreFooter;
    }

    /**
     * 页面显示时会添加延迟一组时间再刷新页面
     */
    public void setRefreshingDelay() {
        // Runs setRefreshing(true) from this view's queue 500 ms later; each call schedules a
        // separate run, and none is ever cancelled.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }, 500);
    }

    /**
     * 增加滚动的监听器
     *
     * @param scrollListener OnScrollListener to set
     */
    public void addScrollChangeListener(AbsListView.OnScrollListener scrollListener) {
        if (mScrollListeners == null) {
            // The list is created on the first add; a listener added twice is called twice.
            mScrollListeners = new LinkedList<>();
        }

        mScrollListeners.add(scrollListener);
    }

    /**
     * 移除滚动监听器
     *
     * @param scrollListener OnScrollListener to set
     */
    public void removeScrollListener(AbsListView.OnScrollListener scrollListener) {
        if (mScrollListeners != null) {
            // List.remove drops only the first matching entry, so a listener added twice needs two
            // removals.
            mScrollListeners.remove(scrollListener);
        }
    }

    /**
     * 上拉加载更多和下拉刷新的接口
     * Callback interface to load more data.
     */
    public interface LoadInterface {
        /**
         * 加载更多数据的回调接口
         */
        void loadMore();

        /**
         * 重新加载数据的回调接口
         */
        void reload();

        /**
         * whether there are more data available.
         */
        boolean hasMoreData();
    }

    @Override
    protected int getPullToRefreshScrollDuration() {
        // Pull scroll duration in milliseconds, returned to the pull-to-refresh base class.
        return 350;
    }

}
