/*
 * Shows a notification that simply opens the splash screen; the payload is ignored, so this
 * succeeds even when extra is null.
 */
package com.evmero.ihp.push_service;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.common.NotificationHelper;

import org.json.JSONObject;

public class HomePushHandler implements JPushHandler {

	@Override
	public boolean handle(Context context, String message, JSONObject extra) {
		Intent intent = new Intent(context, SplashActivity.class);
		NotificationHelper.send(context, 1,
				null, message, intent);
		return true;
	}

}
