/*
 * Turns a dynamic-item push into a system notification whose tap opens the splash screen, which is
 * given the dynamic detail screen's class name and the payload's id as the screen to show next.
 */
package com.evmero.ihp.push_service;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.common.NotificationHelper;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;

import org.json.JSONObject;

public class DynamicPushHandler implements JPushHandler {
	private static final String KEY_DYNAMIC_ID = "params";

	@Override
	public boolean handle(Context context, String message, JSONObject extra) {
		// Without a payload there is no id to open, so the push is reported as unhandled.
		if (extra == null) {
			return false;
		} else {
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("start_activity_name",
					DynamicDetailActivity.class.getName());
			intent.putExtra("dynamic_id",
					extra.optString(KEY_DYNAMIC_ID));
			NotificationHelper
					.send(context, 603,
							null, message, intent);
			return true;
		}
	}

}
