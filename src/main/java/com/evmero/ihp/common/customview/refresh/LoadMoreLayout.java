/*
 * Footer or header view that shows one of four load-more states: ready, loading, failed or no more
 * data. setState swaps the text and shows a spinning progress view only while loading. It enables
 * the inflated content only in the ready and failed states. Whether the content is shown depends
 * on the setVisible flag together with the current and previous states. The list views read
 * getState and canAutoLoad to decide whether to start a load.
 */
package com.evmero.ihp.common.customview.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evmero.ihp.R;

public class LoadMoreLayout extends FrameLayout {
    /**
     * States are plain ints. An unlisted value is stored, but the switch leaves the text and
     * progress view as they were.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOAD_FAILED = 2;
    public static final int STATE_NO_MORE_DATA = 3;
    private int mState = STATE_NORMAL;
    /**
     * Set by setVisible; while it is false, the content stays gone through every later state
     * change.
     */
    private boolean mVisible = true;
    private View mLoadingMoreLayout;
    private View mLoadingMoreProgress;
    private TextView mLoadingMoreText;


    public LoadMoreLayout(Context context) {
        super(context);
        init();
    }

    public LoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflated with this view as parent, so the children looked up below belong to it.
        LayoutInflater.from(getContext()).inflate(R.layout.pull_up_load_footer, this);
        mLoadingMoreLayout = findViewById(R.id.loading_more_content);
        mLoadingMoreProgress = mLoadingMoreLayout.findViewById(R.id.loading_more_progress);
        mLoadingMoreText = (TextView) mLoadingMoreLayout.findViewById(R.id.loading_more_text);
    }

    public void setState(int state) {
        int lastState = mState;
        // Setting the current state again does nothing, so a repeated STATE_LOADING does not
        // restart the animation.
        if (lastState != state) {
            // Read before mState is overwritten, because the visibility rule needs the state being
            // left.
            boolean lastNoMoreData = (mState == STATE_NO_MORE_DATA);
            mState = state;
            // The content is GONE in NO_MORE_DATA and also for the first change out of it.
            // NO_MORE_DATA to NORMAL stays hidden, and a later change shows it again. setVisible(false)
            // keeps it hidden in every state.
            mLoadingMoreLayout.setVisibility(!mVisible || lastNoMoreData || mState == STATE_NO_MORE_DATA ? GONE
                    : VISIBLE);

            switch (state) {
                case STATE_NORMAL:
                    mLoadingMoreText.setText(R.string.load_more_on_click);
                    mLoadingMoreProgress.setVisibility(GONE);
                    mLoadingMoreProgress.clearAnimation();
                    mLoadingMoreLayout.setEnabled(true);
                    break;

                case STATE_LOADING:
                    mLoadingMoreText.setText(R.string.loading);
                    mLoadingMoreProgress.setVisibility(VISIBLE);
                    // The animation is loaded fresh on each entry into loading and cleared in
                    // every other listed state.
                    mLoadingMoreProgress.startAnimation(AnimationUtils.loadAnimation(getContext(),
                            R.anim.loading_progress_animation));
                    mLoadingMoreLayout.setEnabled(false);
                    break;

                case STATE_LOAD_FAILED:
                    mLoadingMoreText.setText(R.string.load_failed);
                    mLoadingMoreProgress.setVisibility(GONE);
                    mLoadingMoreProgress.clearAnimation();
                    mLoadingMoreLayout.setEnabled(true);
                    break;

                case STATE_NO_MORE_DATA:
                    mLoadingMoreText.setText(R.string.load_no_more_data);
                    mLoadingMoreProgress.setVisibility(GONE);
                    mLoadingMoreProgress.clearAnimation();
                    mLoadingMoreLayout.setEnabled(false);
                    break;

                default:
                    break;
            }
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Only the ready state starts a load automatically. After a failure the user must click, and
     * the loading and no-more-data states never auto-load.
     */
    public boolean canAutoLoad() {
        return mState == STATE_NORMAL;
    }

    public void setVisible(boolean visible) {
        // Hiding the content rather than this view leaves the list footer no height.
        mVisible = visible;
        // Unlike setState, this ignores the previous state, so calling it after a change from
        // NO_MORE_DATA to NORMAL shows the content again.
        mLoadingMoreLayout.setVisibility(visible && mState != STATE_NO_MORE_DATA ? VISIBLE : GONE);
    }
}
