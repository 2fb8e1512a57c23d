/*
 * Forwards a chat push payload to the application's chat manager; a missing payload returns false
 * as unhandled.
 */
package com.evmero.ihp.push_service;

import android.content.Context;

import com.evmero.ihp.IhpApp;

import org.json.JSONObject;

public class ChatMessagePushHandler implements JPushHandler {
	@Override
	public boolean handle(Context context, String message, JSONObject extra) {
		if (extra == null) {
			return false;
		} else {
			IhpApp.getInstance().getChatManager()
					.dispatchMessageReceived(extra);
			return true;
		}
	}

}
