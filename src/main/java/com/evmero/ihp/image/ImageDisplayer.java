package com.evmero.ihp.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Target and listener of one image load. A load that completes inside displayImage (memory hit)
 * ends in onLoadFinish only; a later one runs onDelayLoadStart, then onDelayLoadFinish and
 * onLoadFinish when it completes. A failure ends in onLoadFinish without onDelayLoadFinish.
 */
public class ImageDisplayer extends ImageViewAware implements ImageLoadingListener {
	private String mUrl;
	private boolean mCompleted;
	private boolean mDelayed;
	private boolean mDone;

	public ImageDisplayer(ImageView imageView) {
		super(imageView);
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/** Called right after displayImage returns. */
	public void onLoadFinishIfNoDelay() {
		if (mDone) {
			return;
		}
		if (mCompleted) {
			mDone = true;
			onLoadFinish();
		} else {
			mDelayed = true;
			onDelayLoadStart();
		}
	}

	protected void onDelayLoadStart() {
	}

	protected void onDelayLoadFinish() {
	}

	protected void onLoadFinish() {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (mDelayed) {
			mDone = true;
			onDelayLoadFinish();
			onLoadFinish();
		} else {
			mCompleted = true;
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (!mDone) {
			mDone = true;
			onLoadFinish();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
