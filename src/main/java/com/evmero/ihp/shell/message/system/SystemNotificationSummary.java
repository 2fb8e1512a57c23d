/*
 * Connects the system catalog of the summaries answer to the shared SystemNotificationData. The
 * unread count is read from that data and written to it, and showDetail opens
 * SystemNotificationActivity.
 */
package com.evmero.ihp.shell.message.system;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.data.notification.NotificationDataManager;
import com.evmero.ihp.data.notification.SystemNotificationData;
import com.evmero.ihp.shell.message.summary.BaseMessageSummary;

import org.json.JSONObject;

/**
 * Message summary of the system notifications (catalog "system"). Its unread count is kept in the
 * shared SystemNotificationData.
 */
public class SystemNotificationSummary extends BaseMessageSummary {
    public static final String TYPE_SYSTEM = "system";

    public SystemNotificationSummary(String title) {
        super(title, TYPE_SYSTEM);
    }

    private NotificationDataManager getDataManager() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getNotificationDataManager();
    }

    /**
     * This reads the shared data rather than the value parsed here, so a reset to zero made by
     * SystemNotificationActivity shows at once.
     */
    @Override
    public int getUnreadCount() {
        return getDataManager().getSystemNotificationData().getUnreadCount();
    }

    @Override
    public void showDetail(Context context) {
        context.startActivity(new Intent(context, SystemNotificationActivity.class));
    }

    @Override
    public boolean loadFromJson(JSONObject jsonObject) {
        final boolean result = super.loadFromJson(jsonObject);
        SystemNotificationData data = getDataManager().getSystemNotificationData();
        // The manager is what the message page observes, so it carries the change.
        if (result && data.getUnreadCount() != super.getUnreadCount()) {
            // super.getUnreadCount is the parsed value, because this class's own getUnreadCount
            // returns the shared one. With a shared count of 0 and an answer of 2, the data
            // becomes 2 and observers are notified; a second answer of 2 changes nothing.
            data.setUnreadCount(super.getUnreadCount());
            getDataManager().notifyDataChanged();
        }
        return result;
    }
}
