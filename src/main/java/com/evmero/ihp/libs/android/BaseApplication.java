/*
 * Keeps the running Application in a static field set in onCreate; getApplication returns null
 * before that.
 */
package com.evmero.ihp.libs.android;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
	private static BaseApplication sApplication;

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
	}

	public static Context getApplication() {
		return sApplication;
	}
}
