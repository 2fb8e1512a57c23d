/*
 * Holds one video resource: resource id, thumbnail and playback URLs, a duration and pixel size.
 * It shares resource_id, thumbnail_url, img_width and img_height with DiscoverPhoto. The two
 * resource objects therefore have the same layout, apart from play_url and duration here versus
 * img_url there.
 */
package com.evmero.ihp.model.discover;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverVideo implements IJsonAble {
	private static final String KEY_RES_ID = "resource_id";
	private static final String KEY_THUMB_URL = "thumbnail_url";
	private static final String KEY_PLAY_URL = "play_url";
	/**
	 * Stored as the int received; no unit conversion happens here.
	 */
	private static final String KEY_DURATION = "duration";
	private static final String KEY_WIDTH = "img_width";
	private static final String KEY_HEIGHT = "img_height";
	
	private String mResourceId;
	private String mThumbUrl;
	private String mPlayUrl;
	private int mDuration;
	private int mWidth;
	private int mHeight;

	public String getResourceId() {
		return mResourceId;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public String getPlayUrl() {
		return mPlayUrl;
	}

	public int getDuration() {
		return mDuration;
	}
	
	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_RES_ID, mResourceId);
		json.put(KEY_THUMB_URL, mThumbUrl);
		json.put(KEY_PLAY_URL, mPlayUrl);
		json.put(KEY_DURATION, mDuration);
		json.put(KEY_WIDTH, mWidth);
		json.put(KEY_HEIGHT, mHeight);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// A null object leaves the fields as they were; missing keys read as "" or 0.
		if (json != null) {
			mResourceId = json.optString(KEY_RES_ID);
			mThumbUrl = json.optString(KEY_THUMB_URL);
			mPlayUrl = json.optString(KEY_PLAY_URL);
			mDuration = json.optInt(KEY_DURATION);
			mWidth = json.optInt(KEY_WIDTH);
			mHeight = json.optInt(KEY_HEIGHT);
		}
	}
}
