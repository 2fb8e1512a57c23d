/*
 * Fades a FrameLayout's children while the layout is pressed or disabled by routing them through a
 * translucent offscreen layer. Only dispatchDraw is wrapped, so the layout's own background, which
 * View.draw paints before dispatchDraw, stays opaque. A state change triggers invalidate, and the
 * next dispatchDraw reads the new alpha.
 */
package com.evmero.ihp.common.customview.alpha;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AlphaFrameLayout extends FrameLayout {
    private static final int ALPHA_NORMAL = 255;
    private static final int ALPHA_PRESSED = 153;
    /**
     * 255 * 0.3 = 76.5, which the int cast truncates to 76.
     */
    private static final int ALPHA_DISABLED = (int) (ALPHA_NORMAL * 0.3f);

    public AlphaFrameLayout(Context context) {
        super(context);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int stateAlpha = getStateAlpha();
        if (ALPHA_NORMAL == stateAlpha) {
            super.dispatchDraw(canvas);
        } else {
            // The layer covers the view's full bounds in local coordinates, so any child drawing
            // outside 0..width, 0..height is clipped away while faded.
            final int saveCount = canvas.saveLayerAlpha(0, 0, getWidth(),
                    getHeight(), stateAlpha, 0);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * The states are checked in order: disabled gives 76, then pressed gives 153, otherwise 255.
     */
    private int getStateAlpha() {
        return !isEnabled() ? ALPHA_DISABLED
                : isPressed() ? ALPHA_PRESSED : ALPHA_NORMAL;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Without this, a press would change the state but would not repaint the children at the
        // new alpha.
        invalidate();
    }
}
