/*
 * Pull-to-refresh indicator that turns an image with the pull distance and spins it while
 * refreshing. The view is inflated once in the constructor. onPull rotates the image through its
 * matrix, refreshing starts a repeating rotation animation, and reset clears both the animation
 * and the matrix. The pull-to-refresh base class reaches it through ILoadingLayout and sizes it
 * with setContentSize.
 */
package com.evmero.ihp.common.customview.refresh;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.evmero.ihp.R;
import com.evmero.ihp.libs.pulltorefresh.ILoadingLayout;

public class RotateLoadingLayout implements ILoadingLayout {
    /**
     * Milliseconds for one 720 degree turn, so the image spins two full turns every 1.2 seconds.
     */
    private static final int ROTATION_ANIMATION_DURATION = 1200;
    private Context mContext;
    private View mView;
    private View mInnerLayout;
    private ImageView mHeaderImage;

    private Matrix mHeaderImageMatrix;
    private Animation mRotateAnimation;

    private float mRotationPivotX, mRotationPivotY;

    public RotateLoadingLayout(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // Inflated without a parent, so getLayoutParams is null until the view is added to one;
        // setContentSize depends on those params.
        mView = LayoutInflater.from(mContext).inflate(R.layout.user_rotate_loading_layout, null);
        mInnerLayout = mView.findViewById(R.id.fl_inner);

        mHeaderImage = (ImageView) mView.findViewById(R.id.loading_image);
        mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);
        mHeaderImageMatrix = new Matrix();
        mHeaderImage.setImageMatrix(mHeaderImageMatrix);

        final Drawable imageDrawable = mHeaderImage.getDrawable();
        // The pivot is the drawable's centre in pixels, for example 24,24 for a 48 by 48 image;
        // the layout must give the image a drawable.
        mRotationPivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
        mRotationPivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
        // Rotates about the view's own centre, while onPull uses the drawable pivot in the image
        // matrix.
        mRotateAnimation =
                new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void setContentSize(int contentSize) {
        mView.getLayoutParams().height = contentSize;
        mView.requestLayout();
    }

    @Override
    public int getContentSize() {
        // Height of the inner layout, which is 0 until it has been laid out.
        return mInnerLayout.getHeight();
    }

    @Override
    public void hideAllViews() {
        mHeaderImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showInvisibleViews() {
        mHeaderImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPull(float scaleOfLayout) {
        // Pulling rotates the image 90 degrees per unit of scale: 0.5 gives 45 degrees and 2 gives
        // 180.
        final float angle = scaleOfLayout * 90f;
        mHeaderImageMatrix.setRotate(angle, mRotationPivotX, mRotationPivotY);
        mHeaderImage.setImageMatrix(mHeaderImageMatrix);
    }

    @Override
    public void pullToRefresh() {
    }

    @Override
    public void refreshing() {
        mHeaderImage.startAnimation(mRotateAnimation);
    }

    @Override
    public void releaseToRefresh() {
    }

    @Override
    public void reset() {
        mHeaderImage.setVisibility(View.VISIBLE);
        // Stops the spin, then clears the pull rotation so the image starts upright on the next
        // pull.
        mHeaderImage.clearAnimation();

        resetImageRotation();
    }

    private void resetImageRotation() {
        if (null != mHeaderImageMatrix) {
            mHeaderImageMatrix.reset();
            mHeaderImage.setImageMatrix(mHeaderImageMatrix);
        }
    }

    @Override
    public View getView() {
        return mView;
    }

}
