/*
 * Stores app-wide settings in the private SharedPreferences file named global, with one getter and
 * one setter for each key. Each setter commits and ignores the result. Each getter returns a
 * default when its key is absent.
 */
package com.evmero.ihp.data.global;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalData {
	private static final String DATA_NAME = "global";
	private static final String KEY_YOUKU_TOKEN = "youku_token";
	private static final String KEY_FIX_CAMERA_URI = "fix_camera_uri";
	private static final String KEY_LATEST_VERSION_DOWNLOAD_ID = "latest_version_download_id";
	private static final String KEY_RECEIVE_PUSH = "receive_push";
	private static final String KEY_REMIND_VIDEO_RECORDS = "remind_video_records";
	private static final String KEY_REMIND_DELETE_VIDEO_RECORD = "remind_delete_video_record";
	private static final String KEY_REMIND_USER_SETTING = "remind_user_setting";

	private SharedPreferences mSharedPreferences;
	public GlobalData(Context context) {
		// MODE_PRIVATE keeps the file to this app, and every instance that opens the same name
		// shares one file.
		mSharedPreferences = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE);
	}
	
	public String getYoukuToken() {
		// Returns an empty string when no token has been saved.
		return mSharedPreferences.getString(KEY_YOUKU_TOKEN, "");
	}
	
	public void setYoukuToken(String token) {
		// commit writes to disk on the calling thread before it returns, unlike apply.
		mSharedPreferences.edit().putString(KEY_YOUKU_TOKEN, token).commit();
	}
	
	public boolean isFixCameraUri() {
		// Defaults to false until it is set.
		return mSharedPreferences.getBoolean(KEY_FIX_CAMERA_URI, false);
	}
	
	public void setFixCameraUri(boolean fix) {
		mSharedPreferences.edit().putBoolean(KEY_FIX_CAMERA_URI, fix).commit();
	}
	
	public long getLatestVersionDownloadId() {
		// Returns zero when no id has been saved.
		return mSharedPreferences.getLong(KEY_LATEST_VERSION_DOWNLOAD_ID, 0);
	}
	
	public void setLatestVersionDownloadId(long id) {
		mSharedPreferences.edit().putLong(KEY_LATEST_VERSION_DOWNLOAD_ID, id).commit();
	}
	
	public boolean isReceivePush() {
		// The push flag and each remind flag default to true, so they stay on until a setter
		// stores false.
		return mSharedPreferences.getBoolean(KEY_RECEIVE_PUSH, true);
	}
	
	public void setReceivePush(boolean receive) {
		mSharedPreferences.edit().putBoolean(KEY_RECEIVE_PUSH, receive).commit();
	}
	
	public void setRemindVideoRecords(boolean remind) {
		mSharedPreferences.edit().putBoolean(KEY_REMIND_VIDEO_RECORDS, remind).commit();
	}
	
	public boolean isRemindVideoRecords() {
		return mSharedPreferences.getBoolean(KEY_REMIND_VIDEO_RECORDS, true);
	}
	
	public void setRemindDeleteVideoRecord(boolean remind) {
		mSharedPreferences.edit().putBoolean(KEY_REMIND_DELETE_VIDEO_RECORD, remind).commit();
	}
	
	public boolean isRemindDeleteVideoRecord() {
		return mSharedPreferences.getBoolean(KEY_REMIND_DELETE_VIDEO_RECORD, true);
	}
	
	public void setRemindUserSetting(boolean remind) {
		mSharedPreferences.edit().putBoolean(KEY_REMIND_USER_SETTING, remind).commit();
	}
	
	public boolean isRemindUserSetting() {
		return mSharedPreferences.getBoolean(KEY_REMIND_USER_SETTING, true);
	}
}
