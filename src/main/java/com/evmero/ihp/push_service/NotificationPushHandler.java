/*
 * Stores an incoming notification push in the list for its type and tells observers it changed.
 * Only while the app is in the background and the user allows push does it also raise a system
 * notification leading through the splash screen to the notification screen for that type. Data
 * comes from the running application's managers, or is opened directly from the database and
 * settings when no application instance exists.
 */
package com.evmero.ihp.push_service;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.common.NotificationHelper;
import com.evmero.ihp.data.database.IhpDatabaseHelper;
import com.evmero.ihp.data.global.GlobalData;
import com.evmero.ihp.data.notification.NotificationData;
import com.evmero.ihp.model.notification.Notification;
import com.evmero.ihp.shell.message.notification.NotificationActivity;

import org.json.JSONObject;

public class NotificationPushHandler implements JPushHandler {

	@Override
	public boolean handle(Context context, String message, JSONObject extra) {
		if (extra == null) {
			return false;
		}

		Notification notification = new Notification();
		notification.loadFromJson(extra);

		NotificationData notificationData = loadNotificationData(context,
				notification.getType());
		// The item is inserted at position 0; a null result ends the handling without notifying or
		// showing anything, yet still returns true.
		if (notificationData.addDataItem(extra, 0) == null) {
			return true;
		}

		notificationData.notifyDataChanged();

		// In the foreground the refreshed list is enough, so no system notification is raised.
		if (!IhpApp.isForeGround()) {
			sendSystemNotification(context, message, notification);
		}
		return true;
	}

	private void sendSystemNotification(Context context, String message,
			Notification notification) {
		final GlobalData globalData = loadGlobalData(context);
		if (globalData.isReceivePush()) {
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("start_activity_name",
					NotificationActivity.class.getName());
			intent.putExtra("type",
					notification.getType());
			NotificationHelper.send(context,
					9527, null, message, intent);
		}
	}

	private NotificationData loadNotificationData(Context context, String type) {
		IhpApp app = IhpApp.getInstance();
		if (app == null) {
			NotificationData notificationData = new NotificationData(
					new IhpDatabaseHelper(context).getWritableDatabase(), type);
			notificationData.loadCache();
			return notificationData;
		} else {
			return app.getDataManager().getUserDataManager()
					.getNotificationDataManager().getNotificationData(type);
		}
	}

	private GlobalData loadGlobalData(Context context) {
		IhpApp app = IhpApp.getInstance();
		if (app == null) {
			return new GlobalData(context);
		} else {
			return app.getDataManager().getGlobalData();
		}
	}
}
