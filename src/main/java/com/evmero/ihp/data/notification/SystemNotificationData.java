/*
 * Pages system notifications, twenty per page, and keeps an unread count stored with the list
 * state in the same JSON.
 */
package com.evmero.ihp.data.notification;

import com.evmero.ihp.data.base.IndexSqliteListData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.notification.SystemNotification;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemNotificationData extends IndexSqliteListData<SystemNotification>{

    private static final String KEY_UNREAD_COUNT = "unread_count";

    private static final int PAGE_SIZE = 20;

    private int mUnreadCount;
    public SystemNotificationData(JsonSqliteTable file) {
        super(file);
    }

    @Override
    protected void readListStateFromJson(JSONObject data) {
        super.readListStateFromJson(data);
        // optInt gives 0 when the key is absent, so state saved without it starts with no unread
        // items.
        mUnreadCount = data.optInt(KEY_UNREAD_COUNT);
    }

    @Override
    protected void saveListStateToJson(JSONObject data) {
        super.saveListStateToJson(data);
        try {
            data.put(KEY_UNREAD_COUNT, mUnreadCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public void setUnreadCount(int newCount){
        // The comparison uses the raw value before clamping, so with a count of 0 a call with -3
        // still stores 0 and saves; saving is skipped only when the new value equals the current
        // one.
        if(mUnreadCount != newCount){
            mUnreadCount = newCount <= 0 ? 0 : newCount;
            saveListState();
        }
    }

    @Override
    public void clear() {
        // The unread count is reset together with the list.
        mUnreadCount = 0;
        super.clear();
    }

    @Override
    public int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected SystemNotification createItemFromJson(JSONObject oData) {
        SystemNotification result = new SystemNotification();
        result.loadFromJson(oData);
        return result;
    }
}
