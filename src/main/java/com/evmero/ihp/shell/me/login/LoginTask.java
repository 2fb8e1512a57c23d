/*
 * An abstract request task for mobile-number login. makeRequest builds a form POST with the number
 * and the password as given, which LoginActivity passes as an MD5 hash. On success it builds an
 * IhpUser from the response JSON, reads the token, and records the login in the user data under
 * the typed number. It then starts a JPush registration task. Subclasses that call
 * super.onRequestSuccess get this state saved before their own handling runs.
 */
package com.evmero.ihp.shell.me.login;

import android.util.Pair;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.push_service.JPushSignTask;

import org.json.JSONObject;

public abstract class LoginTask extends IhpRequestTask {
	private String mMobileNumber;
	private String mPasswd;
	
	public LoginTask(String mobileNum, String passwd) {
		mMobileNumber = mobileNum;
		mPasswd = passwd;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST + "/api/accounts/login");
		request.setMethod(IhpRequest.Method.post);
		request.setFormDataEntity(new Pair<String, Object>("mobile", mMobileNumber), 
				new Pair<String, Object>("passwd", mPasswd));
	}

	@Override
	public void onRequestSuccess(IhpRequest request,
			SuccessResponse response) {
		JSONObject data = response.readJsonData();

		IhpUser user = new IhpUser();
		user.loadFromJson(data);

		// optString with a null fallback means a response without a token is stored with a null
		// token.
		String token = data.optString("token", null);
		// The stored account is the number the user typed, not a value from the response.
		String account = mMobileNumber;

		IhpApp.getInstance().getDataManager().getUserDataManager()
				.getUserData().login(account, token, user);
		
		// 建立极光推送服务的注册
        JPushSignTask task = new JPushSignTask();
        // Push registration starts only after the user data holds the new login.
        task.execute();
	}

}
