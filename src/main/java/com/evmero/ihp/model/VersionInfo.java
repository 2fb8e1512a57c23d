/*
 * Carries update information from the server: version name, description, download URL and flags,
 * loaded with loadFromJson and written back under the same keys by toJson.
 */
package com.evmero.ihp.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfo implements IJsonAble{
    private static final String KEY_VERSION_NAME = "new_ver";
    private static final String KEY_VERSION_DESC = "highlight";
    private static final String KEY_DOWNLOAD_URL = "down_url";
    private static final String KEY_FLAGS = "flags";

    private String mVersionName;
    private String mVersionDesc;
    private String mDownloadUrl;
    private int mFlags;

    /**
     * Only the name getter guards against null; it returns an empty string before any load, while
     * after a load a missing key already yields an empty string.
     */
    public String getVersionName() { return mVersionName == null ? "" : mVersionName; }
    public String getVersionDesc() { return mVersionDesc; }
    public String getDownloadUrl() { return mDownloadUrl; }

    @Override
    public void toJson(JSONObject out) throws JSONException {
        // Unlike loadFromJson, a null target is not checked here and throws NullPointerException.
        out.put(KEY_VERSION_NAME, mVersionName);
        out.put(KEY_VERSION_DESC, mVersionDesc);
        out.put(KEY_DOWNLOAD_URL, mDownloadUrl);
        out.put(KEY_FLAGS, mFlags);
    }

    @Override
    public void loadFromJson(JSONObject json) {
        if (json != null) {
            mVersionName = json.optString(KEY_VERSION_NAME);
            mVersionDesc = json.optString(KEY_VERSION_DESC);
            mDownloadUrl = json.optString(KEY_DOWNLOAD_URL);
            mFlags = json.optInt(KEY_FLAGS);
        }
    }

}
