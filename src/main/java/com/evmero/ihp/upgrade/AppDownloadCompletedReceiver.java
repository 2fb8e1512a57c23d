/*
 * Reacts to the system download-complete broadcast. It accepts only the download whose id matches
 * the one stored in global data, then looks that download up. If it finished successfully with a
 * file name ending in "apk", it opens the package installer on that file; otherwise it shows a
 * debug toast.
 */
package com.evmero.ihp.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.global.GlobalData;

import java.io.File;

public class AppDownloadCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		long downloadId = checkDownloadId(intent);
		if (downloadId > 0) {
			Uri apkUri = resolveApkUri(context, downloadId);
			if (apkUri == null) {
				ToastUtil.debug("下载apk失败");
			} else {
				install(context, apkUri);
			}
		}
	}

	/**
	 * Returns the download id only when a stored id exists, the action is download-complete and
	 * the broadcast id equals the stored id; every other case yields 0, which onReceive treats as
	 * not ours.
	 */
	private long checkDownloadId(Intent intent) {
		GlobalData globalData = IhpApp.getInstance().getDataManager().getGlobalData();
		long apkDownloadId = globalData
				.getLatestVersionDownloadId();
		if (apkDownloadId <= 0) {
			return 0;
		}

		String intentAction = intent.getAction();
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intentAction)) {
			return 0;
		}

		// A broadcast without this extra gives 0, which can never equal a positive stored id.
		long downloadId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		if (downloadId == apkDownloadId) {
			return downloadId;
		}

		return 0;
	}

	private Uri resolveApkUri(Context appContext, long downloadId) {
		DownloadManager downloadManager = (DownloadManager) appContext
				.getSystemService(Context.DOWNLOAD_SERVICE);

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		// The cursor is closed in finally on every path, including each early null return.
		try {
			if (!c.moveToFirst()) {
				return null;
			}

			int statusColIdx = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = c.getInt(statusColIdx);
			if (DownloadManager.STATUS_SUCCESSFUL != status) {
				return null;
			}

			int localFileNameColIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
			String localFileName = c.getString(localFileNameColIdx);
			if (!localFileName.endsWith("apk")) {
				return null;
			}

			return Uri.fromFile(new File(localFileName));
		} finally {
			c.close();
		}
	}

	private void install(Context appContext, Uri apkUri) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// The receiver's context is not an activity, so starting an activity from it needs a new
		// task.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		appContext.startActivity(installIntent);
	}

}
