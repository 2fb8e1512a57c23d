/*
 * Handles an upgrade push: the payload is read as version info and, only if its version name
 * compares greater than the installed app version, is stored as the latest version and announced
 * by a notification that opens the home screen through the splash screen. Equal or older versions
 * return false and show nothing.
 */
package com.evmero.ihp.push_service;

import android.content.Context;
import android.content.Intent;

import com.evmero.ihp.HomeActivity;
import com.evmero.ihp.IhpApp;
import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.common.NotificationHelper;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.data.global.GlobalJsonData;
import com.evmero.ihp.model.VersionInfo;
import com.evmero.ihp.upgrade.VersionUpgrade;

import org.json.JSONObject;

public class UpgradePushHandler implements JPushHandler {

	@Override
	public boolean handle(Context context, String message, JSONObject extra) {
		if (extra == null) {
			return false;
		}

		VersionInfo latestVersion = new VersionInfo();
		latestVersion.loadFromJson(extra);
		if (VersionUpgrade.compareVersion(latestVersion.getVersionName(),
				AndroidUtil.getAppVersion(context)) > 0) {
			// With no application instance the global JSON store is opened from its file path
			// instead.
			GlobalJsonData globalJsonData = IhpApp.getInstance() == null ? new GlobalJsonData(
					AppPath.getGlobalJsonDataPath(context)) : IhpApp
					.getInstance().getDataManager().getGlobalJsonData();
			globalJsonData.setLatestVersion(latestVersion);

			Intent intent = new Intent(context, SplashActivity.class);
			intent.putExtra("start_activity_name", HomeActivity.class.getName());
			NotificationHelper.send(context,
					100, null, message, intent);
			return true;
		} else {
			return false;
		}
	}

}
