/*
 * Turns an aerial push into a system notification whose tap opens the splash screen, which is
 * given the discover detail screen's class name and the payload's id as the screen to show next.
 */
package com.evmero.ihp.push_service;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.common.NotificationHelper;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;

import org.json.JSONObject;

public class AerialPushHandler implements JPushHandler {
	private static final String KEY_AERIAL_ID = "params";

	@Override
	public boolean handle(Context context, String message, JSONObject extra) {
		// Without a payload there is no id to pass on, so the push is reported as unhandled.
		if (extra == null) {
			return false;
		} else {
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("start_activity_name",
					DiscoverDetailActivity.class.getName());
			// optString yields an empty string when the key is absent, so the extra is never null.
			intent.putExtra("aerial_id",
					extra.optString(KEY_AERIAL_ID));
			NotificationHelper.send(context,
					602, null, message, intent);
			return true;
		}
	}

}
