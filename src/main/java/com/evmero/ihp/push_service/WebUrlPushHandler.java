/*
 * Turns a web push into a notification whose tap opens the splash screen, which is given the web
 * page screen's class name and the payload's url and page title as extras.
 */
package com.evmero.ihp.push_service;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.common.NotificationHelper;
import com.evmero.ihp.common.WebPageActivity;

import org.json.JSONObject;

public class WebUrlPushHandler implements JPushHandler {
	private static final String KEY_URL = "params";
	private static final String KEY_TITLE = "page_title";

	@Override
	public boolean handle(Context context, String message, JSONObject extra) {
		if (extra == null) {
			return false;
		} else {
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("start_activity_name",
					WebPageActivity.class.getName());
			intent.putExtra("url",
					extra.optString(KEY_URL));
			intent.putExtra("title",
					extra.optString(KEY_TITLE));
			// The page title also becomes the notification title; every other handler passes null
			// in this position.
			NotificationHelper.send(context,
					601,
					extra.optString(KEY_TITLE), message, intent);
			return true;
		}
	}

}
