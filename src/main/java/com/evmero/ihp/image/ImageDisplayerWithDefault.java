/*
 * Displayer that shows a placeholder drawable while a delayed load is pending and again when
 * loading fails. It can optionally switch the ImageView to one scale type for the placeholder and
 * to another for the real image.
 */
package com.evmero.ihp.image;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class ImageDisplayerWithDefault extends ImageDisplayer {
	
	private int mDefaultImage;
	private ImageView.ScaleType mDefaultScaleType;
	private ImageView.ScaleType mNormalScaleType;
	
	public ImageDisplayerWithDefault(ImageView imageView, int defaultImage, 
			ImageView.ScaleType defaultScaleType, ImageView.ScaleType normalScaleType) {
		super(imageView);
		mDefaultImage = defaultImage;
		mDefaultScaleType = defaultScaleType;
		mNormalScaleType = normalScaleType;
		// The normal scale type is applied at once, so an image shown without delay already uses
		// it.
		if (normalScaleType != null) {
			imageView.setScaleType(normalScaleType);
		}
	}
	
	public ImageDisplayerWithDefault(ImageView imageView, int defaultImage) {
		// With both scale types null, only the placeholder drawable changes, and the view's scale
		// type is never touched.
		this(imageView, defaultImage, null, null);
	}
	
	@Override
	protected void onDelayLoadStart() {
		super.onDelayLoadStart();
		ImageView imageView = getWrappedView();
		if (imageView != null) {
			if (mDefaultScaleType != null) {
				imageView.setScaleType(mDefaultScaleType);
			}
			imageView.setImageResource(mDefaultImage);
		}
	}
	
	@Override
	protected void onDelayLoadFinish() {
		super.onDelayLoadFinish();
		ImageView imageView = getWrappedView();
		if (imageView != null && mNormalScaleType != null) {
			imageView.setScaleType(mNormalScaleType);
		}
	}
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, failReason);
		ImageView imageView = getWrappedView();
		if (imageView != null) {
			if (mDefaultScaleType != null) {
				imageView.setScaleType(mDefaultScaleType);
			}
			imageView.setImageResource(mDefaultImage);
		}
	}

}
