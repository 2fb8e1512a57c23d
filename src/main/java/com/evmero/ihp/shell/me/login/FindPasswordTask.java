/*
 * An abstract request task that resets an account password. It keeps the mobile number, new
 * password and verification code given to its constructor, and makeRequest turns them into a form
 * POST to the reset endpoint. Subclasses supply the response callbacks.
 */
package com.evmero.ihp.shell.me.login;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;

public abstract class FindPasswordTask extends IhpRequestTask {
	private String mAccount; // 使用手机号码
	private String mPassword;
	private String mVerifyCode;
	
	public FindPasswordTask(String account, String password,
			String verifyCode) {
		mAccount = account;
		mPassword = password;
		mVerifyCode = verifyCode;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST + "/api/accounts/reset_passwd");
		request.setMethod(IhpRequest.Method.post);
		// Form field names sent to the server are mobile, verify_code and new_passwd.
		request.setFormDataEntity(new Pair<String, Object>("mobile", mAccount), 
				new Pair<String, Object>("verify_code", mVerifyCode),
				new Pair<String, Object>("new_passwd", mPassword));
	}

}
