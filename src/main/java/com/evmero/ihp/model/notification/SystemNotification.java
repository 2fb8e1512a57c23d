/*
 * Models a system message whose "msg_type" decides how its raw "message" content object is read.
 * loadFromJson stores that content unparsed. visitContent then picks one of four content classes
 * by type, loads it from the stored object and hands it to the matching ContentVisitor method.
 * Types outside the four reach no visitor method at all.
 */
package com.evmero.ihp.model.notification;

import com.evmero.ihp.model.JsonItem;
import com.evmero.ihp.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotification extends JsonItem {

	private static final String KEY_ID = "message_id";
	private static final String KEY_TIME = "created_at";
	private static final String KEY_TYPE = "msg_type";
	private static final String KEY_TEXT = "content";
	private static final String KEY_CONTENT = "message";

	private static final String TYPE_AERIAL = "p_detail";
	private static final String TYPE_DYNAMIC = "t_detail";
	private static final String TYPE_WEB = "web";
	private static final String TYPE_UPGRADE = "upgrade_tips";

	private String mId;
	/**
	 * Parsed with optLong, so a missing or non-numeric created_at gives 0.
	 */
	private long mTime;
	private String mType;
	private String mText;
	/**
	 * Kept unparsed and rebuilt on every visitContent call.
	 */
	private JSONObject mContent;

	public String getType() {
		return mType;
	}

	public long getTime() {
		return mTime;
	}

	public String getText() {
		return mText;
	}

	@Override
	public String getPrimaryValue() {
		return mId;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_ID, mId);
		json.put(KEY_TIME, mTime);
		json.put(KEY_TYPE, mType);
		json.put(KEY_TEXT, mText);
		// A null content object is dropped by org.json's put rather than written as JSON null.
		json.put(KEY_CONTENT, mContent);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// A null input leaves every field unset, including mType, which visitContent switches on.
		if (json == null) {
			return;
		}
		mId = json.optString(KEY_ID);
		mTime = json.optLong(KEY_TIME);
		mType = json.optString(KEY_TYPE);
		mText = json.optString(KEY_TEXT);
		mContent = json.optJSONObject(KEY_CONTENT);
	}

	/**
	 * Must follow a loadFromJson with a non-null object, because a switch on a null mType throws
	 * NullPointerException. A missing msg_type instead parses to "" and falls to the default
	 * branch, so no visitor method is called.
	 */
	public void visitContent(ContentVisitor visitor) {
		switch (mType) {
		case TYPE_AERIAL:
			AerialNotification aerialNotification = new AerialNotification();
			aerialNotification.loadFromJson(mContent);
			visitor.visitAerial(aerialNotification);
			break;

		case TYPE_DYNAMIC:
			DynamicNotification dynamicNotification = new DynamicNotification();
			dynamicNotification.loadFromJson(mContent);
			visitor.visitDynamic(dynamicNotification);
			break;

		case TYPE_WEB:
			WebNotification webNotification = new WebNotification();
			webNotification.loadFromJson(mContent);
			visitor.visitWeb(webNotification);
			break;

		case TYPE_UPGRADE:
			VersionInfo versionInfo = new VersionInfo();
			versionInfo.loadFromJson(mContent);
			visitor.visitUpgrade(versionInfo);
			break;

		default:
			break;
		}
	}

	/**
	 * One callback per recognized msg_type. Only the callback matching the stored type is called,
	 * at most once per visitContent.
	 */
	public interface ContentVisitor {
		public void visitAerial(AerialNotification notification);

		public void visitDynamic(DynamicNotification notification);

		public void visitWeb(WebNotification notification);
		
		public void visitUpgrade(VersionInfo versionInfo);
	}
}
