/*
 * Floating dialog built from the confirm_dialog layout. Callers inflate their content into its
 * container and turn on a cancel button, a confirm button or both; each button becomes visible
 * only when set. show hides the divider between the buttons unless both are visible. A lazily
 * created progress dialog can be shown over this one and is dismissed along with it.
 */
package com.evmero.ihp.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.ihp.R;

public class ConfirmDialog extends FloatDialog {
	private TextView mCancelBtn;
	private TextView mConfirmBtn;
	private ViewGroup mContentContainer;
	private IhpProgressDialog mProgressDialog;
	
	public ConfirmDialog(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setContentView(R.layout.confirm_dialog);
		mCancelBtn = (TextView) findViewById(R.id.confirm_dialog_cancel);
		mConfirmBtn = (TextView) findViewById(R.id.confirm_dialog_confirm);
		mContentContainer = (ViewGroup) findViewById(R.id.confirm_dialog_content_container);
	}
	
	public void setView(int layoutId) {
		LayoutInflater.from(getContext()).inflate(layoutId, mContentContainer, true);
	}
	
	public void setCancelBtn(int stringId, View.OnClickListener clickListener) {
		mCancelBtn.setText(stringId);
		mCancelBtn.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(clickListener);
	}
	
	public void setConfirmBtn(int stringId, View.OnClickListener clickListener) {
		mConfirmBtn.setText(stringId);
		mConfirmBtn.setVisibility(View.VISIBLE);
		mConfirmBtn.setOnClickListener(clickListener);
	}
	
	public void setConfirmBtnEnabled(boolean enabled) {
		mConfirmBtn.setEnabled(enabled);
	}
	
	public void showProgress(boolean forbidBack) {
		if (mProgressDialog == null) {
			// Created once and reused. forbidBack takes effect only on the first call, since later
			// calls skip this block.
			mProgressDialog = new IhpProgressDialog(getRawContext());
			if (forbidBack) {
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Key events on the progress dialog are handed to this dialog, and count
						// as handled whenever its dispatch returns true.
						return dispatchKeyEvent(event);
					}
				});
			}
		}
		mProgressDialog.show();
	}
	
	public void dismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void show() {
		// Checked only at show time, so buttons set after show leave the divider as it was until
		// the next show.
		findViewById(R.id.dialog_btns_divider).setVisibility(
				(mCancelBtn.getVisibility() == View.VISIBLE && mConfirmBtn.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
		
		super.show();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
}
