/*
 * Holds one video entry read from a JSON object. A missing string key falls back to an empty
 * string, as optString does, and a missing duration falls back to 0.
 */
package com.evmero.ihp.libs.third.youku;

import org.json.JSONObject;

/**
 * One of the user's Youku videos; duration in seconds.
 */
public class YoukuVideo {
    private String mId;
    private String mTitle;
    private String mThumbnail;
    private String mPublished;
    private double mDuration;

    public YoukuVideo(JSONObject json) {
        mId = json.optString("id");
        mTitle = json.optString("title");
        mThumbnail = json.optString("thumbnail");
        mPublished = json.optString("published");
        mDuration = json.optDouble("duration", 0);
    }

    public String getId() { return mId; }
    public String getTitle() { return mTitle; }
    public String getThumbnail() { return mThumbnail; }
    public String getPublished() { return mPublished; }
    public double getDuration() { return mDuration; }
}
