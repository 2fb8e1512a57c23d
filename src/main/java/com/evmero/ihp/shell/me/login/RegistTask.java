/*
 * Abstract request task that posts the mobile number, password and verification code as form data
 * to the account register endpoint, leaving the success and failure callbacks to subclasses. The
 * password is sent exactly as given, which RegistActivity supplies as an MD5 digest.
 */
package com.evmero.ihp.shell.me.login;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;

public abstract class RegistTask extends IhpRequestTask {
	private String mMobileNumber;
	private String mPasswd;
	private String mVerifyCode;
	
	public RegistTask(String mobileNumber, String passwd, String verifyCode)  {
		mMobileNumber = mobileNumber;
		mPasswd = passwd;
		mVerifyCode = verifyCode;
	}
	
	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST + "/api/accounts/register");
		request.setMethod(IhpRequest.Method.post);
		request.setFormDataEntity(
				new Pair<String, Object>("mobile", mMobileNumber),
				new Pair<String, Object>("passwd", mPasswd),
				new Pair<String, Object>("verify_code", mVerifyCode));
	}
}
