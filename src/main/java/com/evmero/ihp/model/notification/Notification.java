/*
 * Models one user-facing notification as parsed from and written to JSON. Its fields are the
 * message, a "created_at" time string, a catalog type, a read flag, an optional operator user and
 * an "extras" object naming a linked item's id and type. Through JsonItem it exposes the id as the
 * primary value and the time string as the order value. setIsRead is the only mutator and calls
 * onChange when the flag actually flips.
 */
package com.evmero.ihp.model.notification;

import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends JsonItem {

	private static final String KEY_ID = "message_id";
	private static final String KEY_MESSAGE = "message";
	private static final String KEY_TIME = "created_at";
	private static final String KEY_TYPE = "catalog";
	private static final String KEY_IS_READ = "is_read";
	private static final String KEY_OPERATOR = "operator";
	private static final String KEY_EXTRAS = "extras";
	private static final String KEY_EXTRA_ID = "id";
	private static final String KEY_EXTRA_TYPE = "type";

	public static final String EXTRA_TYPE_AERIAL = "publish";
	public static final String EXTRA_TYPE_DYNAMIC = "thread";

	public static final String TYPE_LIKE = "like";
	public static final String TYPE_COMMENT = "comment";
	public static final String TYPE_UP = "thread_follow";
	public static final String TYPE_FOLLOW = "follow";
	/**
	 * Groups the four catalog values defined above in the order like, comment, thread_follow,
	 * follow.
	 */
	public static final String[] TYPE_LIST = 
		{ TYPE_LIKE, TYPE_COMMENT, TYPE_UP, TYPE_FOLLOW }; 

	private String mId;
	private String mMessage;
	private String mTime;
	private String mType;
	/**
	 * Stored as an int because the JSON carries a number; any nonzero value counts as read.
	 */
	private int mIsRead;
	private IhpUser mOperator;
	private String mExtraType;
	private String mExtraId;

	@Override
	public String getPrimaryValue() {
		return mId;
	}

	@Override
	public String getOrderValue() {
		return mTime;
	}
	
	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_ID, mId);
		json.put(KEY_MESSAGE, mMessage);
		json.put(KEY_TIME, mTime);
		json.put(KEY_TYPE, mType);
		json.put(KEY_IS_READ, mIsRead);
		if (mOperator != null) {
			JSONObject opJson = new JSONObject();
			mOperator.toJson(opJson);
			json.put(KEY_OPERATOR, opJson);
		}
		// The extras object is written even when both values are null; org.json drops null values
		// on put, so it may be written empty.
		JSONObject extrasJson = new JSONObject();
		extrasJson.put(KEY_EXTRA_ID, mExtraId);
		extrasJson.put(KEY_EXTRA_TYPE, mExtraType);
		json.put(KEY_EXTRAS, extrasJson);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// Expects a non-null object, since there is no null guard here. Missing strings come back
		// as "" and a missing is_read comes back as 0.
		mId = json.optString(KEY_ID);
		mMessage = json.optString(KEY_MESSAGE);
		mTime = json.optString(KEY_TIME);
		mType = json.optString(KEY_TYPE);
		mIsRead = json.optInt(KEY_IS_READ);
		JSONObject opJson = json.optJSONObject(KEY_OPERATOR);
		if (opJson != null) {
			mOperator = new IhpUser();
			mOperator.loadFromJson(opJson);
		} else {
			// Clears any operator from an earlier load so a reused instance does not keep it.
			mOperator = null;
		}
		JSONObject extrasJson = json.optJSONObject(KEY_EXTRAS);
		// When "extras" is absent, the extra id and type keep whatever values they held before.
		if (extrasJson != null) {
			mExtraId = extrasJson.optString(KEY_EXTRA_ID);
			mExtraType = extrasJson.optString(KEY_EXTRA_TYPE);
		}
	}

	public String getId() {
		return mId;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getTime() {
		return mTime;
	}

	public String getType() {
		return mType;
	}

	public boolean isRead() {
		return mIsRead != 0;
	}

	public void setIsRead(boolean read) {
		// Only a real change writes the field and calls onChange. For example, setIsRead(true) on
		// an already-read item does nothing.
		if (this.isRead() != read) {
			mIsRead = read ? 1 : 0;
			onChange();
		}
	}

	public IhpUser getOperator() {
		return mOperator;
	}

	public String getExtraType() {
		return mExtraType;
	}

	public String getExtraId() {
		return mExtraId;
	}
}
