/*
 * Plays videos in a WebVideoView taken from an inflated layout. setVideo loads the play url, and
 * pause and resume forward to the web view's lifecycle calls. destroy stops loading, destroys the
 * web view and detaches it. getView returns the inflated wrapper rather than the web view, so
 * callers embed the whole layout.
 */
package com.evmero.ihp.shell.discover.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.R;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.common.customview.web.WebVideoView;
import com.evmero.ihp.model.discover.DiscoverVideo;

public class WebViewVideoPlayer implements VideoPlayer {

    private static final String TAG = WebViewVideoPlayer.class.getName();

    private View mContentView;
    private WebVideoView mWebVideoView;

    public WebViewVideoPlayer(Context context) {
        // Inflated with a null parent, so the layout is not attached here; the caller adds
        // getView() to a container.
        mContentView = LayoutInflater.from(context).inflate(R.layout.webview_video_player, null);
        mWebVideoView = (WebVideoView) mContentView.findViewById(R.id.video_play_webview);
    }

    @Override
    public void setVideo(DiscoverVideo video) {
        mWebVideoView.setVideoUrl(video.getPlayUrl());
    }

    @Override
    public void pause() {
        try {
            // Exceptions from onPause are logged and swallowed, so pausing never passes a failure
            // on; resume has no such guard.
            mWebVideoView.onPause();
        } catch (Exception e) {
            IhpLog.e(TAG, null, e);
        }
    }

    @Override
    public void resume() {
        mWebVideoView.onResume();
    }

    @Override
    public void destroy() {
        mWebVideoView.stopLoading();
        mWebVideoView.destroy();
        // The web view is removed from its parent after destroy, so the destroyed view no longer
        // stays in the hierarchy.
        if (mWebVideoView.getParent() != null) {
            ((ViewGroup) mWebVideoView.getParent()).removeView(mWebVideoView);
        }
    }

    @Override
    public View getView() {
        return mContentView;
    }
}
