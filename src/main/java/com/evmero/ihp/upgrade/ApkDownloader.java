/*
 * Starts a system download of a new APK that appears in the downloads list and as a visible
 * notification, then stores its download id in shared global data so the completion receiver and
 * the upgrade check can recognise it later.
 */
package com.evmero.ihp.upgrade;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.data.global.GlobalData;

public class ApkDownloader {

	private Application mAppContext;

	public ApkDownloader(Application appContext) {
		this.mAppContext = appContext;
	}

	public void downloadApk(String version, String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setVisibleInDownloadsUi(true);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setDescription("正在下载爱航拍新版本：" + version);
		request.setTitle("爱航拍更新中");

		DownloadManager download = (DownloadManager) mAppContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		GlobalData state = IhpApp.getInstance().getDataManager().getGlobalData();
		// The previously recorded download is removed before enqueuing, so only one upgrade
		// download is tracked at a time.
		download.remove(state.getLatestVersionDownloadId());
		long latestVersionDownloadId = download.enqueue(request);

		state.setLatestVersionDownloadId(latestVersionDownloadId);
	}
}
