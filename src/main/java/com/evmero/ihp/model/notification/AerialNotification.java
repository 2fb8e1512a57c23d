/*
 * Holds the id found under the "params" key of a system notification's content object. It is
 * filled by loadFromJson and written back by toJson.
 */
package com.evmero.ihp.model.notification;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class AerialNotification implements IJsonAble {

	private static final String KEY_ID = "params";

	private String mAerialId;

	public String getAerialId() {
		return mAerialId;
	}


	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_ID, mAerialId);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// SystemNotification hands over its content even when that key held no object, so null
		// input leaves the id null.
		if (json == null) {
			return;
		}
		mAerialId = json.optString(KEY_ID);
	}
}
