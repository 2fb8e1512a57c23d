/*
 * Playback commands that control views send to the video player.
 */
package com.evmero.ihp.common.customview.videoplayer;

public interface VideoControl {

	public void play();

	public void pause();

	public void seekTo(int ms);

	public void toggleFullScreen(boolean fullscreen);

}
