/*
 * Confirm dialog offering an upgrade to a given VersionInfo. It shows that version's description
 * and cannot be dismissed by touching outside. Both buttons dismiss it and log an analytics event,
 * and only confirm hands the download URL to ApkDownloader.
 */
package com.evmero.ihp.upgrade;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.ConfirmDialog;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.model.VersionInfo;
import com.umeng.analytics.MobclickAgent;

public class UpgradeDialog extends ConfirmDialog {

	private VersionInfo mLatestVersion;

	public UpgradeDialog(Context context, VersionInfo latestVersion) {
		super(context);
		this.mLatestVersion = latestVersion;
		// init runs after the field is set because it reads mLatestVersion to fill the description
		// text.
		init();
	}

	private void init() {
		setView(R.layout.upgrade_dialog);
		setCanceledOnTouchOutside(false);
		setCancelBtn(R.string.version_upgrade_ignore, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpgradeDialog.this.dismiss();
				MobclickAgent.onEvent(getContext(), "nexttime_on_update_dialogue");
			}
		});
		setConfirmBtn(R.string.version_upgrade_confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadApk();
				UpgradeDialog.this.dismiss();
				MobclickAgent.onEvent(getContext(), "update_on_update_dialogue");
			}
		});

		TextView versionDesc = (TextView) findViewById(R.id.version_upgrade_desc);
		versionDesc.setText(mLatestVersion.getVersionDesc());
	}

	private void downloadApk() {
        String downloadUrl = mLatestVersion.getDownloadUrl();
        if (downloadUrl != null && downloadUrl.length() > 0) {
        	// The placeholder "cn_default" in the URL is swapped for this build's channel, so
        	// ".../app_cn_default.apk" becomes ".../app_abc.apk" for channel "abc".
        	downloadUrl = downloadUrl.replace("cn_default", AndroidUtil.getChannel(getContext()));
            // ApkDownloader takes an Application, so the application context is used instead of
            // the dialog's own context.
            Application    app         = (Application) getContext().getApplicationContext();
            ApkDownloader  downloader  = new ApkDownloader(app);
            downloader.downloadApk(mLatestVersion.getVersionName(), downloadUrl);
        }
	}
}
