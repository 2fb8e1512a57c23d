/*
 * A single comment with its id, timestamp text, content, author and optional reply target. The
 * author object is created once and reloaded in place. The reply target exists only when the JSON
 * has a reply_to object, and toJson writes reply_to only in that case, so its absence survives a
 * round trip.
 */
package com.evmero.ihp.model.discover;

import com.evmero.ihp.model.IJsonAble;
import com.evmero.ihp.model.IhpUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements IJsonAble {
	private static final String KEY_COMMENT_ID = "comment_id";
	private static final String KEY_TIME = "created_at";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_COMMENTOR = "owner";
	private static final String KEY_REPLY_TO = "reply_to";

	private String mCommentId;
	private String mTime;
	private String mContent;
	/**
	 * Created with the comment and never replaced, so getCommentor never returns null.
	 */
	private IhpUser mCommentor = new IhpUser();
	/**
	 * Null means the comment replies to no one.
	 */
	private IhpUser mReplyTo;

	public Comment() {

	}

	public String getId() {
		return mCommentId;
	}

	public IhpUser getCommentor() {
		return mCommentor;
	}

	public String getContent() {
		return mContent;
	}

	public IhpUser getReplyTo() {
		return mReplyTo;
	}

	public String getTime() {
		return mTime;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_COMMENT_ID, mCommentId);
		json.put(KEY_TIME, mTime);
		json.put(KEY_CONTENT, mContent);
		JSONObject commentorJson = new JSONObject();
		mCommentor.toJson(commentorJson);
		json.put(KEY_COMMENTOR, commentorJson);
		if (mReplyTo != null) {
			JSONObject replyToJson = new JSONObject();
			mReplyTo.toJson(replyToJson);
			json.put(KEY_REPLY_TO, replyToJson);
		}
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// A null argument leaves every field as it was.
		if (json != null) {
			mCommentId = json.optString(KEY_COMMENT_ID);
			mTime = json.optString(KEY_TIME);
			mContent = json.optString(KEY_CONTENT);

			// optJSONObject also yields null when reply_to holds a non-object value, which clears
			// the reply target.
			JSONObject replyToJson = json.optJSONObject(KEY_REPLY_TO);
			if (replyToJson == null) {
				mReplyTo = null;
			} else {
				mReplyTo = new IhpUser();
				mReplyTo.loadFromJson(replyToJson);
			}
			mCommentor.loadFromJson(json.optJSONObject(KEY_COMMENTOR));
		}
	}
}
