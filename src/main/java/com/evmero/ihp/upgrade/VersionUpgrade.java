/*
 * Decides whether to offer an upgrade. The stored latest version is returned only when it is newer
 * than the installed version and no upgrade download is running; otherwise the result is null.
 * compareVersion compares the two version names, and isUpgrading asks the download manager about
 * the recorded download id.
 */
package com.evmero.ihp.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.data.global.GlobalData;
import com.evmero.ihp.model.VersionInfo;

public class VersionUpgrade {

	public static VersionInfo checkUpgradeVersion(Context context) {
		VersionInfo latestVersion = IhpApp.getInstance().getDataManager()
				.getGlobalJsonData().getLatestVersion();
		String curVersion = AndroidUtil.getAppVersion(context);
		if (compareVersion(curVersion, latestVersion.getVersionName()) >= 0) {
			return null;
		}

		if (isUpgrading(context)) {
			return null;
		}

		return latestVersion;
	}

	/**
	 * Compares dot-separated versions part by part as numbers, so "1.10" is newer than "1.9". A
	 * missing or non-numeric part counts as 0. Negative, zero or positive, as compareTo.
	 */
	public static int compareVersion(String version, String other) {
		String[] parts = version.split("\\.");
		String[] otherParts = other.split("\\.");
		// Loops over the longer part count: "2.0" against "2" compares 2 with 2, then 0 with a
		// missing part (also 0), and returns 0.
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			int diff = versionPart(parts, i) - versionPart(otherParts, i);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int index) {
		// Allowing at most nine digits keeps parseInt below Integer.MAX_VALUE, so neither parsing
		// nor the subtraction in compareVersion can overflow; a part such as "3-beta" yields 0.
		return index < parts.length && parts[index].matches("\\d{1,9}") ? Integer.parseInt(parts[index]) : 0;
	}

	private static boolean isUpgrading(Context context) {
		GlobalData globalData = IhpApp.getInstance().getDataManager().getGlobalData();
		long apkDownloadId = globalData.getLatestVersionDownloadId();
		if (apkDownloadId <= 0) {
			return false;
		}

		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(apkDownloadId);

		Cursor cur = manager.query(query);
		try {
			if (!cur.moveToFirst()) {
				return false;
			}

			int statusIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // Pending, paused or finished downloads count as not upgrading, so checkUpgradeVersion
            // may offer the upgrade again.
            if (DownloadManager.STATUS_RUNNING != cur
                    .getInt(statusIndex)) {
                return false;
            }

			return true;
		} finally {
			cur.close();
		}
	}

}
