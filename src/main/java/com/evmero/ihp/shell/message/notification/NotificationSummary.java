/*
 * Message-list entry for one notification type, bound to the same NotificationData object that
 * NotificationActivity uses for that type. It reports the unread count from that shared data.
 * Tapping it opens NotificationActivity with the type as the extra and logs an analytics event.
 * Loading summary JSON copies a changed unread count into the shared data.
 */
package com.evmero.ihp.shell.message.notification;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.data.notification.NotificationData;
import com.evmero.ihp.shell.message.summary.BaseMessageSummary;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class NotificationSummary extends BaseMessageSummary {

    /**
     * Looked up once, by type, in the constructor.
     */
    private NotificationData mNotificationData;

    public NotificationSummary(String title, String type) {
        super(title, type);
        mNotificationData = IhpApp.getInstance().getDataManager()
                .getUserDataManager().getNotificationDataManager().getNotificationData(type);
    }

    @Override
    public int getUnreadCount() {
        // Reads the shared count rather than the value parsed by the base class, so reads or
        // deletes made in NotificationActivity show here at once.
        return mNotificationData.getUnreadCount();
    }

    @Override
    public void showDetail(Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.putExtra(NotificationActivity.INTENT_EXTRA_TYPE, mType);
        context.startActivity(intent);

        staticsEvent(context);
    }

    /**
     * Logs one click event per known type. Any other type logs nothing.
     */
    private void staticsEvent(Context context) {
        switch (mType){
            case "like":
                MobclickAgent.onEvent(context, "click_like_on_message");
                break;

            case "thread_follow":
                MobclickAgent.onEvent(context, "click_up_on_message");
                break;

            case "comment":
                MobclickAgent.onEvent(context, "click_comment_on_message");
                break;

            case "follow":
                MobclickAgent.onEvent(context, "click_follow_on_message");
                break;
        }
    }

    @Override
    public boolean loadFromJson(JSONObject jsonObject) {
        final boolean result = super.loadFromJson(jsonObject);
        // super.getUnreadCount() reads the parsed value, bypassing this override. The shared count
        // is updated only after a successful parse with a different value. For example, shared 2
        // and parsed 5 set the count to 5 and notify, while equal values notify nothing.
        if (result && mNotificationData.getUnreadCount() != super.getUnreadCount()){
            // the notification's unread count is changed
            mNotificationData.setUnreadCount(super.getUnreadCount());
            mNotificationData.notifyDataChanged();
        }
        return result;
    }
}
