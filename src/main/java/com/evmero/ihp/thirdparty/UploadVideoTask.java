/*
 * Authenticated request that posts a video's duration, play and thumbnail URLs, title and
 * description as form data to the publish_video endpoint on Define.IHP_HOST. The class is
 * abstract, so callers use a subclass.
 */
package com.evmero.ihp.thirdparty;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.IhpRequest;

public abstract class UploadVideoTask extends AuthedRequestTask {

    private String mTitle;
    private String mDescription;
    private double mDuration;
    private String mPlayUrl;
    private String mThumbUrl;

    /**
     * The constructor only stores the values; nothing is sent until makeRequest fills in the
     * request.
     */
    public UploadVideoTask(double duration,
                           String playUrl,
                           String thumbnailUrl,
                           String title,
                           String description) {
        mDuration = duration;
        mPlayUrl = playUrl;
        mThumbUrl = thumbnailUrl;
        mTitle = title;
        mDescription = description;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(Define.IHP_HOST + "/api/publish_video");
        request.setMethod(IhpRequest.Method.post);

        // Form names differ from field names: pub_title carries mTitle and pub_desc carries
        // mDescription, and the double duration is boxed as a Double.
        request.setFormDataEntity(
                new Pair<String, Object>("duration", mDuration),
                new Pair<String, Object>("play_url", mPlayUrl),
                new Pair<String, Object>("thumbnail_url", mThumbUrl),
                new Pair<String, Object>("pub_title", mTitle),
                new Pair<String, Object>("pub_desc", mDescription)
        );
    }
}
