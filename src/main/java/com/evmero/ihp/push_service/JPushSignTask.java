/*
 * Network task that posts the push SDK's registration id as the device_sign form field to the
 * server's add_push_device_sign endpoint; success and failure are only shown as debug toasts.
 */
package com.evmero.ihp.push_service;

import android.util.Pair;

import cn.jpush.android.api.JPushInterface;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

public class JPushSignTask extends IhpRequestTask {

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(Define.IHP_HOST + "/api/add_push_device_sign");
		request.setFormDataEntity(new Pair<String, Object>("device_sign",
				JPushInterface.getRegistrationID(IhpApp.getInstance())));
		request.setMethod(IhpRequest.Method.post);
	}

	@Override
	public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		ToastUtil.debug(response.toString());
	}

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
		ToastUtil.debug(response.toString());
	}

}
