/*
 * Screen that either registers a new account or resets a password, chosen by the launching
 * intent's action. One text watcher re-checks the mobile, password and verify-code fields on every
 * edit and enables the send-code and submit buttons accordingly; after a send, the send-code
 * button counts down before it can be used again. Submitting hashes the password with MD5 and runs
 * a register or reset request; on success the same mobile and hashed password are used to log in,
 * and a failure at either step hides the progress dialog and reports an error. Each request task
 * is held in a field, so a repeat aborts the previous one and finish() aborts all of them.
 */
package com.evmero.ihp.shell.me.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.dialog.IhpProgressDialog;
import com.evmero.ihp.common.util.RegexUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.libs.utils.MD5Util;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.ResultCode;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.shell.common.SendVerifyCodeTask;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

	public static final String ACTION_REGIST = "regist";
	public static final String ACTION_RESET_PASSWORD = "reset";

	/**
	 * Seconds the send-code button stays disabled after a send; the countdown runnable ticks once
	 * per second starting from this value.
	 */
	private static final int SEND_VERIFY_SECOND = 60;

	/**
	 * Server result code that onRegistFail treats as a wrong verification code.
	 */
	private static final int CODE_INVALID_VERIFY_CODE = 9;

	private View mBackBtn;
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private EditText mVerifyCodeEdit;
	private TextView mErrorTip; 
	private Button mSendIdentifyMessageBtn;
	private Button mRegistBtn;

	/**
	 * True when launched with ACTION_RESET_PASSWORD; it switches the titles, the hint, the request
	 * type and what happens after login.
	 */
	private boolean mFindPassword;
	/**
	 * Seconds left before another code may be sent; 0 means no countdown is running, which
	 * onInputChanged requires before it enables the send button.
	 */
	private int mNextSendVerifyTime;

	private IhpProgressDialog mProgressDialog;
	private IhpRequestTask mSendVerifyCodeTask;
	private IhpRequestTask mRegistTask;
	private IhpRequestTask mLoginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any other action, including none, falls back to registration.
		mFindPassword = ACTION_RESET_PASSWORD.equals(getIntent().getAction());

		init();
	};

	private void init() {
		setContentView(R.layout.regist_dialog);

		( (TextView) findViewById(R.id.title_bar_text) ).setText(mFindPassword ? R.string.reset_password : R.string.regist);

		mBackBtn = findViewById(R.id.title_bar_back);
		mBackBtn.setOnClickListener(this);

		// One watcher is shared by all three fields, so an edit to any field re-checks every
		// field.
		SimpleTextWatcher inputWatcher = new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				onInputChanged();
			}
		};

		mAccountEdit = (EditText) findViewById(R.id.regist_account_edit);
		mAccountEdit.addTextChangedListener(inputWatcher);

		mPasswordEdit = (EditText) findViewById(R.id.regist_password_edit);
		mPasswordEdit.setHint(mFindPassword ? R.string.new_password_hint : R.string.password_regist_hint);
		mPasswordEdit.addTextChangedListener(inputWatcher);

		mVerifyCodeEdit = (EditText) findViewById(R.id.identify_code_edit);
		mVerifyCodeEdit.addTextChangedListener(inputWatcher);

		mErrorTip = (TextView) findViewById(R.id.error_tip);

		mSendIdentifyMessageBtn = (Button) findViewById(R.id.send_identify_message);
		mSendIdentifyMessageBtn.setOnClickListener(this);
		// Both buttons start disabled until onInputChanged sees valid input.
		mSendIdentifyMessageBtn.setEnabled(false);

		mRegistBtn = (Button) findViewById(R.id.regist_confirm);
		mRegistBtn.setText(mFindPassword ? R.string.reset_password : R.string.regist);
		mRegistBtn.setOnClickListener(this);
		mRegistBtn.setEnabled(false);
	}

	private void onInputChanged() {

		boolean isAccountValid = RegexUtil.isValidMobileNumber(mAccountEdit.getText().toString());

		boolean isPasswordValid = RegexUtil.isValidPasswd(mPasswordEdit.getText().toString());

		boolean isVerifyValid = RegexUtil.isValidVerifyCode(mVerifyCodeEdit.getText().toString());

		// Send stays disabled during a countdown even with a valid number; the countdown runnable
		// re-enables it when it reaches 0.
		mSendIdentifyMessageBtn.setEnabled(isAccountValid && mNextSendVerifyTime == 0);
		mRegistBtn.setEnabled(isAccountValid && isPasswordValid && isVerifyValid);

		// Any edit clears an earlier inline error such as the duplicated-account tip.
		mErrorTip.setText("");
	}

	private void sendVerifyMessage() {
		String mobileNumber = mAccountEdit.getText().toString();
		if ( RegexUtil.isValidMobileNumber(mobileNumber) ) {
			doSendVerifyMessage(mobileNumber);
		} else {
			ToastUtil.debug("手机号格式不对");
		}
	}

	private void doSendVerifyMessage(String mobileNumber) {
		sendVerifyMessageRequest(mobileNumber);
		// The countdown starts as soon as the request is issued, whatever the request's result.
		setVerifyMessageCd();
	}

	private void sendVerifyMessageRequest(String mobileNumber) {
		// Aborting the earlier task means a repeated send leaves only the newest request running.
		if ( mSendVerifyCodeTask != null ) {
			mSendVerifyCodeTask.abort();
		}
		mSendVerifyCodeTask = new SendVerifyCodeTask(mobileNumber, "");
		mSendVerifyCodeTask.execute();
	}

	private void setVerifyMessageCd() {
		mNextSendVerifyTime = SEND_VERIFY_SECOND;
		// Ticks once per second: the first run shows 60 and leaves 59, the sixtieth shows 1 and
		// leaves 0, and the next run, about 60 s after sending, restores the label and re-enables
		// the button. The post-decrement keeps the shown number one ahead of the stored one.
		mSendIdentifyMessageBtn.post(new Runnable(){
			@Override
			public void run() {
				// Once the activity is finishing the runnable stops rescheduling itself, which
				// ends the countdown.
				if ( !isFinishing() ) {
					if ( mNextSendVerifyTime == 0 ) {
						mSendIdentifyMessageBtn.setText(R.string.send_verify_message);
						mSendIdentifyMessageBtn.setEnabled(true);
					} else {
						mSendIdentifyMessageBtn.setText(getResources().getString(R.string.send_verify_message_time, mNextSendVerifyTime--));
						mSendIdentifyMessageBtn.setEnabled(false);
						mSendIdentifyMessageBtn.postDelayed(this, 1000);
					}
				}
			}
		}); 
	}

	private void regist() {
		String mobileNumber = mAccountEdit.getText().toString();
		if ( !RegexUtil.isValidMobileNumber(mobileNumber) ) {
			ToastUtil.debug("手机号格式不对");
		}

		String verifyCode = mVerifyCodeEdit.getText().toString();
		if ( !RegexUtil.isValidVerifyCode(verifyCode) ) {
			ToastUtil.debug("验证码格式不对");
		}

		String rawPasswd = mPasswordEdit.getText().toString();
		if ( !RegexUtil.isValidPasswd(rawPasswd) ) {
			ToastUtil.debug("密码格式不对");
		}
		// Only the MD5 digest is passed on; it is sent for the register or reset request and again
		// for the follow-up login.
		String md5Passwd = MD5Util.MD5(rawPasswd);

		doRegist(mobileNumber, md5Passwd, verifyCode);
	}

	private void doRegist(final String mobileNumber, final String passwd, String verifyCode) {
		if ( mRegistTask != null ) {
			mRegistTask.abort();
		}
		
		if(mFindPassword){
			mRegistTask = new FindPasswordTask(mobileNumber, passwd, verifyCode){
				
				@Override
				public void onRequestBegin(IhpRequest request) {
					super.onRequestBegin(request);
					
					// The dialog shown here stays up after a success; it is hidden in onRegistFail
					// or in the login callbacks.
					showProgressDialog();
				}
				
				@Override
				public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
					
					/*login directly */
					doLoginWithMobile(mobileNumber, passwd);
				}
				
				@Override
				public void onRequestFail(IhpRequest request, FailedResponse response) {
					onRegistFail(response.getCode(), response.getMessage());
				}
			};
		} else {
			mRegistTask = new RegistTask(mobileNumber, passwd, verifyCode) {
				
				@Override
				public void onRequestBegin(IhpRequest request) {
					super.onRequestBegin(request);
					
					showProgressDialog();
				}

				@Override
				public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
					doLoginWithMobile(mobileNumber, passwd);

					// Analytics event recording whether sign-up succeeded; the failure callback
					// sends the same event with false.
					MobclickAgent.onEvent(RegistActivity.this, 
							"click_signup", 
							StatisticsHelper.createResultMap(true));
				}

				@Override
				public void onRequestFail(IhpRequest request, FailedResponse response) {
					onRegistFail(response.getCode(), response.getMessage());
					
					MobclickAgent.onEvent(RegistActivity.this, 
							"click_signup", 
							StatisticsHelper.createResultMap(false));
				}
			};
		}
		mRegistTask.execute();
	}

	private void onRegistFail(int code, String message) {
		hideProgressDialog();
		
		// Code 9 and account-not-exist show toasts, a duplicated account shows inline text under
		// the form, and any other code shows a generic failure toast.
		switch (code) {
		case CODE_INVALID_VERIFY_CODE:
			ToastUtil.release(R.string.verify_code_invalid);
			break;
		case ResultCode.CODE_ACCOUNT_DUPLICATED:
			mErrorTip.setText(R.string.account_duplicated);
			break;
		case ResultCode.CODE_ACCOUNT_NOT_EXIST:
			ToastUtil.release(R.string.account_not_exist);
			break;
		default:
			ToastUtil.release(R.string.regist_failed);
			break;
		}
	}

	private void doLoginWithMobile(String mobileNumber, String password) {
		if ( mLoginTask != null ) {
			mLoginTask.abort();
		}

		mLoginTask = new LoginTask(mobileNumber, password) {
			@Override
			public void onRequestSuccess(IhpRequest request,
					SuccessResponse response) {
				// The LoginTask's own success handling runs before this screen reacts.
				super.onRequestSuccess(request, response);

				hideProgressDialog();
				// A reset returns RESULT_OK at once; a registration first shows the profile
				// dialog, and the result is set only when that dialog is dismissed.
				if(mFindPassword){
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					ToastUtil.release(R.string.regist_success);
					SetProfileDialog setProfileDialog = new SetProfileDialog(RegistActivity.this);
					setProfileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
					setProfileDialog.show();
				}
			}

			@Override
			public void onRequestFail(IhpRequest request,
					FailedResponse errResponse) {
				hideProgressDialog();
				ToastUtil.release(R.string.login_failed);
				// Closes the screen without setting RESULT_OK, even though the register or reset
				// request itself succeeded.
				finish();
			}
		};

		mLoginTask.execute();
	}
	
	private void showProgressDialog() {
		// Created on first use and reused for later requests.
		if(mProgressDialog == null){
			mProgressDialog = new IhpProgressDialog(this);
		}
		mProgressDialog.show();
	}
	
	private void hideProgressDialog() {
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Back, login failure and both success paths all close through here, so every outstanding task
	 * is aborted and the dialog dismissed before the activity ends.
	 */
	@Override
	public void finish() {
		if ( mSendVerifyCodeTask != null ) {
			mSendVerifyCodeTask.abort();
		}
		if ( mRegistTask != null ) {
			mRegistTask.abort();
		}
		if ( mLoginTask != null ) {
			mLoginTask.abort();
		}
		
		hideProgressDialog();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		if ( v == mBackBtn ) {
			finish();
		} else if ( v == mSendIdentifyMessageBtn ) {
			sendVerifyMessage();
		} else if ( v == mRegistBtn ) {
			regist();
		}
	}
}
