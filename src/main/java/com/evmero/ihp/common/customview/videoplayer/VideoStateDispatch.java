/*
 * Records the player events pushed by the video view and notifies observers after every change
 * except buffer updates, which the control panel polls instead. While ready, it reads duration and
 * position live from the MediaPlayer; otherwise it reports the supplied duration and position 0.
 */
package com.evmero.ihp.common.customview.videoplayer;

import android.media.MediaPlayer;

/**
 * fire video state to the observer.
 */
public class VideoStateDispatch extends VideoState {

	private MediaPlayer mMediaPlayer;

	private State mState = State.Nosource;
	private int mBufferPercent;
	private boolean mFullScreen;
	private int mDuration;

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		mMediaPlayer = mediaPlayer;
		// Resets to Nosource without notifying, so the next call that fires, setDuration in the
		// video view, announces it.
		mState = State.Nosource;
	}

	public void setDuration(int duration) {
		mDuration = duration;

		fireVideoStateChanged();
	}

	public void onPreparing() {
		mState = State.Preparing;
		mBufferPercent = 0;

		fireVideoStateChanged();
	}

	public void onPrepared() {
		mState = State.Prepared;

		fireVideoStateChanged();
	}

	public void onComplte() {
		mState = State.Completed;

		fireVideoStateChanged();
	}

	public void onError() {
		mState = State.Error;

		fireVideoStateChanged();
	}

	public void onPlay() {
		// Playing is only recorded when the player reports isPlaying, so a start() that has not
		// begun playback leaves the state unchanged.
		if (!mState.isReady() || mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
			return;
		}
		mState = State.Playing;

		fireVideoStateChanged();
	}

	public void onPause() {
		if (!mState.isReady() || mMediaPlayer == null || mMediaPlayer.isPlaying()) {
			return;
		}
		mState = State.Paused;

		fireVideoStateChanged();
	}

	public void onBufferPercentChange(int percent) {
		mBufferPercent = percent;
	}

	public void onFullScreenChange(boolean fullScreen) {
		mFullScreen = fullScreen;

		fireVideoStateChanged();
	}

	@Override
	public int getDuration() {
		return mState.isReady() && mMediaPlayer != null ? mMediaPlayer.getDuration() : mDuration;
	}

	@Override
	public int getCurPosition() {
		return mState.isReady() && mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getBufferPercent() {
		return mBufferPercent;
	}

	@Override
	public boolean isFullScreen() {
		return mFullScreen;
	}

	@Override
	public State getState() {
		return mState;
	}

}
