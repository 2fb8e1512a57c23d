/*
 * Base for views driven by a VideoState: the constructor subscribes the component as an observer,
 * destroy unsubscribes it, and subclasses decide how to show and hide themselves and send commands
 * through the VideoControl.
 */
package com.evmero.ihp.common.customview.videoplayer;

import android.view.ViewGroup;

/**
 * 封装了观察者是的状态改变收到和VideoControl的基类
 */
public abstract class VideoComponentView implements VideoState.VideoStateObserver {

	protected VideoState mVideoState;
	protected ViewGroup mAnchor;
	protected VideoControl mVideoControl;

	public VideoComponentView(ViewGroup anchor, VideoState videoState, VideoControl videoControl) {
		mAnchor = anchor;
		mVideoState = videoState;
		mVideoControl = videoControl;
		mVideoState.addVideoStateObserver(this);
	}

	public abstract boolean isShowing();

	public abstract void show();

	public abstract void hide();

	public void destroy() {
		if (null != mVideoState) {
			mVideoState.removeVideoStateObserver(this);
		}
	}

}
