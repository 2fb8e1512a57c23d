/*
 * Combines three matrices to show and move the image. mBaseMatrix holds the fit that update
 * computes, mSuppMatrix holds the user's zoom and pan, and mDrawMatrix is their product, which is
 * handed to the view. Each gesture edits mSuppMatrix and then calls applyMatrix, which corrects
 * the result so the image stays over the view. onTouch feeds every event to both detectors, and a
 * change in the view's size calls update again, which also drops the zoom.
 */
package com.evmero.ihp.libs.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Fits the image of an ImageView into it, then lets a pinch zoom it (between 1x and the maximum
 * scale) and a drag move it within its bounds. A single tap goes to the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Upper bound of the user zoom relative to the fitted image, so 3 means at most three times
     * the fit.
     */
    private float mMaxScale = 3f;
    private OnViewTapListener mViewTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        // The MATRIX scale type makes the view draw with setImageMatrix; under any other scale
        // type the matrices here would have no effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        // Clamps this step so the total zoom stays between 1 and mMaxScale. At
                        // scale 2 with a maximum of 3, a factor of 2 is cut to 1.5, and a factor
                        // of 0.25 is raised to 0.5.
                        float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), mMaxScale / scale));
                        mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the finger's movement reversed, so negating them
                // moves the image with the finger; applyMatrix then pulls it back into bounds.
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void setMaximumScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /**
     * Fits a new image and drops the zoom.
     */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int w = mImageView.getWidth();
        int h = mImageView.getHeight();
        mBaseMatrix.reset();
        // Without a drawable or a measured size, the base matrix stays the identity, so no fit is
        // applied.
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        applyMatrix();
    }

    /**
     * Reads only the x scale of the user matrix. This equals the zoom over the fit because every
     * scale applied here is uniform and translations leave it unchanged.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the image over the view: centred along an axis where it is smaller, edge to edge where
     * it is larger.
     */
    private void applyMatrix() {
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDrawMatrix.mapRect(rect);
            float dx = fitOffset(rect.left, rect.right, mImageView.getWidth());
            float dy = fitOffset(rect.top, rect.bottom, mImageView.getHeight());
            // The correction also goes into mSuppMatrix, so the next gesture starts from the
            // corrected position rather than from the out-of-bounds pan.
            mSuppMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(d != null ? mDrawMatrix : mBaseMatrix);
    }

    /**
     * Computes the shift along one axis. When the mapped image fits, it centres it: start 10, end
     * 50 and size 100 give 60 / 2 - 10 = 20. When the image is larger, the shift closes a gap at
     * either edge, and otherwise it is 0.
     */
    private static float fitOffset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : (end < size ? size - end : 0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // A parent pager may page the photo only while it is not zoomed and one finger is down.
        if (v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || ev.getPointerCount() > 1);
        }
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        // Consuming every event keeps the moves that follow a down coming to this listener, even
        // when no detector acts on that down.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        // Only a change in size refits the image; a view that merely moves keeps its current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
