package com.evmero.ihp.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.common.dialog.IhpProgressDialog;

public class BaseActivity extends Activity {

	public interface ActivityResultHandler {
		void onResult(int requestCode, int resultCode, Intent data);
	}

	/** Codes chosen here start above those used elsewhere (2048, the QQ SDK's 10100-10104). */
	private static final int FIRST_REQUEST_CODE = 20000;

	private final SparseArray<ActivityResultHandler> mResultHandlers = new SparseArray<ActivityResultHandler>();
	private int mNextRequestCode = FIRST_REQUEST_CODE;
	private IhpProgressDialog mProgressDialog;

	public void startActivityForResult(Intent intent, ActivityResultHandler handler) {
		int requestCode = mNextRequestCode++;
		mResultHandlers.put(requestCode, handler);
		startActivityForResult(intent, requestCode);
	}

	/** Routes the result of a request started elsewhere (e.g. by an SDK) under requestCode to handler. */
	public void setmActivityResultHandler(int requestCode, ActivityResultHandler handler) {
		mResultHandlers.put(requestCode, handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultHandler handler = mResultHandlers.get(requestCode);
		if (handler != null) {
			// Removed before the call, so a handler may register another request while it runs.
			mResultHandlers.remove(requestCode);
			handler.onResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IhpApp.getInstance().onActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		IhpApp.getInstance().onActivityStop(this);
	}

	/**
	 * Shows a modal progress. With forbidBack, key events go to this activity, so Back acts on it
	 * instead of only closing the progress.
	 */
	public void showProgress(boolean forbidBack) {
		IhpProgressDialog dialog = newProgressDialog();
		if (forbidBack) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
					return dispatchKeyEvent(event);
				}
			});
		}
		dialog.show();
	}

	/** Shows a progress that Back can dismiss; listener runs when it is dismissed. */
	public void showProgress(DialogInterface.OnDismissListener listener) {
		IhpProgressDialog dialog = newProgressDialog();
		dialog.setOnDismissListener(listener);
		dialog.show();
	}

	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private IhpProgressDialog newProgressDialog() {
		if (mProgressDialog != null) {
			// A listener of an earlier progress must not fire for this one.
			mProgressDialog.setOnDismissListener(null);
			dismissProgress();
		}
		mProgressDialog = new IhpProgressDialog(this);
		return mProgressDialog;
	}
}
