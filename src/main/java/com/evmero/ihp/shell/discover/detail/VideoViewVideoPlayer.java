/*
 * Adapts a CustomVideoView to VideoPlayer. setVideo passes the play url, thumbnail, duration and
 * size in one call, and pause and destroy forward directly. resume maps to play, and the video
 * view itself is the view to embed.
 */
package com.evmero.ihp.shell.discover.detail;

import android.content.Context;
import android.view.View;

import com.evmero.ihp.common.customview.videoplayer.CustomVideoView;
import com.evmero.ihp.model.discover.DiscoverVideo;

public class VideoViewVideoPlayer implements VideoPlayer {

    private CustomVideoView mVideoView;

    public VideoViewVideoPlayer(Context context) {
        mVideoView = new CustomVideoView(context);
    }

    @Override
    public void setVideo(DiscoverVideo video) {
        // The duration is multiplied by 1000 before it is passed, so 45 becomes 45000.
        mVideoView.setVideoPath(video.getPlayUrl(), video.getThumbUrl(), video.getDuration() * 1000, video.getWidth(), video.getHeight());
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public void resume() {
        mVideoView.play();
    }

    @Override
    public void destroy() {
        mVideoView.destory();
    }

    @Override
    public View getView() {
        return mVideoView;
    }
}
