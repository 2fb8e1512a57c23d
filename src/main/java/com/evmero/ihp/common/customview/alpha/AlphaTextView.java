/*
 * Draws a TextView at 60% opacity while pressed and about 30% while disabled, by rendering it into
 * an offscreen layer with that alpha. drawableStateChanged invalidates the view, so the next draw
 * reads the new state.
 */
package com.evmero.ihp.common.customview.alpha;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlphaTextView extends TextView {
    private static final int ALPHA_NORMAL = 255;
    private static final int ALPHA_PRESSED = 153;
    /**
     * 255 * 0.3f = 76.5, truncated to 76.
     */
    private static final int ALPHA_DISABLED = (int) (ALPHA_NORMAL * 0.3f);

    public AlphaTextView(Context context) {
        super(context);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Wrapping draw fades the background, text and compound drawables as one image. The layer is
     * skipped when the alpha is 255.
     */
    public void draw(Canvas canvas) {
        final int stateAlpha = getStateAlpha();
        if (ALPHA_NORMAL == stateAlpha) {
            super.draw(canvas);
        } else {
            final int saveCount = canvas.saveLayerAlpha(0, 0, getWidth(),
                    getHeight(), stateAlpha, 0);
            super.draw(canvas);
            // Restoring blends the layer back at stateAlpha; the save and restore must stay
            // paired.
            canvas.restoreToCount(saveCount);
        }
    }

    private int getStateAlpha() {
        // Disabled wins over pressed; otherwise pressed gives 153 and the normal state 255.
        return !isEnabled() ? ALPHA_DISABLED
                : isPressed() ? ALPHA_PRESSED : ALPHA_NORMAL;
    }

    @Override
	protected void drawableStateChanged() {
    	super.drawableStateChanged();
    	// Invalidating here makes the drawn alpha follow each press or enable change.
    	invalidate();
    }
}
