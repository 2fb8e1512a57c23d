/*
 * Holds the page URL (key "params") and page title of a system notification's web content, read by
 * loadFromJson and written back by toJson.
 */
package com.evmero.ihp.model.notification;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class WebNotification implements IJsonAble {
	
	private static final String KEY_URL = "params";
	private static final String KEY_TITLE = "page_title";

	private String mUrl;
	private String mTitle;

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_URL, mUrl);
		json.put(KEY_TITLE, mTitle);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// Null input, which occurs when the content object was absent, leaves both fields null.
		if (json == null) {
			return;
		}
		mUrl = json.optString(KEY_URL);
		mTitle = json.optString(KEY_TITLE);
	}
}
