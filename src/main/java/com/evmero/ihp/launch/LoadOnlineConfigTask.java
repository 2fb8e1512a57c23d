/*
 * Requests the server configuration from the config query path under the IHP host; when the
 * response carries JSON data it stores that data in the app-wide ConfigData, saves it to cache,
 * then passes the resulting OnlineConfig to onLoadConfigSuccess.
 */
package com.evmero.ihp.launch;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.global.ConfigData;
import com.evmero.ihp.model.config.OnlineConfig;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONObject;

public class LoadOnlineConfigTask extends IhpRequestTask {
	private final String KEY_API_URL = Define.IHP_HOST + "/api/query_svr_config";

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(KEY_API_URL);
	}

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
	}

	@Override
	public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		JSONObject data = response.readJsonData();
		if (data == null) {
			// A success without a JSON body is reported through the failure hook with
			// CODE_INVALID_RESPONSE.
			onRequestFail(request, new FailedResponse(CODE_INVALID_RESPONSE, "no data receive"));
		} else {
			ConfigData configData = IhpApp.getInstance().getDataManager().getConfigData();
			configData.setData(data);
			configData.saveCacheData();
			onLoadConfigSuccess(configData.getData());
		}
	}

	/**
	 * Empty hook for subclasses, since onRequestSuccess is final.
	 */
	protected void onLoadConfigSuccess(OnlineConfig config) {
	}
}
