/*
 * Represents one chat message: its id, type, timestamp, content, read flag, sender and session,
 * converted to and from JSON with the sender and session nested as sub-objects. The local,
 * force-show-time and sending flags exist only in memory and are never serialized. A message
 * counts as sent once it has a non-empty id, and equality and hashing rest on that id.
 */
package com.evmero.ihp.model.chat;

import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage extends JsonItem {
    private static final String KEY_SESSION = "session";
    private static final String KEY_ID = "msg_id";
    private static final String KEY_TYPE = "msg_type";
    private static final String KEY_TIME = "msg_ts";
    private static final String KEY_CONTENT = "msg_content";
    private static final String KEY_FROM_USER = "from_user";
    private static final String KEY_READ_FLAG = "read_flag";
    
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";

    private String mMsgId;
    /**
     * The sender and session objects are created eagerly and loadFromJson fills them in place, so
     * an object passed to setFromUser or setSessionInfo is modified by later loads.
     */
    private IhpUser mFromUser = new IhpUser();
    private long mTime;
    private int mReadFlag;
    private String mType;
    private String mContent;
    private SessionInfo mSessionInfo = new SessionInfo();
    private boolean mIsLocal;
    private boolean mForceShowTime;
    private boolean mIsSending;
    
    @Override
    public String getPrimaryValue() {
        return mMsgId;
    }

    @Override
    public void toJson(JSONObject out) throws JSONException {
        out.put(KEY_ID, mMsgId);
        out.put(KEY_TYPE, mType);
        out.put(KEY_TIME, mTime);
        out.put(KEY_CONTENT, mContent);
        out.put(KEY_READ_FLAG, mReadFlag);
        {
            JSONObject userJson = new JSONObject();
            mFromUser.toJson(userJson);
            out.put(KEY_FROM_USER, userJson);
        }
        // The session may be null after setSessionInfo(null), in which case the key is omitted;
        // the sender has no such check.
        if (mSessionInfo != null) {
            JSONObject sessionJson = new JSONObject();
            mSessionInfo.toJson(sessionJson);
            out.put(KEY_SESSION, sessionJson);
        }
    }

    @Override
    public void loadFromJson(JSONObject json) {
        if (json != null) {
            mMsgId = json.optString(KEY_ID);
            mType = json.optString(KEY_TYPE);
            mTime = json.optLong(KEY_TIME);
            mContent = json.optString(KEY_CONTENT);
            mReadFlag = json.optInt(KEY_READ_FLAG);
            // A missing or non-object from_user gives null, which IhpUser.loadFromJson ignores, so
            // the previous sender stays; likewise a missing session keeps the current SessionInfo.
            mFromUser.loadFromJson(json.optJSONObject(KEY_FROM_USER));
            JSONObject sessionJson = json.optJSONObject(KEY_SESSION);
            if (sessionJson != null) {
                mSessionInfo.loadFromJson(sessionJson);
            }
        }
    }
    
    public void setForceShowTime(boolean forceShow) {
        mForceShowTime = forceShow;
    }
    
    public boolean isForceShowTime() {
        return mForceShowTime;
    }
    
    public void setIsLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }
    
    public boolean isLocal() {
        return mIsLocal;
    }
    
    public void setIsSending(boolean isSending) {
        mIsSending = isSending;
    }
    
    public boolean isSending() {
        return mIsSending;
    }
    
    /**
     * Sent means the server id is present: null or empty gives false, any non-empty id gives true.
     */
    public boolean isSendSuccess() {
        return mMsgId != null &&  mMsgId.length() > 0;
    }
    
    public void setMessageId(String messageId) {
        mMsgId = messageId;
    }
    
    public String getMessageId() {
        return mMsgId;
    }
    
    public void setSessionInfo(SessionInfo sessionInfo) {
        mSessionInfo = sessionInfo;
    }
    
    public SessionInfo getSessionInfo() {
        return mSessionInfo;
    }
    
    public void setType(String type) {
        mType = type;
    }
    
    public String getType() {
        return mType;
    }
    
    public void setContent(String content) {
        mContent = content;
    }
    
    public String getContent() {
        return mContent;
    }
    
    public void setFromUser(IhpUser user) {
        mFromUser = user;
    }
    
    public IhpUser getFromUser() {
        return mFromUser;
    }
    
    public void setTime(long time) {
        mTime = time;
    }
    
    public long getTime() {
        return mTime;
    }
    
    public void setIsRead(boolean read) {
        mReadFlag = read ? 1 : 0;
    }
    
    /**
     * Any non-zero read_flag counts as read; setIsRead only ever stores 1 or 0.
     */
    public boolean isRead() {
        return mReadFlag != 0;
    }   
    
    @Override
    public boolean equals(Object o) {
        // Messages compare by id only, and only when both have one; an unsent message equals no
        // message, itself included, so collection lookups cannot find it.
        if (o == null || !(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage target = (ChatMessage)o;
        if (!isSendSuccess() || !target.isSendSuccess()) {
            return false;
        }
        return mMsgId.equals(target.getMessageId());
    }

    @Override
    public int hashCode() {
        // Unsent messages all hash to 0, consistent with equals never matching them.
        return isSendSuccess() ? mMsgId.hashCode() : 0;
    }
}
