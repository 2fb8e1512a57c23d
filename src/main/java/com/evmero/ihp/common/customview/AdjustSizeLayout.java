/*
 * Frame layout that sets its height from its measured width and a width-to-height ratio, then caps
 * it by the parent's AT_MOST limit and after that by its own max height. Ratio and max height come
 * from XML attributes or the setters; a ratio of zero or below keeps plain FrameLayout measuring.
 */
package com.evmero.ihp.common.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evmero.ihp.R;

public class AdjustSizeLayout extends FrameLayout {
    private float mProportion;
    /**
     * Defaults to no cap; the one-argument constructor reads no attributes, so there the ratio
     * stays 0 and resizing is off until a setter is called.
     */
    private int mMaxHeight = Integer.MAX_VALUE;

    public AdjustSizeLayout(Context context) {
        super(context);
    }

    public AdjustSizeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.AdjustSizeLayout);
        // index 1: max height, index 0: proportion
        mMaxHeight = ta.getDimensionPixelSize(
                1, Integer.MAX_VALUE);
        mProportion = ta.getFloat(0,
                0);
        // The TypedArray must be recycled once its values are read.
        ta.recycle();
    }

    public AdjustSizeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    

    public void setContentSize(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        setContentProportion((float) width / (float) height);
    }

    public void setContentProportion(float proportion) {
        boolean changed = proportion != mProportion;
        mProportion = proportion;
        if (changed) {
            requestLayout();
        }
    }
    
    /**
     * No layout is requested here, so a new cap applies only on the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mProportion > 0) {
            // e.g. width 1080 and ratio 2 give 540; a parent AT_MOST limit of 500 lowers it to
            // 500, and a max height of 400 lowers it to 400.
            int adjustHeight = (int) (getMeasuredWidth() / mProportion);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                int max = MeasureSpec.getSize(heightMeasureSpec);
                if (adjustHeight > max) {
                    adjustHeight = max;
                }
            }

            if (adjustHeight > mMaxHeight) {
                adjustHeight = mMaxHeight;
            }
            // Measuring again with the exact height lets children be measured against the final
            // size.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(adjustHeight,
                            MeasureSpec.EXACTLY));
        }
    }
}
