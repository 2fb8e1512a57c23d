/*
 * Groups one notification data set per notification type over a shared database, plus a separate
 * system notification list. It observes every per-type set it creates and re-announces their
 * changes as its own, so one observer of this manager sees a change of any type. loadCache and
 * clear walk the fixed type list, creating missing sets on the way; the system list lies outside
 * that walk.
 */
package com.evmero.ihp.data.notification;

import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.data.base.DataObserver;
import com.evmero.ihp.data.base.VariableData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.notification.Notification;

import java.util.HashMap;

public class NotificationDataManager extends VariableData implements DataObserver {
    private HashMap<String, NotificationData> mNotificationDatas;
    private SystemNotificationData mSystemNotificationData;
    private SQLiteDatabase mDataBase;

    public NotificationDataManager(SQLiteDatabase dataBase) {
        mNotificationDatas = new HashMap<>();
        mDataBase = dataBase;
    }

    public void loadCache() {
        for (String type : Notification.TYPE_LIST) {
            getNotificationData(type).loadCache();
        }
    }

    public void clear() {
        for (String type : Notification.TYPE_LIST) {
            getNotificationData(type).clear();
        }
    }

    public NotificationData getNotificationData(String type) {
        NotificationData notificationData = mNotificationDatas.get(type);
        // Creation, observer registration and map insertion happen together, so each type has one
        // set, observed exactly once.
        if (notificationData == null) {
            notificationData = new NotificationData(mDataBase, type);
            notificationData.addDataObserver(this);
            mNotificationDatas.put(type, notificationData);
        }
        return notificationData;
    }

    public SystemNotificationData getSystemNotificationData() {
        if (mSystemNotificationData == null) {
            mSystemNotificationData = new SystemNotificationData(new JsonSqliteTable("notification_system", mDataBase));
        }
        return mSystemNotificationData;
    }

    @Override
    public void onDataChange(VariableData variableData) {
        notifyDataChanged();
    }
}
