/*
 * A login screen offering mobile-number-and-password login, QQ, WeChat and Youku login, and links
 * to RegistActivity for registration or password reset. Both text fields share one watcher, which
 * enables the login button only when both inputs pass their regex checks. Password login hashes
 * the typed password with MD5 and runs a LoginTask. Third-party results arrive through
 * ThirdLoginListener, which runs a ThirdPartyLoginTask on the UI thread. Each success path sets
 * RESULT_OK and finishes, and finish aborts a pending LoginTask and dismisses the progress dialog.
 */
package com.evmero.ihp.shell.me.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.SimpleTextWatcher;
import com.evmero.ihp.common.util.RegexUtil;
import com.evmero.ihp.common.util.SoftKeyboardUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.libs.third.LoginListener;
import com.evmero.ihp.libs.third.UserInfo;
import com.evmero.ihp.libs.utils.MD5Util;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private View mBackBtn;
	
	private EditText mAccountEdit;
	private EditText mPasswordEdit;
	private TextView mPasswordUnmatchTip;
	
	private View mLoginBtn;
	private View mRegistBtn;
	private View mFindPasswordBtn;
	
	private View mLoginWithQQBtn;
	private View mLoginWithWechatBtn;
	private View mLoginWithYoukuBtn;
	
	/**
	 * The only password-login request in flight; it is replaced on each attempt and aborted in
	 * finish.
	 */
	private LoginTask mLoginTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
	}
	
	private void init(){
		setContentView(R.layout.login_page);
		
		mBackBtn = findViewById(R.id.title_bar_back);
		mBackBtn.setOnClickListener(this);
		
		((TextView)findViewById(R.id.title_bar_text)).setText(R.string.login);
		
		// account
		mAccountEdit = (EditText)findViewById(R.id.login_account);
		// One watcher instance serves both fields, so an edit in either re-checks both.
		SimpleTextWatcher inputChangedWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				onInputChanged();
			}
		};
		mAccountEdit.addTextChangedListener(inputChangedWatcher);
				
		// password
		mPasswordEdit = (EditText)findViewById(R.id.login_password);
		mPasswordEdit.addTextChangedListener(inputChangedWatcher);
		
		mPasswordUnmatchTip = (TextView)findViewById(R.id.password_not_match_tip);
		
		// commit button
		mLoginBtn = findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(this);
		// Starts disabled and is enabled only by onInputChanged once both fields are valid.
		mLoginBtn.setEnabled(false);
		
		// regist button
		mRegistBtn = findViewById(R.id.regist_account);
		mRegistBtn.setOnClickListener(this);
		
		// find password button
		mFindPasswordBtn = findViewById(R.id.find_password);
		mFindPasswordBtn.setOnClickListener(this);
		
		// third party login buttons
		mLoginWithQQBtn = findViewById(R.id.login_with_qq);
		mLoginWithQQBtn.setOnClickListener(this);
		
		mLoginWithWechatBtn = findViewById(R.id.login_with_wechat);
		mLoginWithWechatBtn.setOnClickListener(this);
		
		mLoginWithYoukuBtn = findViewById(R.id.login_with_youku);
		mLoginWithYoukuBtn.setOnClickListener(this);
		
		String cacheAccount = IhpApp.getInstance().getDataManager()
				.getUserDataManager().getUserData().getAccount();
		// A cached account is prefilled only when it is a valid mobile number. Setting the text
		// fires the watcher, the cursor goes to the end, and focus moves to the password field.
		if (cacheAccount != null && RegexUtil.isValidMobileNumber(cacheAccount)) {
			mAccountEdit.setText(cacheAccount);
			mAccountEdit.setSelection(mAccountEdit.length());
			mPasswordEdit.requestFocus();
		}
	}
	
	private void onInputChanged(){
		boolean isAccountValid = RegexUtil.isValidMobileNumber(mAccountEdit.getText().toString());
		boolean isPasswordValid = RegexUtil.isValidPasswd(mPasswordEdit.getText().toString());
		mLoginBtn.setEnabled(isAccountValid && isPasswordValid);
		
		// Any edit hides the mismatch tip, so it only describes the most recent failed attempt.
		mPasswordUnmatchTip.setVisibility(View.INVISIBLE);;
	}

	private void jumpToRegist(){
		Intent intent = new Intent(this, RegistActivity.class);
		// The action string is the only difference from jumpToFindPassword; both open
		// RegistActivity.
		intent.setAction("regist");
		startActivityForResult(intent, new ActivityResultHandler() {
			
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
				// A successful registration also ends this screen with RESULT_OK, so the caller
				// sees the user as logged in.
				if(resultCode == Activity.RESULT_OK){
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
	}
	
	private void jumpToFindPassword(){
		Intent intent = new Intent(this, RegistActivity.class);
		intent.setAction("reset");
		startActivityForResult(intent, new ActivityResultHandler() {
			
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
				if(resultCode == Activity.RESULT_OK){
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
	}
	
	private void login(){
		SoftKeyboardUtil.hideSoftKeyboard(getWindow().getDecorView());
		String account = mAccountEdit.getText().toString();
		String passwd = mPasswordEdit.getText().toString();
		mPasswordUnmatchTip.setVisibility(View.INVISIBLE);
		// These format checks only show debug toasts and do not stop the request. In normal use
		// the button is enabled only when both checks pass.
		if(!RegexUtil.isValidMobileNumber(account)){
			ToastUtil.debug("手机账号格式不对");
		}
		
		if(!RegexUtil.isValidPasswd(passwd)){
			ToastUtil.debug("密码格式不对");
		}
		// The server receives the MD5 of the typed password, not the password itself.
		doLoginWithMobile(account, MD5Util.MD5(passwd));
	}
	
	// 使用手机号码登录
	private void doLoginWithMobile(String mobileNumber, String password){
		// Aborts any earlier request so only the latest attempt drives the UI.
		if(mLoginTask != null){
			mLoginTask.abort();
		}
		
		mLoginTask = new LoginTask(mobileNumber, password) {
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				showProgress(false);
			}

			@Override
			public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
				// super stores the user, token and account before the screen closes.
				super.onRequestSuccess(request, response);
				dismissProgress();
				
				ToastUtil.release(R.string.login_success);
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onRequestFail(IhpRequest request,
					FailedResponse response) {
				dismissProgress();
				
				// The password-mismatch code shows the inline tip under the field, and every other
				// failure code shows a generic toast.
				if(response.getCode() == CODE_PASSWORD_NOT_MATCH){
					mPasswordUnmatchTip.setVisibility(View.VISIBLE);
				}else{
					ToastUtil.release(R.string.login_failed);
				}
			}
		};
		mLoginTask.execute();
	}
	
	//////////////////////////////////////
	// Third Party Login
	//////////////////////////////////////
	private void loginWithQQ(){
		// The first argument is the platform name sent to the server, and the second is the
		// analytics event name.
		IhpApp.getInstance().getThirdPartyManager().getQQImpl()
				.login(new ThirdLoginListener("qq", "click_gignin_qq"));
	}
	
	private void loginWithWechat(){
		IhpApp.getInstance().getThirdPartyManager().getWechatImpl()
				.login(new ThirdLoginListener("wx", "click_signin_wechat"));
	}
	
	private void loginWithYouku(){
		IhpApp.getInstance().getThirdPartyManager().getYoukuImpl()
				.login(new ThirdLoginListener("youku", "click_signin_youku"));
	}

	@Override
	public void finish() {
		// Stops a pending password login before the activity goes away.
		if(mLoginTask != null){
			mLoginTask.abort();
		}
		dismissProgress();
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBackBtn){
			finish();
		}else if(v == mLoginBtn){
			login();
		}else if(v == mRegistBtn){
			jumpToRegist();
		}else if(v == mFindPasswordBtn){
			jumpToFindPassword();
		}else if(v == mLoginWithQQBtn){
			loginWithQQ();
		}else if(v == mLoginWithWechatBtn){
			loginWithWechat();
		}else if(v == mLoginWithYoukuBtn){
			loginWithYouku();
		}
	}

	

	/**
	 * Receives the third-party SDK result for one platform and carries that platform's name and
	 * analytics event name through to the server login.
	 */
	private class ThirdLoginListener implements LoginListener {
		private String mPlatform;
		private String mStatisticsName;
		
		ThirdLoginListener(String platform, String statisticsName){
			mPlatform = platform;
			mStatisticsName = statisticsName;
		}
		
		@Override
		public void success(final UserInfo userInfo) {
			// post runs the work on the UI thread, where the views, toasts and task are handled.
			mLoginBtn.post(new Runnable() {
				
				@Override
				public void run() {
					// The analytics event records success as true, and failed records false.
					MobclickAgent.onEvent(LoginActivity.this, mStatisticsName, StatisticsHelper.createResultMap(true));
					ThirdPartyLoginTask task = new ThirdPartyLoginTask(userInfo, mPlatform) {
						
						@Override
						public void onRequestBegin(IhpRequest request) {
							super.onRequestBegin(request);
							showProgress(false);
						}
						
						@Override
						public void onLoginSuccess() {
							dismissProgress();
							ToastUtil.release(R.string.login_success);
							setResult(Activity.RESULT_OK);
							finish();
						}

						@Override
						public void onLoginFailed() {
							dismissProgress();
							ToastUtil.release(R.string.login_failed);
						}
					};
					
					task.execute();
				}
			});
		}

		@Override
		public void failed() {
			mLoginBtn.post(new Runnable() {
				
				@Override
				public void run() {
					MobclickAgent.onEvent(LoginActivity.this, mStatisticsName, StatisticsHelper.createResultMap(false));
					ToastUtil.release(R.string.login_failed);
				}
			});
		}
	}
	
}
