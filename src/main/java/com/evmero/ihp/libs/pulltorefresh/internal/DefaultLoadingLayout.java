/*
 * Inflates the vertical pull-to-refresh header layout into this frame and changes its main text to
 * match the refresh state that callers report through pullToRefresh, releaseToRefresh, refreshing
 * and reset. Its size is set through this frame's own layout height but read back from the inner
 * layout. The header image and main text are hidden and shown together, while the sub-header text
 * is never touched by any method here.
 */
package com.evmero.ihp.libs.pulltorefresh.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.libs.pulltorefresh.ILoadingLayout;

public class DefaultLoadingLayout extends FrameLayout implements ILoadingLayout {

    private View mInnerLayout;
    private TextView mHeaderText;
    private TextView mSubHeaderText;
    private ImageView mHeaderImage;

    public DefaultLoadingLayout(Context context) {
        super(context);
        init();
    }

    public DefaultLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultLoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Every constructor calls this. Inflating with attachToRoot true makes the layout's views
     * children of this frame, so the findViewById lookups that follow can find them.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_header_vertical, this, true);

        mInnerLayout = findViewById(R.id.fl_inner);
        mHeaderText = (TextView) findViewById(R.id.pull_to_refresh_text);
        mSubHeaderText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
        mHeaderImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
    }

    @Override
    public void setContentSize(int size) {
        // Only the height changes. The params come from the parent, so this must run after the
        // view has been added to one.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = size;
        requestLayout();
    }


    @Override
    public int getContentSize() {
        // This is the inner layout's measured height, which stays 0 until the first layout pass.
        // It can differ from the frame height set in setContentSize.
        return mInnerLayout.getHeight();
    }

    @Override
    public void hideAllViews() {
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showInvisibleViews() {
        mHeaderImage.setVisibility(View.VISIBLE);
        mHeaderText.setVisibility(View.VISIBLE);
    }

    /**
     * The pull scale is ignored, so the header looks the same at any pull distance.
     */
    @Override
    public void onPull(float scaleOfLayout) {

    }

    @Override
    public void pullToRefresh() {
        mHeaderText.setText(R.string.pull_to_refresh);
    }

    @Override
    public void refreshing() {
        mHeaderText.setText(R.string.refreshing);
    }

    @Override
    public void releaseToRefresh() {
        mHeaderText.setText(R.string.release_to_refresh);
    }

    @Override
    public void reset() {
        // Reset shows the finished text instead of clearing the label, and leaves the views'
        // visibility as it was.
        mHeaderText.setText(R.string.refresh_finish);
    }

    @Override
    public View getView() {
        return this;
    }
}
