/*
 * Sizes the image view's height from its measured width and a width-to-height ratio, given
 * directly or as a content size. A ratio of zero or below leaves normal ImageView measuring in
 * place.
 */
package com.evmero.ihp.common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its measured width and a content proportion.
 */
public class AdjustSizeImageView extends ImageView{
    private float mProportion;
    
    public AdjustSizeImageView(Context context) {
        super(context);
    }
    
    public AdjustSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public AdjustSizeImageView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * A zero dimension is ignored so the ratio is never zero or infinite; e.g. 1600 by 900 gives
     * 1.78.
     */
    public void setContentSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        setContentProportion((float)width / (float)height);
    }
    
    public void setContentProportion(float proportion) {
        // Layout is requested only when the ratio really changes, so repeated calls with the same
        // value cost nothing.
        boolean changed = proportion != mProportion;
        mProportion = proportion;
        if (changed) {
            requestLayout();
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass finds the width the parent allows; height is then width divided by the
        // ratio, e.g. 720 / (1600 / 900) = 405, and the view is measured again with that exact
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mProportion > 0) {
            int adjustHeight = (int) (getMeasuredWidth() / mProportion);
            // Under AT_MOST the parent's limit caps the height; under EXACTLY or UNSPECIFIED the
            // computed height is used as is.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                int max = MeasureSpec.getSize(heightMeasureSpec);
                if (adjustHeight > max) {
                    adjustHeight = max;
                }
            }
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(adjustHeight, MeasureSpec.EXACTLY));
        }
    }
}
