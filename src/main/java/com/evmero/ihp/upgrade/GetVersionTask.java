/*
 * Asks the server for the latest version for this build's channel with a GET request. On success
 * the JSON data becomes a VersionInfo, is stored in global JSON data, and its version name is
 * passed to setNewVersion; a failed request does nothing.
 */
package com.evmero.ihp.upgrade;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.model.VersionInfo;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONObject;

public class GetVersionTask extends IhpRequestTask {

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(Define.IHP_HOST + "/api/get_latest_version");
        request.addUrlParam("channel", AndroidUtil.getChannel(IhpApp.getInstance()));
        request.setMethod(IhpRequest.Method.get);
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        JSONObject data = response.readJsonData();
        // Without JSON data nothing is stored and the hook is not called.
        if (data != null) {
            VersionInfo latestVersion = new VersionInfo();
            latestVersion.loadFromJson(data);
            IhpApp.getInstance().getDataManager().getGlobalJsonData().setLatestVersion(latestVersion);
            setNewVersion(latestVersion.getVersionName());
        }
    }

    /**
     * Hook for subclasses, empty here; it runs after the latest version is already stored.
     */
    protected void setNewVersion(String newVersion) {

    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {
    }
}
