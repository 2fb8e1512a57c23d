/*
 * Static helpers that read device, build and network facts and drive the vibrator. Each takes a
 * Context where one may be needed, and getAppVersion and getChannel ignore it.
 */
package com.evmero.ihp.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import com.evmero.ihp.BuildConfig;

import java.util.UUID;

public class AndroidUtil {

	/** A random id made on first use and kept in the app's preferences, so it is stable across launches. */
	public static String getDevideId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is stored before it is returned.
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static String getAppVersion(Context context) {
		// The version is taken from the build, so the context goes unused.
		return BuildConfig.VERSION_NAME;
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/** {width, height} in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] {dm.widthPixels, dm.heightPixels};
	}

	/** "wifi", "mobile", "other", or "none" when offline. */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than wifi and mobile reports other.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
				: info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
	}

	/** The distribution channel is the build flavor. */
	public static String getChannel(Context context) {
		return BuildConfig.FLAVOR;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static void vibrate(Context context, long[] pattern) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// A repeat index of -1 plays the pattern once.
			vibrator.vibrate(pattern, -1);
		}
	}
}
