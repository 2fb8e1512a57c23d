/*
 * Edits nickname, gender and drone_id through a POST to the modify_info endpoint as an
 * authenticated request. A null argument means "leave unchanged": the field is left out of the
 * form and not written back locally. onRequestSuccess is final and always updates the cache before
 * calling the onModifySuccess hook. Failures go to onInvalidName for result code 2 and to
 * onModifyFailed otherwise.
 */
package com.evmero.ihp.shell.common.user.settings;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.util.HashMap;

public abstract class ModifyInfoTask extends AuthedRequestTask {
	private final String API_URL = Define.IHP_HOST + "/api/modify_info";
	private static final String KEY_NAME = "nickname";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_DRONE = "drone_id";
	/**
	 * Server result code meaning the nickname was rejected.
	 */
	private static final int RESULT_CODE_INVALID_NAME = 2;
	private String mNewName;
	private String mNewGender;
	private String mNewDrone;

	public ModifyInfoTask(String name, String gender, String drone) {
		mNewName = name;
		mNewGender = gender;
		mNewDrone = drone;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.post);
		// Only non-null values go into the form; for example, (null, "F", null) sends just
		// gender=F.
		HashMap<String, Object> values = new HashMap<String, Object>();
		if (mNewName != null) {
			values.put(KEY_NAME, mNewName);
		}
		if (mNewGender != null) {
			values.put(KEY_GENDER, mNewGender);
		}
		if (mNewDrone != null) {
			values.put(KEY_DRONE, mNewDrone);
		}
		request.setFormDataEntity(values);
	}

	/**
	 * Final so the local write-back cannot be skipped. Subclasses react through onModifySuccess
	 * instead.
	 */
	@Override
	public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		UserData userData = IhpApp.getInstance().getDataManager()
				.getUserDataManager().getUserData();
		if (mNewName != null) {
			userData.setNickname(mNewName);
		}
		if (mNewGender != null) {
			userData.setGender(mNewGender);
		}
		if (mNewDrone != null) {
			// Drone is set on the user object, while nickname and gender go through UserData
			// setters.
			userData.getUser().setDrone(mNewDrone);
		}
		userData.saveCacheData();
		userData.notifyDataChanged();
		onModifySuccess();
	}

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
		// Only code 2 counts as an invalid name; every other failure, whichever field it concerns,
		// goes to onModifyFailed.
		if (response.getCode() == RESULT_CODE_INVALID_NAME) {
			onInvalidName();
		} else {
			onModifyFailed();
		}
	}

	/**
	 * The default success and failure hooks only show a debug toast with the requested values,
	 * nulls included.
	 */
	protected void onModifySuccess() {
		ToastUtil.debug("success to modify name to:" + mNewName
				+ ",gender to:" + mNewGender + ",drone to:" + mNewDrone);
	}

	protected void onModifyFailed() {
		ToastUtil.debug("failed to modify name to:" + mNewName
				+ ",gender to:" + mNewGender + ",drone to:" + mNewDrone);
	}

	/**
	 * Does nothing by default; subclasses override it to react to a rejected nickname.
	 */
	protected void onInvalidName() {

	}

}
