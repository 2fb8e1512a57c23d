/*
 * Holds a chat session's id and avatar URL, nested under the session key in ChatMessage and
 * ChatSession JSON.
 */
package com.evmero.ihp.model.chat;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionInfo implements IJsonAble {
    private static final String KEY_SESSION_ID = "sid";
    private static final String KEY_SESSION_AVATAR = "avatar_url";
    
    private String mSessionId;
    private String mSessionAvatar;
    
    public void setSessionId(String sessionId) { mSessionId = sessionId; }
    public String getSessionId() { return mSessionId; }
    public void setSessionAvatar(String sessionAvatar) { mSessionAvatar = sessionAvatar; }
    public String getSessionAvatar() { return mSessionAvatar; }

    @Override
    public void toJson(JSONObject out) throws JSONException {
        // Null fields are dropped from the output by put, and read back as empty strings.
        out.put(KEY_SESSION_ID, mSessionId);
        out.put(KEY_SESSION_AVATAR, mSessionAvatar);
    }

    @Override
    public void loadFromJson(JSONObject json) {
        // There is no null check, so a null object throws NullPointerException; missing keys load
        // as empty strings.
        mSessionId = json.optString(KEY_SESSION_ID);
        mSessionAvatar = json.optString(KEY_SESSION_AVATAR);
    }
}
