/*
 * Contract shared by every push handler that the receiver picks by message type.
 */
package com.evmero.ihp.push_service;

import android.content.Context;

import org.json.JSONObject;

public interface JPushHandler {
	/**
	 * 做一些处理。处理成功之后返回true。
	 */
	public boolean handle(Context context, String message, JSONObject extra);

}
