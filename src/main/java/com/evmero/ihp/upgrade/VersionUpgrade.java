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
		if (curVersion.compareTo(latestVersion.getVersionName()) >= 0) {
			return null;
		}

		if (isUpgrading(context)) {
			return null;
		}

		return latestVersion;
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
