/*
 * Hides a video playback backend behind loading a video, pause/resume, destroy and the view to
 * embed.
 */
package com.evmero.ihp.shell.discover.detail;

import android.view.View;

import com.evmero.ihp.model.discover.DiscoverVideo;

public interface VideoPlayer {

    void setVideo(DiscoverVideo video);

    void pause();

    void resume();

    void destroy();

    View getView();
}
