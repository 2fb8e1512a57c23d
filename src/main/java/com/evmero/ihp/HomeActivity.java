/*
 * Main screen that hosts the page group and ties its lifecycle to the activity: it registers
 * itself with the application, attaches the group, picks a page from the intent, starts the photo
 * upload service and then checks startup dialogs. Dialogs are chained so an upgrade prompt, if
 * any, comes first, and the video-resume prompt is checked only after it is dismissed. onStart and
 * onStop pass foreground state to the group, while finish undoes the registration, stops the
 * service and detaches the group.
 */
package com.evmero.ihp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.me.UserDataManager;
import com.evmero.ihp.model.VersionInfo;
import com.evmero.ihp.shell.HomePageGroup;
import com.evmero.ihp.shell.discover.upload.localvideo.ContinueVideoRecordsDialog;
import com.evmero.ihp.shell.discover.upload.localvideo.VideoUploadEngine;
import com.evmero.ihp.shell.discover.upload.service.UploadPhotoService;
import com.evmero.ihp.upgrade.UpgradeDialog;
import com.evmero.ihp.upgrade.VersionUpgrade;

public class HomeActivity extends BaseActivity {
	public static final String ACTION_SHOW_NOTIFICATIONS = "com.evmero.ihp.show_notifications";
	/**
	 * Window, in milliseconds, in which a second back press closes the screen.
	 */
	private static final long BACK_AGAIN_TIME = 1500;

	private HomePageGroup mHomePage;
	/**
	 * Uptime of the last back press that showed the exit hint; it starts at 0.
	 */
	private long mLastBackTIme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IhpApp.getInstance().onMainActivityCreate(this);
		mHomePage = new HomePageGroup(this);
		setContentView(mHomePage.getContentView());
		mHomePage.attach();
		mHomePage.setForeground();

		switchPageByIntent(getIntent());
		startService(new Intent(this, UploadPhotoService.class));
		showDialogsIfNeed();
	}

	private void showDialogsIfNeed() {
		VersionInfo upgradeVersoin = VersionUpgrade.checkUpgradeVersion(this);
		if (upgradeVersoin == null) {
			checkContinueVideoRecordsDialog();
		} else {
			UpgradeDialog upgradeDialog = new UpgradeDialog(this,
					upgradeVersoin);
			upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					checkContinueVideoRecordsDialog();
				}
			});
			upgradeDialog.show();
		}
	}

	private void checkContinueVideoRecordsDialog() {
		UserDataManager dataManager = IhpApp.getInstance().getDataManager()
				.getUserDataManager();
		// All three must hold: the user has a token, the global reminder setting is on, and the
		// upload engine reports that the stored video records need recovery.
		if (dataManager.getUserData().hasToken()
				&& IhpApp.getInstance().getDataManager().getGlobalData()
						.isRemindVideoRecords()
				&& VideoUploadEngine.getInstance().neetRecovery(
						dataManager.getVideoRecordsData().getItems())) {
			new ContinueVideoRecordsDialog(this).show();
		}
	}

	/**
	 * Any action other than the notifications action, including no action at all, opens the
	 * discover page.
	 */
	private void switchPageByIntent(Intent intent) {
		// if need to show the notifications_list
		if (intent.getAction() != null
				&& intent.getAction().equals(
						HomeActivity.ACTION_SHOW_NOTIFICATIONS)) {
			mHomePage.switchToPage("message");
		} else {
			// default open at discover.
			mHomePage.switchToPage("discover");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHomePage.onForeground();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHomePage.onBackground();
	}

	/**
	 * The reused activity picks its page again and repeats the dialog checks, so the prompts can
	 * appear on each new intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		switchPageByIntent(intent);
		showDialogsIfNeed();
	}

	@Override
	public void onBackPressed() {
		long curTime = SystemClock.uptimeMillis();
		// Example: a press at uptime 10000 shows the hint and records 10000; a press at 11000 is
		// 1000 ms later, not above 1500, so the activity exits; a press at 12000 would show the
		// hint again.
		if (curTime - mLastBackTIme > BACK_AGAIN_TIME) {
			ToastUtil.release(R.string.back_again_to_exit);
			mLastBackTIme = curTime;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * finish, rather than onDestroy, clears the app-wide main activity reference and aborts
	 * pending requests; the null check covers a group that was never created.
	 */
	@Override
	public void finish() {
		super.finish();
		IhpApp.getInstance().onMainActivityFinish(this);
		stopService(new Intent(this, UploadPhotoService.class));
		
		if (mHomePage != null) {
			mHomePage.dettach();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this, UploadPhotoService.class));
	}

}
