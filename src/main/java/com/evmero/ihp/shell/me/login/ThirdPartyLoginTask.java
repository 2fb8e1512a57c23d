/*
 * Abstract task that logs in with an account from an external platform. It posts the platform id
 * and the user's open id, nickname, gender and avatar. On success it builds the user from the
 * response data, stores it with the returned token, calls onLoginSuccess and then starts JPush
 * registration. On failure it only calls onLoginFailed, so subclasses decide what each outcome
 * shows.
 */
package com.evmero.ihp.shell.me.login;

import android.util.Pair;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.libs.third.UserInfo;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.push_service.JPushSignTask;

import org.json.JSONObject;

public abstract class ThirdPartyLoginTask extends IhpRequestTask {
	
	private UserInfo mUserInfo;
	private String mPlatform;
	
	public ThirdPartyLoginTask(UserInfo userInfo, String platform){
		mUserInfo = userInfo;
		mPlatform = platform;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST + "/api/accounts/login_3rd_party");
		request.setMethod(IhpRequest.Method.post);
		request.setFormDataEntity(
				new Pair<String, Object>("platform_id", mPlatform),
				new Pair<String, Object>("open_id", mUserInfo.openId),
				new Pair<String, Object>("nickname", mUserInfo.nickName),
				new Pair<String, Object>("gender", mUserInfo.gender),
				new Pair<String, Object>("avatar_path", mUserInfo.avatar)
				);
	}

	@Override
	public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		JSONObject data = response.readJsonData();

		IhpUser user = new IhpUser();
		user.loadFromJson(data);

		// A response without a "token" field yields null instead of an empty string.
		String token = data.optString("token", null);

		// The first argument is passed as null for this login path, along with the token and user
		// built above.
		IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().login(null, token, user);

		// The subclass is notified before the push registration request is started.
		onLoginSuccess();

		/*再向极光服务器发请求*/
		new JPushSignTask().execute();
	}

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
		onLoginFailed();
	}
	
	public abstract void onLoginFailed();
	public abstract void onLoginSuccess();

}
