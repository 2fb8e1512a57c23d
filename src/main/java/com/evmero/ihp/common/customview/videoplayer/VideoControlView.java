/*
 * Builds a control bar inside the anchor view with a play/pause button, a seek bar showing the
 * buffered range, elapsed/total time text and a full-screen button. It observes the shared
 * VideoState and, on each change, refreshes the icons and starts or stops two handler loops that
 * poll position and buffer every 200 ms. Clicks and seek-bar drags go out through VideoControl. A
 * drag only previews the time until the finger lifts, and the seek is issued then.
 */
package com.evmero.ihp.common.customview.videoplayer;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.TimeUtil;

public class VideoControlView extends VideoComponentView implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private View mContentView;
	private ImageView mPlayBtn;
	private SeekBar mProgressSeek;
	private TextView mProgressText;
	private ImageView mFullScreenBtn;

	private Handler mHandler;
	/**
	 * True while the slide-out animation runs; the panel is still VISIBLE then, so show() uses
	 * this flag to interrupt a hide in progress.
	 */
	private boolean mHiding;
	private Runnable mUpdateProgressRunnable = new Runnable() {
		public void run() {
			updateProgress();
			mHandler.postDelayed(this, 200);
		}
	};
	private Runnable mUpdateBufferRunnable = new Runnable() {
		public void run() {
			updateBufferPosition();
			mHandler.postDelayed(this, 200);
		}
	};

	/** @param anchor的布局参数由外部指定，此处只负责添加控制面板的布局 */
	public VideoControlView(ViewGroup anchor, VideoState videoState, VideoControl videoControl) {
		super(anchor, videoState, videoControl);
		init();
	}

	private void init() {
		mContentView = LayoutInflater.from(mAnchor.getContext()).inflate(
				R.layout.video_controller, mAnchor)
				.findViewById(R.id.video_controller);

		mPlayBtn = (ImageView) mContentView.findViewById(R.id.toggle_play);
		mPlayBtn.setOnClickListener(this);

		mProgressSeek = (SeekBar) mContentView.findViewById(R.id.progress_seek);
		mProgressSeek.setOnSeekBarChangeListener(this);

		mProgressText = (TextView) mContentView.findViewById(R.id.progress_text);

		mFullScreenBtn = (ImageView) mContentView
				.findViewById(R.id.toggle_fullsreen);
		mFullScreenBtn.setOnClickListener(this);

		mHandler = new Handler();

		// Syncs the icons and progress text with the current state once, since registering as an
		// observer does not trigger a callback.
		onStateChange(mVideoState);
	}

	@Override
	public void show() {
		if (isShowing() && !mHiding) {
			return;
		}

		mContentView.clearAnimation();
		mHiding = false;
		mContentView.setVisibility(View.VISIBLE);
		mContentView.startAnimation(AnimationUtils.loadAnimation(mContentView.getContext(),
				R.anim.slide_in_from_bottom));
	}

	@Override
	public void hide() {
		if (!isShowing()) {
			return;
		}

		mContentView.clearAnimation();
		Animation animation = AnimationUtils.loadAnimation(mContentView.getContext(),
				R.anim.slide_out_to_bottom);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Visibility only drops to GONE when the animation ends, so isShowing stays true
				// during the slide-out.
				mContentView.setVisibility(View.GONE);
			}
		});
		mHiding = true;
		mContentView.startAnimation(animation);
	}

	@Override
	public boolean isShowing() {
		return mContentView.getVisibility() == View.VISIBLE;
	}

	private void setFullScreen(boolean isFullScreen) {
		mFullScreenBtn.setImageResource(isFullScreen ? R.drawable.video_window
				: R.drawable.video_fullscreen);
	}

	private void setPlayBtnState(boolean isPlaying) {
		mPlayBtn.setImageResource(isPlaying ? R.drawable.video_pause : R.drawable.video_play);
	}

	/**
	 * 更新缓冲信息
	 */
	private void updateBufferPosition() {
		int bufferPercent = mVideoState.getBufferPercent();
		// The percent is written straight to secondary progress, so it lines up with the primary
		// progress only while the bar's max is 100.
		mProgressSeek.setSecondaryProgress(bufferPercent);
	}

	/**
	 * 开始跟踪缓冲变化
	 */
	private void startBufferTicking() {
		// Removing pending callbacks first keeps a single loop running even though this is called
		// on every state change; the first update runs immediately.
		mHandler.removeCallbacks(mUpdateBufferRunnable);
		mUpdateBufferRunnable.run();
	}

	/**
	 * 停止跟踪缓冲变化
	 */
	private void stopBufferTicking() {
		mHandler.removeCallbacks(mUpdateBufferRunnable);
	}

	/**
	 * 开始跟踪播放进度
	 */
	private void startProgressTicking() {
		mHandler.removeCallbacks(mUpdateProgressRunnable);
		mUpdateProgressRunnable.run();
	}

	/**
	 * 停止跟踪播放进度
	 */
	private void stopProgressTicking() {
		mHandler.removeCallbacks(mUpdateProgressRunnable);
	}

	/**
	 * 更新播放进度
	 */
	private void updateProgress() {
		int position = mVideoState.getCurPosition();
		int totalDuration = mVideoState.getDuration();

		setSeekbarProgress(position, totalDuration);
		setTextProgress(position, totalDuration);
	}

	private void setSeekbarProgress(int position, int totalDuration) {
		// Scales milliseconds to the bar's range, e.g. max 100, position 30000, duration 120000
		// gives 25; a zero duration shows 0 instead of dividing by zero.
		mProgressSeek.setProgress(totalDuration == 0 ? 0 : mProgressSeek.getMax() * position
				/ totalDuration);
	}

	private void setTextProgress(int position, int totalDuration) {
		mProgressText.setText(TimeUtil.getDuration(position) + "/"
				+ TimeUtil.getDuration(totalDuration));
	}

	/**
	 * 点击切换播放与暂停或全屏
	 */
	@Override
	public void onClick(View view) {
		if (view == mPlayBtn) {
			togglePlay();
		} else if (view == mFullScreenBtn) {
			toggleFullScreen();
		}
	}

	private void togglePlay() {
		if (!mVideoState.getState().isReady()) {
			return;
		}
		if (mVideoState.getState().equals(VideoState.State.Playing)) {
			mVideoControl.pause();
		} else {
			mVideoControl.play();
		}
	}

	private void toggleFullScreen() {
		mVideoControl.toggleFullScreen(!mVideoState.isFullScreen());
	}

	/**
	 * 点击进度条
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Updates coming from the progress loop, and drags before the player is ready, are
		// ignored; a drag only previews the target time in the text.
		if (!fromUser || !mVideoState.getState().isReady()) {
			return;
		}
		int duration = mVideoState.getDuration();
		int targetPosition = progress * duration / mProgressSeek.getMax();
		setTextProgress(targetPosition, duration);
	}

	/**
	 * 开始拖动进度条
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Keeps the loop from moving the thumb back during the drag; ticking resumes when the seek
		// completes and play() fires Playing.
		stopProgressTicking();
	}

	/**
	 * 结束拖动进度条
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (!mVideoState.getState().isReady()) {
			return;
		}
		// The same scaling in reverse: progress 25 of 100 on a 120000 ms video seeks to 30000 ms.
		mVideoControl.seekTo(seekBar.getProgress() * mVideoState.getDuration() / mProgressSeek.getMax());
	}

	/**
	 * 状态改变
	 */
	@Override
	public void onStateChange(VideoState videoState) {
		setFullScreen(videoState.isFullScreen());
		// The buffer loop is restarted on every state change and is only stopped by destroy.
		startBufferTicking();

		if (!videoState.getState().isReady()) {
			// Before preparation the position reads as 0, so a single update shows 0 against the
			// supplied duration.
			stopProgressTicking();
			updateProgress();
		} else if (videoState.getState().equals(VideoState.State.Playing)) {
			startProgressTicking();
			setPlayBtnState(true);
		} else {
			stopProgressTicking();
			setPlayBtnState(false);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// Both loops must be removed here, or the handler keeps reposting them after the panel is
		// gone.
		stopProgressTicking();
		stopBufferTicking();
	}

}
