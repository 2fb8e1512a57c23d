/*
 * Shows a video through a MediaPlayer, with a thumbnail, a play icon, a loading spinner and a
 * slide-in control panel, and can move the video container into a full-screen dialog. setVideoPath
 * builds a fresh player and loads the source. The play icon then starts asynchronous preparation,
 * and the prepared callback starts playback. Player events are reported to a shared
 * VideoStateDispatch, which notifies the control panel. The panel sends play, pause, seek and
 * full-screen commands back through the VideoControl methods here.
 */
package com.evmero.ihp.common.customview.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.NoStatusBarDialog;
import com.evmero.ihp.image.IhpImageLoader;

import java.io.IOException;

public class CustomVideoView extends FrameLayout implements VideoControl {

	private MediaPlayer mMediaPlayer;
	private VideoStateDispatch mVideoState;
	private VideoControlView mVideoControlView;

	private View mLoadingProgress;
	private View mPlayIcon;
	private ImageView mVideoThumbImage;
	private ViewGroup mVideoContainer;
	private VideoDisplayView mDisplayView;

	private int mVideoWidth;
	private int mVideoHeight;

	private boolean mIsFullScreen;
	private Dialog mFullScreenDialog;

	public CustomVideoView(Context context) {
		super(context);
		init();
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.video_view_video_player, this);
		mVideoContainer = (ViewGroup) findViewById(R.id.video_container);
		mDisplayView = (VideoDisplayView) findViewById(R.id.video_view);
		mVideoThumbImage = (ImageView) findViewById(R.id.video_thumb_image);
		mLoadingProgress = findViewById(R.id.video_loading_progress);
		mPlayIcon = findViewById(R.id.video_play_icon);
		mPlayIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before preparation, or after an error, the click starts prepareAsync and
				// onPrepared then plays automatically; once the player is ready it plays directly.
				if (!mVideoState.getState().isReady()) {
					prepare();
				} else {
					play();
				}
			}
		});

		// Must exist before the control panel, which registers itself as an observer and reads the
		// state inside its own constructor.
		mVideoState = new VideoStateDispatch();
		mVideoControlView = new VideoControlView(mVideoContainer, mVideoState, this);

		mVideoContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mVideoControlView.isShowing()) {
					mVideoControlView.hide();
				} else {
					mVideoControlView.show();
				}
			}
		});
	}

	public void setVideoPath(String path, String defaultThumb, int duration, int width, int height) {
		mPlayIcon.setVisibility(VISIBLE);
		mLoadingProgress.setVisibility(GONE);
		mVideoThumbImage.setVisibility(VISIBLE);
		IhpImageLoader.getInstance().display(mVideoThumbImage, defaultThumb);

		// Any previous player is stopped and released first, so the view can be pointed at a new
		// source more than once.
		if (mMediaPlayer != null) {
			destory();
		}
		createMediaPlayer();

		// setMediaPlayer puts the state back to Nosource without notifying; setDuration then
		// fires, so observers show 0 against the supplied duration until the player is prepared.
		mVideoState.setMediaPlayer(mMediaPlayer);
		mVideoState.setDuration(duration);
		mVideoWidth = width;
		mVideoHeight = height;
		mDisplayView.setMediaPlayer(mMediaPlayer, width, height);
		try {
			mMediaPlayer.setDataSource(path);
		} catch (IOException e) {
			e.printStackTrace();
			mPlayIcon.setVisibility(GONE);
			mVideoState.onError();
		}
	}

	private void createMediaPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(createOnPreparedListener());
		mMediaPlayer.setOnCompletionListener(createOnCompleteListener());
		mMediaPlayer.setOnErrorListener(createOnErrorListener());
		mMediaPlayer.setOnSeekCompleteListener(createOnSeekCompleteListener());
		mMediaPlayer.setOnBufferingUpdateListener(createOnBufferingUpdateListener());
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	private OnPreparedListener createOnPreparedListener() {
		return new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoadingProgress.setVisibility(GONE);
				mVideoState.onPrepared();
				play();
			}
		};
	}

	private OnErrorListener createOnErrorListener() {
		return new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mVideoState.onError();
				// Returning true marks the error as handled, so MediaPlayer does not follow it
				// with an onCompletion call.
				return true;
			}
		};
	}

	private OnSeekCompleteListener createOnSeekCompleteListener() {
		return new OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
				// Playback resumes after every seek, including one made while paused; the
				// resulting Playing state restarts the panel's progress ticking.
				play();
			}
		};
	}

	private OnCompletionListener createOnCompleteListener() {
		return new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoState.onComplte();
				toggleFullScreen(false);
			}
		};
	}

	private OnBufferingUpdateListener createOnBufferingUpdateListener() {
		return new OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mVideoState.onBufferPercentChange(percent);
			}
		};
	}

	/**
	 * 销毁
	 */
	public void destory() {
		// Clears the released player from the state and the display so neither keeps using it; the
		// control panel's observer and timers are removed as well.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;

			mVideoState.setMediaPlayer(null);
			mDisplayView.setMediaPlayer(null, 0, 0);
		}
		if (null != mVideoControlView) {
			mVideoControlView.destroy();
		}
	}

	/**
	 * Does nothing until the player is prepared; onPlay only records Playing if the player reports
	 * isPlaying after start().
	 */
	@Override
	public void play() {
		if (mMediaPlayer == null || !mVideoState.getState().isReady()) {
			return;
		}

		mVideoThumbImage.setVisibility(GONE);
		mPlayIcon.setVisibility(GONE);
		mLoadingProgress.setVisibility(GONE);
		mMediaPlayer.start();
		mVideoState.onPlay();
	}

	private void prepare() {
		if (mMediaPlayer == null) {
			return;
		}
		mVideoThumbImage.setVisibility(GONE);
		mLoadingProgress.setVisibility(VISIBLE);
		mPlayIcon.setVisibility(GONE);

		mMediaPlayer.prepareAsync();
		mVideoState.onPreparing();
	}

	@Override
	public void pause() {
		if (mMediaPlayer == null || !mVideoState.getState().isReady()) {
			return;
		}

		mMediaPlayer.pause();
		mVideoState.onPause();
	}

	@Override
	public void seekTo(int ms) {
		if (mMediaPlayer == null || !mVideoState.getState().isReady()) {
			return;
		}

		mMediaPlayer.seekTo(ms);
	}


	@Override
	public void toggleFullScreen(boolean fullScreen) {
		// Asking for the mode already in effect returns at once, and because mIsFullScreen is set
		// before dismiss(), the dialog's dismiss callback re-entering with false stops here.
		// Orientation changes only when width exceeds height, e.g. 1280x720 requests landscape on
		// entry and portrait on exit, while 720x1280 leaves it alone; that branch casts the
		// context, so it must then be an Activity.
		if (fullScreen == mIsFullScreen) {
			return;
		}

		// if the movie's direction is vertical, we shouldn't toggle fullscreen
		// orientation
		if (mVideoWidth > mVideoHeight) {
			((Activity) getContext())
					.setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mIsFullScreen = fullScreen;
		// A View can have only one parent, so the container is detached from the dialog or from
		// this view before it is added to the other.
		if (mVideoContainer.getParent() != null) {
			((ViewGroup) mVideoContainer.getParent()).removeView(mVideoContainer);
		}

		if (fullScreen) {
			if (mFullScreenDialog == null) {
				mFullScreenDialog = createFullScreenDialog();
			}
			mFullScreenDialog.setContentView(mVideoContainer, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mFullScreenDialog.show();
		} else {
			if (mFullScreenDialog != null) {
				mFullScreenDialog.dismiss();
			}
			addView(mVideoContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		mVideoState.onFullScreenChange(fullScreen);
	}

	private Dialog createFullScreenDialog() {
		Dialog d = new NoStatusBarDialog(getContext());
		// Any dismissal of the dialog routes through toggleFullScreen(false), so the container
		// returns to this view and observers see full screen turned off.
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				toggleFullScreen(false);
			}
		});
		return d;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window releases the player; afterwards play and prepare return early until
		// setVideoPath is called again.
		destory();
	}
}
