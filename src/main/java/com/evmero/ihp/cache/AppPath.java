/*
 * Builds fixed paths under the app's files and cache folders. The JSON file getters only compose a
 * path and create nothing. The folder getters go through dir, which creates the folder before
 * returning it.
 */
package com.evmero.ihp.cache;

import android.content.Context;

import java.io.File;

/** Paths in app-private storage; every folder returned here exists. */
public class AppPath {

	public static String getConfigDataPath(Context context) {
		return new File(context.getFilesDir(), "config.json").getPath();
	}

	public static String getGlobalJsonDataPath(Context context) {
		return new File(context.getFilesDir(), "global.json").getPath();
	}

	public static String getUserDataPath(Context context) {
		return new File(context.getFilesDir(), "user.json").getPath();
	}

	public static String getSplashImageFold(Context context) {
		return dir(context.getFilesDir(), "splash").getPath();
	}

	/**
	 * This folder is under the cache folder, which the system may clear; getImageCacheReverseDir
	 * uses the files folder instead.
	 */
	public static File getImageCacheDir(Context context) {
		return dir(context.getCacheDir(), "images");
	}

	public static File getImageCacheReverseDir(Context context) {
		return dir(context.getFilesDir(), "images_reserve");
	}

	public static String getDataCacheDirPath(Context context) {
		return dir(context.getCacheDir(), "data").getPath();
	}

	public static String getVideoUploadRecordFold(Context context) {
		return dir(context.getFilesDir(), "video_upload_records").getPath();
	}

	/**
	 * mkdirs returns false when the folder already exists, so its result is ignored and the folder
	 * is returned either way.
	 */
	private static File dir(File parent, String name) {
		File dir = new File(parent, name);
		dir.mkdirs();
		return dir;
	}
}
