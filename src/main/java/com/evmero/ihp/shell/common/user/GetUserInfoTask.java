/*
 * Requests one user's profile by id and turns the JSON data object in the response into an
 * IhpUser, which is passed to onGetUser. A response without a data object goes to onRequestFail
 * with CODE_INVALID_RESPONSE instead. Both hooks are empty here, so a subclass overrides them to
 * act on the result.
 */
package com.evmero.ihp.shell.common.user;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONObject;

public class GetUserInfoTask extends IhpRequestTask {

	private final String API_URL = Define.IHP_HOST
			+ "/api/accounts/user_profile";
	private static final String KEY_USER_ID = "user_id";

	private String mUserId;

	public GetUserInfoTask(String userId) {
		mUserId = userId;
	}

	@Override
	public void makeRequest(IhpRequest req) {
		req.setUrl(API_URL);
		req.addUrlParam(KEY_USER_ID, mUserId);
	}

	@Override
	public final void onRequestSuccess(IhpRequest req, SuccessResponse resp) {
		JSONObject dataJson = resp.readJsonData();
		if (dataJson == null) {
			onRequestFail(req, new FailedResponse(CODE_INVALID_RESPONSE,
					"no user data response"));
		} else {
			IhpUser user = new IhpUser();
			user.loadFromJson(dataJson);
			onGetUser(user);
		}
	}

	@Override
	public void onRequestFail(IhpRequest req, FailedResponse resp) {

	}

	/**
	 * This is the success hook, because onRequestSuccess is final; it runs only when the response
	 * carried a data object.
	 */
	protected void onGetUser(IhpUser user) {

	}

}
