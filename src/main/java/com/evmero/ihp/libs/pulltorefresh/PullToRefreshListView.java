/*
 * Fills the pull container with a ListView. It builds the list, decides from the list's first and
 * last rows whether a pull may start, and passes adapter, click, scroll and empty-view settings on
 * to the list. Scroll callbacks go through a forwarder installed once on the list, so
 * setOnScrollListener only changes the target that forwarder calls. The empty view lives in the
 * same wrapper as the list so that it can cover it.
 */
package com.evmero.ihp.libs.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evmero.ihp.libs.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh wrapper whose refreshable view is a ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private View mEmptyView;
    private AbsListView.OnScrollListener mOnScrollListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    /**
     * Final, so subclasses shape the list through createListView while the id and the scroll
     * forwarder stay in place.
     */
    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = createListView(context, attrs);
        // The list shares the wrapper's attributes but not its id.
        lv.setId(android.R.id.list);
        // The list keeps this forwarder, so a listener set later is not called at once.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return lv;
    }

    protected ListView createListView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        Adapter adapter = lv.getAdapter();
        // With no adapter or no items there is nothing to scroll, so a pull may start at once.
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = lv.getChildAt(0);
        // Ready only when row 0 is shown and its top is not above the list's top padding. A first
        // row scrolled up by even 1 px blocks the pull.
        return lv.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= lv.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        Adapter adapter = lv.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastVisible = lv.getLastVisiblePosition();
        // getChildAt takes an index among the visible children, so the last position is made
        // relative to the first: positions 5 to 12 give index 7.
        View last = lv.getChildAt(lastVisible - lv.getFirstVisiblePosition());
        // Ready only when the final item is visible and its bottom lies within the list's bottom
        // padding edge.
        return lastVisible >= lv.getCount() - 1 && last != null
                && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Only stored here. The forwarder installed on the list reads it at each callback, and a
        // null value silences the callbacks.
        mOnScrollListener = listener;
    }

    /**
     * Places the empty view over the list, then hands it to the list.
     */
    public void setEmptyView(View newEmptyView) {
        // The earlier empty view is taken out of the wrapper first, so repeated calls do not stack
        // views.
        if (mEmptyView != null) {
            getRefreshableViewWrapper().removeView(mEmptyView);
        }
        if (newEmptyView != null) {
            ViewParent parent = newEmptyView.getParent();
            // A view can have only one parent, so it is detached from its old parent before it is
            // added to the wrapper.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(newEmptyView);
            }
            // Added after the list, so the FrameLayout draws it above the list.
            getRefreshableViewWrapper().addView(newEmptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        ListView lv = getRefreshableView();
        // A list that implements EmptyViewMethodAccessor gets the view through
        // setEmptyViewInternal; a plain ListView gets it through setEmptyView.
        if (lv instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) lv).setEmptyViewInternal(newEmptyView);
        } else {
            lv.setEmptyView(newEmptyView);
        }
        mEmptyView = newEmptyView;
    }
}
