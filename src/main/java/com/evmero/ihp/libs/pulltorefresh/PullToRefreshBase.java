/*
 * Stacks a loading header, the refreshable view inside a wrapper, and a loading footer. A vertical
 * drag at either end of the refreshable view becomes a scroll of this container that reveals one
 * loading layout. Touches reach onPullTouch through intercept and touch handling, and overscroll
 * arrives through overScrollPull; both call pullTo, which scrolls and switches between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. Lifting the finger calls release. Release either
 * refreshes, scrolling to hold the loading layout in view and then calling the listener, or
 * scrolls back to 0 and resets. Subclasses supply the view and report whether it sits at its start
 * or end.
 */
package com.evmero.ihp.libs.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evmero.ihp.libs.pulltorefresh.internal.DefaultLoadingLayout;

/**
 * Vertical container: header loading layout, the refreshable view, footer loading layout. Negative
 * padding hides the two loading layouts; pulling scrolls the container to show one of them.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * Divides finger travel into scroll, so the container moves half as far as the finger. Halving
     * the height also gives the maximum pull.
     */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private Mode mMode;
    /**
     * The end the current or last pull came from; it decides which loading layout currentLayout
     * returns.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private ILoadingLayout mHeaderLayout;
    private ILoadingLayout mFooterLayout;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshViewsOnSizeChange = true;
    /**
     * True only while onPullTouch owns a drag. Overscroll pulls leave it false, which lets
     * dispatchTouchEvent tell the two kinds of pull apart.
     */
    private boolean mIsBeingDragged;
    private float mInitialY;
    private int mTouchSlop;
    /**
     * Half the container height, set by the task posted from onSizeChanged, and 0 until that task
     * runs. It clamps every scroll and is the content size of both loading layouts.
     */
    private int mMaxPullScroll;
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        this(context, attrs, Mode.PULL_FROM_START);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, null, mode);
    }

    private PullToRefreshBase(Context context, AttributeSet attrs, Mode mode) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMode = mode;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // An empty attribute list yields an empty TypedArray. It is passed to the layout factory
        // and to handleStyledAttributes, then recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[0]);
        // Called from this constructor before subclass field initialisers run, so an override must
        // not rely on its own fields being set yet.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
        handleStyledAttributes(a);
        a.recycle();

        // With both loading layouts hidden by padding, the weight gives the wrapper the full height.
        addView(mHeaderLayout.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooterLayout.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    protected ILoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        return new DefaultLoadingLayout(context);
    }

    protected void handleStyledAttributes(TypedArray a) {
    }

    protected int getPullToRefreshScrollDuration() {
        return 200;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setRefreshViewsOnSizeChange(boolean refresh) {
        mRefreshViewsOnSizeChange = refresh;
    }

    public boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Shows the header as refreshing and calls the refresh listener, after the scroll when doScroll.
     */
    public void setRefreshing(boolean doScroll) {
        if (!isRefreshing()) {
            // A programmatic refresh always uses the header, even when the mode allows only pulls
            // from the end.
            mCurrentMode = Mode.PULL_FROM_START;
            setState(State.REFRESHING, doScroll);
        }
    }

    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET, false);
        }
    }

    private ILoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    /**
     * Records the state and drives the loading layouts for it. Only REFRESHING reads doScroll;
     * RESET always scrolls back.
     */
    private void setState(State state, boolean doScroll) {
        mState = state;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                smoothScrollTo(0, null);
                break;
            case PULL_TO_REFRESH:
                currentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLayout().releaseToRefresh();
                break;
            case REFRESHING:
                currentLayout().refreshing();
                // The listener runs when the scroll to the loading layout ends, or at once when no
                // scroll is asked for. If the scroll is cancelled, the listener is not called.
                Runnable callListener = new Runnable() {
                    @Override
                    public void run() {
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh(PullToRefreshBase.this);
                        }
                    }
                };
                if (doScroll) {
                    int size = currentLayout().getContentSize();
                    // A negative scroll shows the header and a positive one shows the footer. With
                    // a content size of 300, a header refresh scrolls to -300.
                    smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? size : -size, callListener);
                } else {
                    callListener.run();
                }
                break;
        }
    }

    private void smoothScrollTo(int value, final Runnable endAction) {
        // Cancelling the running scroll first stops two animations from fighting over the scroll;
        // the cancelled animation's end action is then skipped by its flag.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        // Starts from the current scroll, so an interrupted pull animates on from where it stands.
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), value);
        mScrollAnimator.setDuration(getPullToRefreshScrollDuration());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderScroll((Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            // A flag per animation is needed because ValueAnimator still calls onAnimationEnd
            // after onAnimationCancel.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && endAction != null) {
                    endAction.run();
                }
            }
        });
        mScrollAnimator.start();
    }

    private void setHeaderScroll(int value) {
        // Clamps the value to plus or minus mMaxPullScroll. Before the first sizing task runs that
        // bound is 0, so any pull leaves the container where it is.
        value = Math.max(-mMaxPullScroll, Math.min(mMaxPullScroll, value));
        if (value == 0) {
            mHeaderLayout.hideAllViews();
            mFooterLayout.hideAllViews();
        } else {
            (value < 0 ? mHeaderLayout : mFooterLayout).showInvisibleViews();
        }
        scrollTo(0, value);
    }

    /**
     * Scrolls the container by a pull and switches between pull and release prompts at the loading
     * layout's content size.
     */
    private void pullTo(int newScroll) {
        setHeaderScroll(newScroll);
        if (newScroll != 0) {
            ILoadingLayout layout = currentLayout();
            int size = layout.getContentSize();
            // Passes the pull as a fraction of the content size: a scroll of 150 against a size of
            // 300 gives 0.5, and past 300 the fraction goes above 1.
            layout.onPull(Math.abs(newScroll) / (float) size);
            // A scroll beyond the content size switches to RELEASE_TO_REFRESH; exactly at the
            // size, the state stays PULL_TO_REFRESH.
            State state = size < Math.abs(newScroll) ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            // Only a change of state is passed on, so the layouts hear once per crossing rather
            // than on every move.
            if (state != mState) {
                setState(state, false);
            }
        }
    }

    private void release() {
        mIsBeingDragged = false;
        // Passing true makes a refresh scroll to hold the loading layout in view; a reset scrolls
        // to 0 either way.
        setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET, true);
    }

    /**
     * Called by OverscrollHelper with the refreshable view's touch overscroll.
     */
    void overScrollPull(int deltaY) {
        // Ignored during a refresh or a touch drag, so the two pull paths never act at the same
        // time.
        if (isRefreshing() || mIsBeingDragged) {
            return;
        }
        // Adds half the overscroll to the current scroll. From 0, a delta of -41 gives
        // Math.round(-20.5) = -20, because Math.round rounds halves upward.
        int scroll = getScrollY() + Math.round(deltaY / FRICTION);
        Mode mode = scroll < 0 ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
        // A scroll of 0 is always let through so a pull can come back to rest; any other scroll
        // needs a mode that allows pulling from that end.
        if (scroll == 0 || (scroll < 0 ? mMode.permitsPullFromStart() : mMode.permitsPullFromEnd())) {
            mCurrentMode = mode;
            pullTo(scroll);
        }
    }

    /**
     * Shared by intercept and touch handling. It returns true while it owns a drag, so the
     * intercept takes the events away from the children and onTouchEvent consumes them.
     */
    private boolean onPullTouch(MotionEvent ev) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = y;
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only past the touch slop, in a direction the mode allows, and only
                // when the subclass reports the view at that end.
                if (!mIsBeingDragged && Math.abs(y - mInitialY) > mTouchSlop) {
                    if (y > mInitialY && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mCurrentMode = Mode.PULL_FROM_START;
                        mIsBeingDragged = true;
                    } else if (y < mInitialY && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mCurrentMode = Mode.PULL_FROM_END;
                        mIsBeingDragged = true;
                    }
                    // A new drag takes over from any scroll animation still running.
                    if (mIsBeingDragged && mScrollAnimator != null) {
                        mScrollAnimator.cancel();
                    }
                }
                if (mIsBeingDragged) {
                    // The scroll is measured from the down point rather than step by step: a
                    // finger 100 px below mInitialY gives -50. The min and max stop the pull from
                    // crossing over to the other end.
                    int scroll = Math.round((mInitialY - y) / FRICTION);
                    pullTo(mCurrentMode == Mode.PULL_FROM_START ? Math.min(scroll, 0) : Math.max(scroll, 0));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    release();
                    // Returning true consumes the up or cancel that ended the drag.
                    return true;
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A pull started by the refreshable view's overscroll ends when the finger lifts.
        int action = ev.getActionMasked();
        // The state check limits this to a pull in progress, so a lift while resting or refreshing
        // does nothing here.
        if (!mIsBeingDragged && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (mState == State.PULL_TO_REFRESH || mState == State.RELEASE_TO_REFRESH)) {
            release();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onPullTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down nobody else took is kept, so the moves that follow can still pull.
        return onPullTouch(ev) || (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMode != Mode.DISABLED
                && !isRefreshing());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first sizing always runs; after that, a new size is applied only while
        // mRefreshViewsOnSizeChange is set.
        if (mRefreshViewsOnSizeChange || mMaxPullScroll == 0) {
            // Posting moves the padding change, which asks for a new layout, out of the layout
            // pass now running.
            post(new Runnable() {
                @Override
                public void run() {
                    mMaxPullScroll = Math.round(getHeight() / FRICTION);
                    mHeaderLayout.setContentSize(mMaxPullScroll);
                    mFooterLayout.setContentSize(mMaxPullScroll);
                    // Negative padding equal to the maximum pull places each loading layout
                    // outside the visible area. With a height of 800, the pull limit, both content
                    // sizes and both paddings become 400.
                    setPadding(getPaddingLeft(), -mMaxPullScroll, getPaddingRight(), -mMaxPullScroll);
                }
            });
        }
    }
}
