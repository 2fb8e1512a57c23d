/*
 * Abstract view of player status that observers read: subclasses hold the values and call
 * fireVideoStateChanged, which calls each registered observer in the order it was added.
 */
package com.evmero.ihp.common.customview.videoplayer;

import java.util.LinkedList;
import java.util.List;

public abstract class VideoState {

	public enum State {
		Nosource, Preparing, Prepared, Playing, Paused, Completed, Error;

		public boolean isReady() {
			// Prepared, Playing, Paused and Completed count as ready, meaning the player may be
			// started, paused or queried.
			return !equals(Nosource) && !equals(Preparing) && !equals(Error);
		}

	}

	public interface VideoStateObserver {
		void onStateChange(VideoState videoState);
	}

	private List<VideoStateObserver> mObservers = new LinkedList<VideoStateObserver>();

	public void addVideoStateObserver(VideoStateObserver observer) {
		// Null observers are ignored; an observer added twice is notified twice.
		if (observer != null) {
			mObservers.add(observer);
		}
	}

	public void removeVideoStateObserver(VideoStateObserver observer) {
		if (observer != null) {
			mObservers.remove(observer);
		}
	}

	public void fireVideoStateChanged() {
		for (VideoStateObserver observer : mObservers) {
			observer.onStateChange(this);
		}
	}

	public abstract State getState();

	public abstract int getDuration();

	public abstract int getBufferPercent();

	public abstract int getCurPosition();

	public abstract boolean isFullScreen();

}
