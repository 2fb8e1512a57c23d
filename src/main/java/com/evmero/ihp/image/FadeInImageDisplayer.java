/*
 * Displayer that keeps the placeholder behaviour it inherits and adds a fade-in of the image when
 * a delayed load finishes.
 */
package com.evmero.ihp.image;

import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class FadeInImageDisplayer extends ImageDisplayerWithDefault {

	public FadeInImageDisplayer(ImageView imageView, int defaultImage,
			ImageView.ScaleType defaultScaleType, ImageView.ScaleType normalScaleType) {
		super(imageView, defaultImage, defaultScaleType, normalScaleType);
	}

	public FadeInImageDisplayer(ImageView imageView, int defaultImage) {
		super(imageView, defaultImage);
	}

	@Override
	protected void onDelayLoadFinish() {
		super.onDelayLoadFinish();
		ImageView imageView = getWrappedView();
		if (imageView != null) {
			final AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
            // Alpha runs from fully transparent (0) to opaque (1) over 500 ms, easing out through
            // the decelerate interpolator; the fade is skipped when the wrapped view is null.
            fadeImage.setDuration(500);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            imageView.startAnimation(fadeImage);
		}
	}

}
