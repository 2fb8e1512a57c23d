/*
 * Holds a MediaPlayer and the video size, and fits its measured size to the video's aspect ratio.
 * Through the holder callback, it moves the player's display along with the surface lifecycle.
 */
package com.evmero.ihp.common.customview.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows a MediaPlayer's video, keeping its aspect ratio. The player is attached whenever the
 * surface is (re)created, e.g. after a full-screen toggle moved this view.
 */
public class VideoDisplayView extends SurfaceView implements SurfaceHolder.Callback {
	private MediaPlayer mPlayer;
	private int mVideoWidth, mVideoHeight;

	public VideoDisplayView(Context context) {
		this(context, null);
	}

	public VideoDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setMediaPlayer(MediaPlayer player, int videoWidth, int videoHeight) {
		mPlayer = player;
		mVideoWidth = videoWidth;
		mVideoHeight = videoHeight;
		// The player is attached now only if the surface already exists; otherwise surfaceCreated
		// attaches it later.
		if (player != null && getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
			player.setDisplay(getHolder());
		}
		// The view is measured again for the new video size.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize takes the space offered, or the video size when the space is unspecified.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// Compares aspect ratios by cross-multiplying and shrinks the side that is too long: a
			// 1920 by 1080 video in 1080 by 1920 gets height 1080*1080/1920 = 607.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mPlayer != null) {
			// Detaches the player so it stops drawing into the destroyed surface.
			mPlayer.setDisplay(null);
		}
	}
}
