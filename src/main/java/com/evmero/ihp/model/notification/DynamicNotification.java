/*
 * Holds the id found under the "params" key of a system notification's content object, read by
 * loadFromJson and written back under the same key.
 */
package com.evmero.ihp.model.notification;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicNotification implements IJsonAble {

	private static final String KEY_ID = "params";

	private String mDynamicId;

	public String getDynamicId() {
		return mDynamicId;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_ID, mDynamicId);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// Null input returns early and leaves the id null, because SystemNotification passes
		// content that may be absent.
		if (json == null) {
			return;
		}
		mDynamicId = json.optString(KEY_ID);
	}
}
