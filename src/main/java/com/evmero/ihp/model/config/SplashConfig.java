/*
 * Describes one splash image entry: where to fetch it, its id, a validity window, a priority and a
 * hash string, each mapped to one JSON key. toJson and loadFromJson use the same six keys, so an
 * entry written by toJson reloads to equal values.
 */
package com.evmero.ihp.model.config;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashConfig implements IJsonAble {
	private static final String KEY_IMAGE_URL = "img_url";
	private static final String KEY_IMAGE_ID = "img_id";
	private static final String KEY_VALID_START_TIME = "start_time";
	private static final String KEY_VALID_END_TIME = "stop_time";
	private static final String KEY_PRIORITY = "priority";
	private static final String KEY_VERIFY_CODE = "img_hash";
	
	private String mImageUrl;
	private String mImageId;
	private int mPriority;
	private long mValidStartTime;
	private long mValidEndTime;
	private String mVerifyCode;
	
	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_IMAGE_ID, mImageId);
		json.put(KEY_IMAGE_URL, mImageUrl);
		json.put(KEY_VALID_START_TIME, mValidStartTime);
		json.put(KEY_VALID_END_TIME, mValidEndTime);
		json.put(KEY_PRIORITY, mPriority);
		json.put(KEY_VERIFY_CODE, mVerifyCode);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// Missing keys leave strings empty and numbers at 0, following the org.json opt defaults.
		// An entry with no window therefore reads a start and stop time of 0.
		mImageId = json.optString(KEY_IMAGE_ID);
		mImageUrl = json.optString(KEY_IMAGE_URL);
		mValidStartTime = json.optLong(KEY_VALID_START_TIME);
		mValidEndTime = json.optLong(KEY_VALID_END_TIME);
		mPriority = json.optInt(KEY_PRIORITY);
		mVerifyCode = json.optString(KEY_VERIFY_CODE);
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public long getValidStartTime() {
		return mValidStartTime;
	}

	public long getValidEndTime() {
		return mValidEndTime;
	}

	public String getImageId() {
		return mImageId;
	}

	public int getPriority() {
		return mPriority;
	}


	/**
	 * Returns the value read from the img_hash key.
	 */
	public String getVerfyCode() {
		return mVerifyCode;
	}
	
	
}
