package com.evmero.ihp.data.notification;

import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.data.base.IndexSqliteListData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.notification.Notification;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One table per notification type, named "notification_" plus the suffix. Total and unread counts
 * are stored with the list state.
 */
public class NotificationData extends IndexSqliteListData<Notification> {
    private static final String TABLE_NAME_PREFIX = "notification_";

    private static final String KEY_TOTAL_COUNT = "total_count";
    private static final String KEY_UNREAD_COUNT = "unread_count";

    private int mTotalCount;
    private int mUnreadCount;
    private static final int PAGE_SIZE = 20;

    public NotificationData(SQLiteDatabase dataBase, String tableSuffix) {
        super(new JsonSqliteTable(TABLE_NAME_PREFIX + tableSuffix, dataBase));
    }

    @Override
    public int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected Notification createItemFromJson(JSONObject oData) {
        Notification notification = new Notification();
        notification.loadFromJson(oData);
        return notification;
    }

    @Override
    protected List<JSONObject> readSqliteTableData(JsonSqliteTable jsonTable) {
        return jsonTable.readAll(true, true);
    }

    @Override
    protected void readListStateFromJson(JSONObject data) {
        // The counts are read after the base state. A missing key reads as 0.
        super.readListStateFromJson(data);
        mTotalCount = data.optInt(KEY_TOTAL_COUNT);
        mUnreadCount = data.optInt(KEY_UNREAD_COUNT);
    }

    @Override
    protected void saveListStateToJson(JSONObject data) {
        super.saveListStateToJson(data);
        try {
            data.put(KEY_TOTAL_COUNT, mTotalCount);
            data.put(KEY_UNREAD_COUNT, mUnreadCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        // The counts are reset before the base clear runs.
        mTotalCount = 0;
        mUnreadCount = 0;
        super.clear();
    }

    public void setTotalCount(int newTotalCount){
        // Negative values are stored as 0. An equal value skips the save.
        if(mTotalCount != newTotalCount){
            mTotalCount = newTotalCount <= 0 ? 0 : newTotalCount;
            saveListState();
        }
    }

    public void setUnreadCount(int newUnread){
        if(mUnreadCount != newUnread){
            mUnreadCount = newUnread <= 0 ? 0 : newUnread;
            saveListState();
        }
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    @Override
    public Notification addDataItem(JSONObject jData, int addPosition) {
        Notification notification = super.addDataItem(jData, addPosition);
        // The counts rise only when the base accepts the item. An unread item raises both counts.
        if (notification != null) {
            ++mTotalCount;
            if(!notification.isRead()) {
                ++mUnreadCount;
            }
        }
        return notification;
    }

    @Override
    public boolean removeDataItem(Notification item) {
        boolean result = super.removeDataItem(item);
        // Only the total count drops, clamped at 0 and saved. The unread count is unchanged even
        // if the removed item was unread.
        if (result) {
            setTotalCount(mTotalCount - 1);
        }
        return result;
    }
}
