/*
 * Holds a drone's id, name and vendor as read from and written to a JSON object with keys "id",
 * "name" and "vendor".
 */
package com.evmero.ihp.model.user;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class Drone implements IJsonAble {
	
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_VENDOR = "vendor";
	
	private String mId;
	private String mName;
	private String mVendor;
	
	public String getName() {
		return mName;
	}
	
	public String getVendor() {
		return mVendor;
	}
	
	public String getId() {
		return mId;
	}
	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_ID, mId);
		json.put(KEY_NAME, mName);
		json.put(KEY_VENDOR, mVendor);
	}
	@Override
	public void loadFromJson(JSONObject json) {
		// Expects a non-null object. Missing keys become "" rather than null, so a parsed drone
		// never has null fields.
		mId = json.optString(KEY_ID);
		mName = json.optString(KEY_NAME);
		mVendor = json.optString(KEY_VENDOR);
	}
}
