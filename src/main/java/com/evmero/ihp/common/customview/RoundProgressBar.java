/*
 * Draws a translucent full ring as a track and a white arc over it. setProgress clamps the value
 * and redraws, and onDraw derives every size from the view on each pass.
 */
package com.evmero.ihp.common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise from the top with the progress in percent (0..100). */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		// The value is clamped, so 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		mPaint.setStrokeWidth(stroke);
		// The oval is inset by half the stroke so the ring's outer edge touches the view: a 100 px
		// square gets stroke 10 and an oval from 5 to 95.
		mOval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		mPaint.setColor(0x66FFFFFF);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.WHITE);
		// The arc starts at -90 degrees, the top; progress 25 sweeps 90 degrees.
		canvas.drawArc(mOval, -90, mProgress * 360 / 100f, false, mPaint);
	}
}
