/*
 * Base for message summaries that take their unread count from the summaries answer. Subclasses
 * supply showDetail and may override how the count is read or stored.
 */
package com.evmero.ihp.shell.message.summary;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A summary of one message catalog. loadFromJson finds the entry whose "catalog" is this type in
 * the answer's "list" and keeps its unread count.
 */
public abstract class BaseMessageSummary implements MessageSummary {
    private static final String KEY_LIST = "list";
    private static final String KEY_CATALOG = "catalog";
    private static final String KEY_UNREAD_COUNT = "unread_count";

    protected String mTitle;
    protected String mType;
    private int mUnreadCount;

    public BaseMessageSummary(String title, String type) {
        mTitle = title;
        mType = type;
    }

    @Override
    public String getSummaryText() {
        return mTitle;
    }

    /**
     * A null answer, or one without a list, returns false and leaves the count unchanged.
     */
    @Override
    public boolean loadFromJson(JSONObject jsonObject) {
        JSONArray list = jsonObject == null ? null : jsonObject.optJSONArray(KEY_LIST);
        if (list == null) {
            return false;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // The first entry whose catalog equals this type wins. For type system, an entry with
            // catalog system and unread_count 3 sets the count to 3 and returns true. A missing
            // unread_count reads as 0.
            if (item != null && mType.equals(item.optString(KEY_CATALOG))) {
                mUnreadCount = item.optInt(KEY_UNREAD_COUNT);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getUnreadCount() {
        return mUnreadCount;
    }
}
