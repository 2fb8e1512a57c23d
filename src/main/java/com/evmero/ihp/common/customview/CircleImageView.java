/*
 * Draws the image through a circular clip, then an optional stroked ring on top. Border width and
 * colour come from layout attributes through applyAttrs, which the constructor calls and callers
 * may call again.
 */
package com.evmero.ihp.common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView clipped to a circle, with an optional border ring. */
public class CircleImageView extends ImageView {
	private static final String NS = "http://schemas.android.com/apk/res-auto";

	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth = 0;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The stroke style must be set so the border draws as a ring rather than a filled disc.
		mBorderPaint.setStyle(Paint.Style.STROKE);
		applyAttrs(attrs);
	}

	/** Reads borderWidth (px) and borderColor from attrs; null keeps the current values. */
	public void applyAttrs(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		mBorderWidth = attrs.getAttributeIntValue(NS, "borderWidth", mBorderWidth);
		mBorderPaint.setColor(attrs.getAttributeIntValue(NS, "borderColor", mBorderPaint.getColor()));
		mBorderPaint.setStrokeWidth(mBorderWidth);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle fits the shorter side: a 100 by 80 view gives centre (50, 40) and radius 40.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// The stroke is centred on r minus half its width so the whole ring lies inside the
			// clip: width 4 with r 40 draws a ring from 36 to 40.
			canvas.drawCircle(cx, cy, r - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
