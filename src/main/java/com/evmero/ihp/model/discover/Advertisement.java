/*
 * Models one ad slot: an id, a type string, a position, an icon, a title, its font colour and the
 * id of its target, stored and restored under fixed JSON keys. The public TYPE constants are the
 * type values this class names. loadFromJson stores whatever type string arrives without checking
 * it against them.
 */
package com.evmero.ihp.model.discover;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement implements IJsonAble {
	public static final String TYPE_CHAT = "chat_session";
	public static final String TYPE_WEB = "web";
	public static final String TYPE_DYNAMIC = "thread";
	
	private static final String KEY_ID = "ad_id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_POSITION = "ad_pos";
	private static final String KEY_ICON = "ad_icon";
	private static final String KEY_TITLE = "title";
	private static final String KEY_FONT_COLOR = "font_color";
	private static final String KEY_JUMP_ID = "jump_id";
	
	private String mId;
	private String mType;
	private int mPosition;
	private String mIconUrl;
	private String mTitle;
	/**
	 * Kept as the raw string received; nothing here parses it.
	 */
	private String mFontColor;
	/**
	 * Kept as a string whatever the ad type is.
	 */
	private String mJumpId;
	
	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_ID, mId);
		json.put(KEY_TYPE, mType);
		json.put(KEY_POSITION, mPosition);
		json.put(KEY_ICON, mIconUrl);
		json.put(KEY_FONT_COLOR, mFontColor);
		json.put(KEY_TITLE, mTitle);
		json.put(KEY_JUMP_ID, mJumpId);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// After a load, absent keys become "" for strings and 0 for the position, never null.
		mId = json.optString(KEY_ID);
		mType = json.optString(KEY_TYPE);
		mPosition = json.optInt(KEY_POSITION);
		mIconUrl = json.optString(KEY_ICON);
		mFontColor = json.optString(KEY_FONT_COLOR);
		mTitle = json.optString(KEY_TITLE);
		mJumpId = json.optString(KEY_JUMP_ID);
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getFontColor() {
		return mFontColor;
	}
	
	public String getIconUrl() {
		return mIconUrl;
	}
	
	public String getJumpId() {
		return mJumpId;
	}
}
