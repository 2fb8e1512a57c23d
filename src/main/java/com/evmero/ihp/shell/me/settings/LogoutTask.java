/*
 * A request task that posts to the logout endpoint with the device's JPush registration ID as the
 * form field register_id. Both result callbacks are empty, so the outcome of the request triggers
 * nothing further.
 */
package com.evmero.ihp.shell.me.settings;

import android.util.Pair;

import cn.jpush.android.api.JPushInterface;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

public class LogoutTask extends IhpRequestTask {

    /**
     * An instance field, so the URL is built from Define.IHP_HOST for each new task.
     */
    private final String API_URL = Define.IHP_HOST + "/api/logout";
    private static final String KEY_JPUSH_REGISTERATION_ID = "register_id";

    @Override
    public void makeRequest(IhpRequest request) {
        request.setMethod(IhpRequest.Method.post);
        request.setUrl(API_URL);

        // The ID is read from the push library using the application instance as context.
        String registerId = JPushInterface.getRegistrationID(IhpApp.getInstance());
        Pair<String, Object> pair = new Pair<String, Object>(KEY_JPUSH_REGISTERATION_ID, registerId);
        request.setFormDataEntity(pair);
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {

    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {

    }
}
