/*
 * Receives push SDK broadcasts: a registration broadcast starts an upload of the device's
 * registration id, and a custom message broadcast has its extra parsed as JSON. A parsed payload
 * must first pass a recipient check against the signed-in user; its msg_type then picks a handler
 * from a lazily built map, and that handler is given the message text and the nested message
 * object. Other actions, unparsable extras and unknown types are dropped without further action.
 */
package com.evmero.ihp.push_service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.data.me.UserData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = JPushReceiver.class.getSimpleName();

	/**
	 * Recipient value meaning the push is addressed to everyone.
	 */
	private static final String RECEIVER_ALL = "-1";

	/**
	 * 消息类型
	 */
	private static final String KEY_MSG_TYPE = "msg_type";

	/**
	 * 消息接收者
	 */
	private static final String KEY_RECEIVER = "object_user_id";

	/**
	 * 消息体
	 */
	private static final String KEY_MSG = "message";

	/**
	 * Maps msg_type values to handlers; filled on the first message, then reused by this receiver
	 * instance.
	 */
	private HashMap<String, JPushHandler> mHandlers;

	private void initHandlers(Context context) {
		if (mHandlers == null) {
			mHandlers = new HashMap<String, JPushHandler>();
			mHandlers.put("my_msg", new NotificationPushHandler());
			mHandlers.put("v_upload", new VideoTranscodePushHandler());
			mHandlers.put("p_detail", new AerialPushHandler());
			mHandlers.put("t_detail", new DynamicPushHandler());
			mHandlers.put("web", new WebUrlPushHandler());
			mHandlers.put("homepage", new HomePushHandler());
			mHandlers.put("upgrade_tips", new UpgradePushHandler());
			mHandlers.put("im_msg", new ChatMessagePushHandler());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "registertation");
			new JPushSignTask().execute();
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			onReceiveMessage(context, message, extra);
		}
	}

	private void onReceiveMessage(Context context, String message, String extra) {
		IhpLog.d(TAG, "receive message:" + message + "\nextra:" + extra);

		JSONObject jsonExtra = null;
		if (extra != null) {
			try {
				jsonExtra = new JSONObject(extra);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (jsonExtra != null) {
			// Pushes meant for another user stop here, before any handler is built or looked up.
			boolean isHandled = interceptPush(context, jsonExtra);
			if (isHandled) {
				return;
			}

			initHandlers(context);

			String msgType = jsonExtra.optString(KEY_MSG_TYPE);
			JPushHandler jpushHandler = mHandlers.get(msgType);
			if (jpushHandler != null) {
			    jpushHandler.handle(context, message,
						jsonExtra.optJSONObject(KEY_MSG));
			}
		}

	}

	private boolean interceptPush(Context context, JSONObject data) {
		String userId = data.optString(KEY_RECEIVER);
		// An empty id, which optString also returns when the key is missing, or -1 means everyone,
		// so the push goes through.
		if (userId == null || userId.isEmpty() || userId.equals(RECEIVER_ALL)) {
			return false;
		}

		UserData userData = loadUserData(context);
		// A targeted push passes only with a signed-in user (has a token) whose id matches; e.g.
		// receiver 42 with user 42 passes, with no login it is blocked.
		if (userData.hasToken() && userId.equals(userData.getUserId())) {
			return false;
		}

		return true;
	}

	/**
	 * With no application instance, user data is read from its cache file instead of the shared
	 * manager.
	 */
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

}
