/*
 * Sends a phone number and SMS code as form data to the bind_mobile endpoint through an
 * authenticated request. On success it records the number on the cached user and notifies
 * listeners. The task is abstract, so users such as BindPhoneDialog subclass it to add UI
 * handling.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.util.Pair;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

public abstract class BindPhoneTask extends AuthedRequestTask {
	private final String API_URL = Define.IHP_HOST + "/api/accounts/bind_mobile";
	private static final String KEY_MOBILE = "mobile";
	private static final String KEY_VERIFY_CODE = "verify_code";
	private String mPhoneNum;
	private String mVerifyCode;

	public BindPhoneTask(String phoneNum, String verifyCode) {
		mPhoneNum = phoneNum;
		mVerifyCode = verifyCode;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.post);
		request.setFormDataEntity(new Pair<String, Object>(KEY_MOBILE, mPhoneNum), new Pair<String, Object>(KEY_VERIFY_CODE, mVerifyCode));
	}

	/**
	 * Updates the local user only after the server accepts. Subclasses that override this must
	 * call super to keep the cache and listeners in sync.
	 */
	@Override
	public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		UserData userData = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
		userData.getUser().setBindPhone(mPhoneNum);
		userData.saveCacheData();
		userData.notifyDataChanged();
	}
	
}
