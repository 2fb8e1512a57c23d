/*
 * Reacts to a push reporting a finished video task: the payload's task id is looked up among the
 * current user's video records, the matching record is removed and observers notified, then a
 * notification leads to the discover detail screen for the payload's published id. Unknown task
 * ids return false without any notification. Notification ids come from a counter kept in this
 * handler instance.
 */
package com.evmero.ihp.push_service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.common.NotificationHelper;
import com.evmero.ihp.data.database.IhpDatabaseHelper;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.data.me.VideoRecordsData;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;

import org.json.JSONObject;

public class VideoTranscodePushHandler implements JPushHandler {
	private static final String KEY_TASK_ID = "task_id";
	private static final String KEY_AERIAL_ID = "pub_id";

	/**
	 * Last id handed out; it starts below the range so the first call returns 501.
	 */
	private int mNotificationId = 500;

	@Override
	public boolean handle(Context context, String message, JSONObject extra) {
		if (extra == null) {
			return false;
		}

		UserData userData = loadUserData(context);
		String taskId = extra.optString(KEY_TASK_ID);
		final VideoRecordsData videoRecordsData = loadVideoRecordsData(context,
				userData.getUserId());

		VideoRecord videoRecord = videoRecordsData
				.findItemByPrimaryValue(taskId);
		// No matching record means nothing is removed or shown and the push counts as unhandled.
		if (videoRecord == null) {
			return false;
		}

		videoRecordsData.removeItem(videoRecord);
		videoRecordsData.notifyDataChanged();
		sendSystemNotification(context, message, extra.optString(KEY_AERIAL_ID));
		return true;
	}

	private void sendSystemNotification(Context context, String message,
			String aerialId) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("start_activity_name",
				DiscoverDetailActivity.class.getName());
		intent.putExtra("aerial_id", aerialId);

		NotificationHelper.send(context, createNotificationId(), null, message,
				intent);
	}

	// Notification ids cycle through 501..600 so several uploads can be shown at once.
	private int createNotificationId() {
		// Increment first, then wrap: at 600 the next call gets 601, which resets and returns 500;
		// the call after that returns 501.
		mNotificationId++;
		if (mNotificationId > 600) {
			mNotificationId = 500;
		}
		return mNotificationId;
	}

	private UserData loadUserData(Context context) {
		IhpApp app = IhpApp.getInstance();
		if (app == null) {
			UserData userData = new UserData(AppPath.getUserDataPath(context));
			userData.loadCache();
			return userData;
		} else {
			return app.getDataManager().getUserDataManager().getUserData();
		}
	}

	private VideoRecordsData loadVideoRecordsData(Context context,
			String userId) {
		IhpApp app = IhpApp.getInstance();
		if (app == null) {
			SQLiteDatabase db = new IhpDatabaseHelper(context)
					.getWritableDatabase();
			// The fallback table is named per user, e.g. user 7 reads video_records_7.
			return new VideoRecordsData(new JsonSqliteTable("video_records_"
					+ userId, db));
		} else {
			return app.getDataManager().getUserDataManager()
					.getVideoRecordsData();
		}
	}
}
