/*
 * Holds one image resource of a photo post: resource id, pixel size, thumbnail URL and full image
 * URL. Its keys sit in the same resource object as the type key written by DiscoverPhotoItem, so
 * that one object carries both the type marker and the photo data.
 */
package com.evmero.ihp.model.discover;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverPhoto implements IJsonAble {
	private final static String KEY_RES_ID = "resource_id";
	private final static String KEY_WIDTH = "img_width";
	private final static String KEY_HEIGHT = "img_height";
	private final static String KEY_THUMB_URL = "thumbnail_url";
	/**
	 * The full-size image URL, exposed through getDetailUrl.
	 */
	private final static String KEY_IMG_URL = "img_url";

	private String mResourceId;
	private int mWidth;
	private int mHeight;
	private String mThumbUrl;
	private String mDetailUrl;
	
	public DiscoverPhoto() {
	}

	public String getId() {
		return mResourceId;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public String getThumbUrl() {
		return mThumbUrl;
	}

	public String getDetailUrl() {
		return mDetailUrl;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_RES_ID, mResourceId);
		json.put(KEY_WIDTH, mWidth);
		json.put(KEY_HEIGHT, mHeight);
		json.put(KEY_THUMB_URL, mThumbUrl);
		json.put(KEY_IMG_URL, mDetailUrl);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// A null object leaves all fields unchanged; missing keys read as "" or 0.
		if (json != null) {
			mResourceId = json.optString(KEY_RES_ID);
			mWidth = json.optInt(KEY_WIDTH);
			mHeight = json.optInt(KEY_HEIGHT);
			mThumbUrl = json.optString(KEY_THUMB_URL);
			mDetailUrl = json.optString(KEY_IMG_URL);
		}
	}
}
