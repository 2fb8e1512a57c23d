/*
 * Horizontal scroll row whose single ListItem child is wider than the view; the extra width is a
 * strip revealed by scrolling right (expand) and covered by scrolling back to 0 (hide). On release
 * the row either follows a fast fling or snaps to the nearer edge, and each expand and hide is
 * reported to an OnExpandListener. While the row is open, touches on the visible front part are
 * intercepted and collapse the row.
 */
package com.evmero.ihp.common.customview.expandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class KExpandView extends HorizontalScrollView {
    /**
     * Threshold in the units that HorizontalScrollView passes to fling; slower flings are ignored
     * and the row snaps by position instead.
     */
    private static final int MIN_FLING_VEC = 500;
    /**
     * Set by fling while super.onTouchEvent handles the up event, so onTouchEvent can tell whether
     * to snap.
     */
    private boolean mHasFlinged = false;

    private OnExpandListener mExpandListener = null;
    private OnLongClickListener mOnLongClickListener = null;
    private OnClickListener mOnClickListener = null;
    /**
     * False while expanded; touches left of the hidden strip are then intercepted instead of
     * reaching the ListItem.
     */
    private boolean mCanFrontBeTouched = true;
    /**
     * Set by expand(true) so the up event ending the current gesture is swallowed rather than
     * snapping the row; every down event clears it.
     */
    private boolean mLockActionUp = false;
    private boolean mExpandEnabled = true;

    public KExpandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public KExpandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KExpandView(Context context) {
        this(context, null);
    }

    /**
     * After the normal measure, the one child is re-measured against a spec built from this view's
     * own measured width, using HorizontalScrollView's measureChildWithMargins. A child must
     * already be present here.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredWidth() > 0) {
            final View child = getChildAt(0);
            measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(
                    getMeasuredWidth(), MeasureSpec.EXACTLY), 0,
                    heightMeasureSpec, 0);
        }
    }

    @Override
    public void addView(View child, int index,
            ViewGroup.LayoutParams params) {
        if (!(child instanceof ListItem)) {
            throw new IllegalArgumentException("child should be ListItem !");
        }

        super.addView(child, index, params);

        ListItem listItem = (ListItem) child;
        listItem.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnLongClickListener == null) {
                    return false;
                } else {
                    mOnLongClickListener.onLongClick(KExpandView.this);
                    return true;
                }
            }
        });

        listItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(KExpandView.this);
                }
            }
        });
    }

    public void setOnExpandListener(OnExpandListener l) {
        mExpandListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mOnLongClickListener = l;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void fling(int velocityX) {
        if (velocityX > MIN_FLING_VEC) {
            expand();
            mHasFlinged = true;
        } else if (velocityX < -MIN_FLING_VEC) {
            hide();
            mHasFlinged = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanFrontBeTouched && ev.getX() < getWidth() - getHidenWidth()) {
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mLockActionUp = false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mExpandEnabled) {
            return false;
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (MotionEvent.ACTION_UP == action
                || MotionEvent.ACTION_CANCEL == action) {
            // The gesture that opened the row through expand(true) must not snap it back when the
            // finger lifts.
            if (mLockActionUp) {
                return true;
            }

            if (!mCanFrontBeTouched && ev.getX() < getWidth() - getHidenWidth()) {
                hide();
                return true;
            }

            mHasFlinged = false;
            // Super may call fling during the up event; if no fling was handled, the row snaps to
            // whichever edge is nearer.
            boolean result = super.onTouchEvent(ev);
            if (!mHasFlinged) {
                scrollToEdge();
            }

            return result;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void expand() {
        expand(false);
    }

    /**
     * When there is no child, the hidden width is -1 and the scroll is skipped, but the listener
     * is still told and the row is marked open. onExpand is sent on every call, even if the row is
     * already open.
     */
    public void expand(boolean lockActionUp) {
        if (!mExpandEnabled) {
            return;
        }

        int hidenWidth = getHidenWidth();
        if (hidenWidth >= 0) {
            smoothScrollTo(hidenWidth, 0);
        }
        if (mExpandListener != null) {
            mExpandListener.onExpand(this);
        }
        mCanFrontBeTouched = false;
        mLockActionUp = lockActionUp;
    }

    /**
     * Sends onHide even when the row is already closed, so the tracked state in a listener is
     * cleared.
     */
    public void hide() {
        if (getScrollX() != 0) {
            smoothScrollTo(0, 0);
        }
        if (mExpandListener != null) {
            mExpandListener.onHide(this);
        }
        mCanFrontBeTouched = true;
        mLockActionUp = false;
    }

    /**
     * Resets a recycled row instantly, with no animation and no listener call, so the caller must
     * clear any state it holds for this row.
     */
    public void revert() {
        if (getScrollX() != 0) {
            scrollTo(0, 0);
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        mCanFrontBeTouched = true;
        mLockActionUp = false;
        mHasFlinged = false;
    }

    /**
     * Closes the row at once without notifying the listener and without resetting mHasFlinged.
     */
    public void quickHide() {
        scrollTo(0, 0);
        mCanFrontBeTouched = true;
        mLockActionUp = false;
    }

    public void setExpandable(boolean expandable) {
        if (mExpandEnabled == expandable) {
            return;
        }

        // The row is collapsed before expanding is disabled, since expand and onTouchEvent return
        // early afterwards and could not reopen or move it.
        if (!expandable) {
            hide();
        }
        mExpandEnabled = expandable;
    }

    /**
     * Snaps at the midpoint: with a hidden width of 120, scrollX 50 (< 60) hides and scrollX 70
     * expands. It does nothing when there is no child or the child is not wider than the view.
     */
    private void scrollToEdge() {
        int hidenWidth = getHidenWidth();
        if (hidenWidth <= 0) {
            return;
        }

        if (getScrollX() < hidenWidth / 2) {
            hide();
        } else {
            expand();
        }
    }

    /**
     * Uses laid-out widths, so before layout this gives 0. The value is -1 when there is no child,
     * which callers treat as no strip.
     */
    private int getHidenWidth() {
        if (getChildCount() < 1) {
            return -1;
        } else {
            View content = getChildAt(0);
            return content.getWidth() - getWidth();
        }
    }

    /**
     * onExpand is called on each expand() of an enabled row and onHide on each hide(); revert and
     * quickHide call neither.
     */
    public interface OnExpandListener {
        void onExpand(KExpandView view);

        void onHide(KExpandView view);
    }
}
