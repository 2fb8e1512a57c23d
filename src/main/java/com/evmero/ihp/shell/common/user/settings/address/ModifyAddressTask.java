/*
 * Sends the chosen address text and its coordinates to the server as a POST form. On success, it
 * stores the address as the cached user's district. The class is abstract, so callers subclass it;
 * the request fields come from the values passed to the constructor.
 */
package com.evmero.ihp.shell.common.user.settings.address;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.util.HashMap;

public abstract class ModifyAddressTask extends AuthedRequestTask {
	private final String API_URL = Define.IHP_HOST + "/api/accounts/set_user_location";
	private String mAddress;
	private double mLongitude;
	private double mLatitude;
	
	public ModifyAddressTask(String address, double longitude, double latitude) {
		mAddress = address;
		mLongitude = longitude;
		mLatitude = latitude;
	}
	
	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.post);
		
		HashMap<String,Object> formDatas = new HashMap<>();
		formDatas.put("location", mAddress);
		formDatas.put("longitude", mLongitude);
		formDatas.put("latitude", mLatitude);
		request.setFormDataEntity(formDatas);
	}

	@Override
	public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		// Only the address text is kept locally; the coordinates go to the server only.
		// saveCacheData runs right after the change so the updated district is written out with
		// the rest of the cached user data.
		UserData userData = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
		userData.getUser().setDistrict(mAddress);
		userData.saveCacheData();
	}

}
