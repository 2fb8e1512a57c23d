/*
 * Lets the user bind a phone number with an SMS code inside a confirm dialog. Text watchers on the
 * phone and code fields turn the send and confirm buttons on or off. Sending a code starts a 60
 * second wait, stored in a static field, during which a repeating runnable counts down on the send
 * button. Confirming runs a BindPhoneTask. Dismissing aborts both tasks.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.dialog.ConfirmDialog;
import com.evmero.ihp.common.util.RegexUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.shell.common.SendVerifyCodeTask;
import com.evmero.ihp.shell.me.login.LoginActivity;

public class BindPhoneDialog extends ConfirmDialog {
	private static final long VERIFY_CODE_INTERVAL = 60 * 1000;
	private static final long VERIFY_CODE_UPDATE_INTERVAL = 1000;
	/**
	 * Time in milliseconds when a new code may be sent. Because it is static, it is shared by
	 * every instance, so a dialog reopened within the minute resumes the countdown in show().
	 */
	private static long sNextVerifyCodeTime = 0;
	private TextView mSendVerifyBtn;
	private EditText mPhoneNumEdit;
	private EditText mVeiryEdit;
	private IhpRequestTask mSendVerifyCodeTask;
	private IhpRequestTask mBindTask;

	public BindPhoneDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setView(R.layout.bind_phone_dialog);
		mPhoneNumEdit = (EditText) findViewById(R.id.bind_phone_edit);
		mPhoneNumEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateVerifyBtnState();
				updateBindBtnState();
			}
		});
		mVeiryEdit = (EditText) findViewById(R.id.bind_phone_verify_edit);
		mVeiryEdit.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				updateBindBtnState();
			}
		});
		mSendVerifyBtn = (TextView) findViewById(R.id.bind_phone_verify_send);
		mSendVerifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVerifyMessage();
			}
		});

		setConfirmBtn(R.string.confirm, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bind();
			}
		});
		// Confirm starts disabled until both fields pass validation in updateBindBtnState.
		setConfirmBtnEnabled(false);
		setCancelBtn(R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Restarts the countdown if a code was sent from an earlier dialog less than a minute ago.
		if (getVerifyCodeWaitingSec() > 0) {
			startVerifyBtnInterval();
		}
	}

	private void updateBindBtnState() {
		boolean enabled = RegexUtil.isValidMobileNumber(mPhoneNumEdit.getText()
				.toString())
				&& RegexUtil.isValidVerifyCode(mVeiryEdit.getText().toString());

		setConfirmBtnEnabled(enabled);
	}

	private void updateVerifyBtnState() {
		long seconds = getVerifyCodeWaitingSec();
		if (seconds > 0) {
			mSendVerifyBtn.setText(getContext().getResources().getString(
					R.string.send_verify_message_time, seconds));
		} else {
			mSendVerifyBtn.setText(R.string.send_verify_message);
		}
		// Enabled only when no wait remains and the phone number is valid.
		boolean enabled = seconds > 0
				|| !RegexUtil.isValidMobileNumber(mPhoneNumEdit.getText()
						.toString()) ? false : true;
		mSendVerifyBtn.setEnabled(enabled);
	}

	/**
	 * Integer division drops the fraction: 59,500 ms left gives 59, and 800 ms left gives 0, which
	 * ends the wait up to a second early. Once the time has passed, the result is zero or
	 * negative.
	 */
	private int getVerifyCodeWaitingSec() {
		long waitingTime = sNextVerifyCodeTime - System.currentTimeMillis();
		return (int) (waitingTime / 1000);
	}

	private void sendVerifyMessage() {
		String phoneNum = mPhoneNumEdit.getText().toString();
		if (!RegexUtil.isValidMobileNumber(phoneNum)) {
			ToastUtil.debug("手机号格式不对");
			return;
		}
		sendVerifyMessageRequest(phoneNum);
		// The wait starts as soon as the request is sent, whatever the server later answers.
		sNextVerifyCodeTime = System.currentTimeMillis()
				+ VERIFY_CODE_INTERVAL;
		startVerifyBtnInterval();
	}

	private void sendVerifyMessageRequest(String phoneNum) {
		if (mSendVerifyCodeTask != null) {
			mSendVerifyCodeTask.abort();
		}
		mSendVerifyCodeTask = new SendVerifyCodeTask(phoneNum, "bindMobile");
		mSendVerifyCodeTask.execute();
	}

	/**
	 * Updates the button at once, then every second while the dialog is showing and time remains.
	 * The last pass, with zero seconds left, restores the plain send text and re-enables the
	 * button. Hiding the dialog stops the loop.
	 */
	private void startVerifyBtnInterval() {
		mSendVerifyBtn.post(new Runnable() {

			@Override
			public void run() {
				if (isShowing()) {
					updateVerifyBtnState();
					if (getVerifyCodeWaitingSec() > 0) {
						mSendVerifyBtn.postDelayed(this,
								VERIFY_CODE_UPDATE_INTERVAL);
					}
				}
			}
		});
	}

	private void bind() {
		if (mBindTask != null) {
			mBindTask.abort();
		}
		mBindTask = new BindPhoneTask(mPhoneNumEdit.getText().toString(),
				mVeiryEdit.getText().toString()) {

			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				showProgress(true);
			}

			@Override
			protected void onLoginRequired() {
				getContext().startActivity(
						new Intent(getContext(), LoginActivity.class));
				dismiss();
			}

			@Override
			public void onRequestSuccess(IhpRequest request,
					SuccessResponse response) {
				// The base success handler stores the bound number in the user data before the
				// toast and dismiss.
				super.onRequestSuccess(request, response);
				ToastUtil.release(R.string.modify_success);
				dismiss();
			}

			@Override
			public void onRequestFail(IhpRequest request, FailedResponse response) {
				// The dialog stays open with its input so the user can try again.
				ToastUtil.release(R.string.modify_failed);
				dismissProgress();
			}
		};
		mBindTask.execute();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (mSendVerifyCodeTask != null) {
			mSendVerifyCodeTask.abort();
		}
		if (mBindTask != null) {
			mBindTask.abort();
		}
	}

}
