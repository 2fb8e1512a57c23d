/*
 * ListView that loads more data when the user scrolls to its top, with a LoadMoreLayout header as
 * both the trigger and the state display. Reaching the very top or clicking the header posts a
 * runnable. If the header is not loading and more data exists, the runnable records where the
 * first data row sits and calls LoadInterface.loadMore. The caller inserts the new items into the
 * adapter and then calls onLoadComplete, which sets the header state and scrolls so the previously
 * first row stays where it was. The view is its own scroll listener and forwards events to added
 * listeners.
 */
package com.evmero.ihp.common.customview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.LinkedList;
import java.util.List;

public class IhpPullUpToLoadMoreListView extends ListView implements ListView.OnScrollListener {

    private LoadMoreLayout mLoadMoreHeader;
    private int mTotalCount;
    /**
     * Whether the header was fully at the top on the last scroll event.
     */
    private boolean mIsLoadMoreHeaderShowing;
    private LoadInterface mLoadInterface;
    private List<ListView.OnScrollListener> mScrollListeners;
    /**
     * Saved before a load: the pixel top of the first data row, and the number of adapter
     * positions from that row to the end.
     */
    private int mFirstVisiblePositionOffset, mFirstVisiblePositionFromBottom;

    public IhpPullUpToLoadMoreListView(Context context) {
        super(context);
        init();
    }

    public IhpPullUpToLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IhpPullUpToLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLoadMoreHeader = new LoadMoreLayout(getContext());
        mLoadMoreHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });
        addHeaderView(mLoadMoreHeader);
        // The list listens to its own scrolling. Replacing this listener through
        // setOnScrollListener stops auto-loading, so extra listeners go through addScrollListener.
        super.setOnScrollListener(this);
    }

    public void setLoadInterface(LoadInterface loadInterface) {
        if (loadInterface != null) {
            mLoadMoreHeader.setState(loadInterface.hasMoreData() ? LoadMoreLayout.STATE_NORMAL
                    : LoadMoreLayout.STATE_NO_MORE_DATA);
        }

        mLoadInterface = loadInterface;
    }

    private void loadMore() {
        if (mLoadInterface != null && mLoadMoreHeader.getState() != LoadMoreLayout.STATE_LOADING) {
            post(mLoadMoreRunnable);
        }
    }

    private Runnable mLoadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLoadInterface != null && mLoadMoreHeader.getState() != LoadMoreLayout.STATE_LOADING) {
                if (mLoadInterface.hasMoreData()) {
                    mLoadMoreHeader.setState(LoadMoreLayout.STATE_LOADING);
                    // getAdapter counts the header positions too, so with 1 header and 20 data
                    // rows this gives 20.
                    mFirstVisiblePositionFromBottom = getAdapter().getCount() - getHeaderViewsCount();
                    if (mFirstVisiblePositionFromBottom > 0) {
                        // The child index equals the header count, which is the first data row
                        // when the header is the first visible child, as it is after an
                        // auto-triggered load.
                        mFirstVisiblePositionOffset = getChildAt(getHeaderViewsCount()).getTop();
                    }
                    mLoadInterface.loadMore();
                } else {
                    mLoadMoreHeader.setState(LoadMoreLayout.STATE_NO_MORE_DATA);
                }
            }
        }
    };

    public void onLoadComplete(boolean success) {
        // A failed load sets the load-failed state, which canAutoLoad rejects, so only a header
        // click retries it.
        int state = success ? (mLoadInterface.hasMoreData() ? LoadMoreLayout.STATE_NORMAL
                : LoadMoreLayout.STATE_NO_MORE_DATA) : LoadMoreLayout.STATE_LOAD_FAILED;
        mLoadMoreHeader.setState(state);

        // The adapter must already hold the new items. With 20 rows saved and 10 added, the count
        // is 31, and 31 - 20 = 11 is the position of the old first row, which is placed back at
        // its saved offset.
        if (success && mFirstVisiblePositionFromBottom > 0) {
            setSelectionFromTop(getAdapter().getCount() - mFirstVisiblePositionFromBottom,
                    mFirstVisiblePositionOffset);
        }
    }

    /**
     * A listener set here replaces this view as its own scroll listener.
     */
    @Deprecated
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
    }

    public void addScrollListener(OnScrollListener scrollListener) {
        if (mScrollListeners == null) {
            mScrollListeners = new LinkedList<>();
        }

        mScrollListeners.add(scrollListener);
    }

    public void removeScrollListener(OnScrollListener scrollListener) {
        if (mScrollListeners != null) {
            mScrollListeners.remove(scrollListener);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (mScrollListeners != null) {
            int len = mScrollListeners.size();
            for (int i = 0; i < len; ++i) {
                mScrollListeners.get(i).onScrollStateChanged(absListView, scrollState);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListeners != null) {
            int len = mScrollListeners.size();
            for (int i = 0; i < len; ++i) {
                mScrollListeners.get(i).onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        // The header counts as showing only when position 0 is first and its top edge is exactly
        // at the top of the list.
        boolean isLoadMoreHeaderShowing = firstVisibleItem == 0 && getChildAt(firstVisibleItem) != null
                && getChildAt(firstVisibleItem).getTop() == 0;

        // Acting only on changes keeps a list held at the top from requesting again and again; a
        // new item count runs the check again.
        if (mIsLoadMoreHeaderShowing != isLoadMoreHeaderShowing || mTotalCount != totalItemCount) {
            mIsLoadMoreHeaderShowing = isLoadMoreHeaderShowing;
            mTotalCount = totalItemCount;

            if (mIsLoadMoreHeaderShowing && mLoadMoreHeader.canAutoLoad()) {
                loadMore();
            }
        }
    }

    /**
     * Implemented by the data owner. The header leaves the loading state only through
     * onLoadComplete or a new setLoadInterface call.
     */
    public interface LoadInterface {
        public void loadMore();

        public boolean hasMoreData();
    }

}
