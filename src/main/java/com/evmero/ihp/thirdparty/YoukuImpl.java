/*
 * Starts Youku login and the upload flow. uploadVideo opens the video-picker dialog at once when
 * the helper reports a logged-in session; otherwise it logs in first and opens the dialog only on
 * success. A failed login does nothing.
 */
package com.evmero.ihp.thirdparty;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.libs.third.LoginListener;
import com.evmero.ihp.libs.third.UserInfo;
import com.evmero.ihp.libs.third.youku.YoukuHelper;

public class YoukuImpl {

	private ProgressDialog mProgressDialog;
	private YoukuHelper mYoukuHelper;
	private BaseActivity mActivity;
	private Handler mHandler;

	public YoukuImpl(BaseActivity activity) {
		mActivity = activity;
		mYoukuHelper = new YoukuHelper(activity);
		// The handler is bound to the main looper whatever thread builds this object, so anything
		// it posts runs on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
	}
	
	public void login(LoginListener listener){
		mYoukuHelper.login(listener);
	}

	public void uploadVideo(final Runnable uploadSuccessListener) {
		if (mYoukuHelper.isLogined()) {
			showUploadDialog(uploadSuccessListener);
		} else {
			mYoukuHelper.login(new LoginListener() {

				@Override
				public void success(UserInfo userInfo) {
					// Login may complete off the UI thread; show the dialog on the main looper
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showUploadDialog(uploadSuccessListener);
						}
					});
				}

				@Override
				public void failed() {
				}
			});
		}
	}

	/**
	 * Each call creates a fresh dialog. The caller's runnable is handed to it and runs only after
	 * an upload succeeds.
	 */
	private void showUploadDialog(Runnable uploadSuccessListener) {
		YoukuUploadDialog uploadDialog = new YoukuUploadDialog(mActivity,
				mYoukuHelper);
		uploadDialog.setUploadSuccessListener(uploadSuccessListener);
		uploadDialog.show();
	}
	
	private void showProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.show();
		}
	}
	
	private void cancelProgressDialog(){
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}
}
