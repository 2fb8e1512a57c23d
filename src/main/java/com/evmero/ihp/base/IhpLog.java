/*
 * Thin wrappers over android.util.Log that use the tag ihp when none is given and turn a null
 * message into the text null before logging.
 */
package com.evmero.ihp.base;

import android.util.Log;

public class IhpLog {
	private static final String TAG = "ihp";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
