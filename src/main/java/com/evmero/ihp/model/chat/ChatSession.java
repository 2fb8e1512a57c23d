/*
 * Summarizes a chat conversation: session info, the one other participant, the latest message and
 * an unread count. The other participant is read from the first element of the other_users array,
 * and toJson writes it back as a one-element array. Only setUnreadCount notifies listeners;
 * loading and the other setters change state silently.
 */
package com.evmero.ihp.model.chat;

import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSession extends JsonItem {
    private static final String KEY_SESSION = "session";
    private static final String KEY_LATEST_MESSAGE = "last_message";
    private static final String KEY_OTHER_USER = "other_users";
    private static final String KEY_UNREAD_COUNT = "unread_num";
    
    private SessionInfo mSessionInfo;
    private ChatMessage mLatestMessage;
    private IhpUser mChatWith = new IhpUser();
    private int mUnreadCount;
    
    public void setUnreadCount(int count) { 
        if (mUnreadCount != count) {
            mUnreadCount = count; 
            onChange();
        }
    }
    public int getUnreadCount() { return mUnreadCount; }
    public void setLatestMessage(ChatMessage message) { mLatestMessage = message; }
    public ChatMessage getLatestMessage() { return mLatestMessage; }
    public void setChatWith(IhpUser user) { mChatWith = user; }
    public IhpUser getChatWith() { return mChatWith; } 
    public SessionInfo getSessionInfo() { return mSessionInfo; }
    public void setSessionInfo(SessionInfo info) { mSessionInfo = info; }

    @Override
    public String getPrimaryValue() {
        // Identity is the session id; without session info it is an empty string.
        return mSessionInfo == null ? "" : mSessionInfo.getSessionId();
    }
    
    @Override
    public void toJson(JSONObject out) throws JSONException {
        if (mSessionInfo != null) {
            {
                JSONObject json = new JSONObject();
                mSessionInfo.toJson(json);
                out.put(KEY_SESSION, json);
            }
        }

        {
            JSONObject chatWithJson = new JSONObject();
            mChatWith.toJson(chatWithJson);
            JSONArray otherUsersArray = new JSONArray();
            otherUsersArray.put(chatWithJson);
            out.put(KEY_OTHER_USER, otherUsersArray);
        }
        
        if (mLatestMessage != null)
        {
            JSONObject json = new JSONObject();
            mLatestMessage.toJson(json);
            out.put(KEY_LATEST_MESSAGE, json);
        }
        
        out.put(KEY_UNREAD_COUNT, mUnreadCount);
    }

    @Override
    public void loadFromJson(JSONObject json) {
        {
            // json must not be null here. An existing SessionInfo is updated in place, so one
            // shared with a message changes too; a missing session key sets it to null.
            JSONObject sessionJson = json.optJSONObject(KEY_SESSION);
            if (sessionJson != null) {
                if (mSessionInfo == null) {
                    mSessionInfo = new SessionInfo();
                }
                mSessionInfo.loadFromJson(sessionJson);
            }
            else {
                mSessionInfo = null;
            }
        }
        {
            JSONArray otherUserArray = json.optJSONArray(KEY_OTHER_USER);
            // Only the first participant is read and extra entries are ignored; a missing or empty
            // array, or a non-object first entry, keeps the current chat partner.
            if (otherUserArray != null && otherUserArray.length() > 0) {
                JSONObject chatWithJson = otherUserArray.optJSONObject(0);
                if (chatWithJson != null) {
                    mChatWith.loadFromJson(chatWithJson);
                }
            }
        }
        {
            JSONObject messageJson = json.optJSONObject(KEY_LATEST_MESSAGE);
            if (messageJson != null) {
                // A fresh message is built on every load, so references to the previous latest
                // message do not see the new data; a missing key clears it.
                mLatestMessage = new ChatMessage();
                mLatestMessage.loadFromJson(messageJson);
            }
            else {
                mLatestMessage = null;
            }
        }
        
        // A missing count loads as 0.
        mUnreadCount = json.optInt(KEY_UNREAD_COUNT);
    }
}
