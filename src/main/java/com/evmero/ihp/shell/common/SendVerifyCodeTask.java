/*
 * Sends a POST with form fields for a phone number and a verification type to the account SMS-code
 * endpoint on the app host. It extends the plain request task rather than the authenticated one.
 */
package com.evmero.ihp.shell.common;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

public class SendVerifyCodeTask extends IhpRequestTask {
    private final String API_URL = Define.IHP_HOST + "/api/accounts/find_sms_code";
    public static final String TYPE_REGIST = "";
    /**
     * Pass one of these constants as type; its value goes out as verify_type.
     */
    public static final String TYPE_BIND = "bindMobile";

    private static final String KEY_PHONE_NUM = "mobile";
    private static final String KEY_TYPE = "verify_type";

    private String mMobileNumber;
    private String mType;

    public SendVerifyCodeTask(String phoneNumbert, String type) {
        mMobileNumber = phoneNumbert;
        mType = type;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(API_URL);
        request.setMethod(IhpRequest.Method.post);
        request.setFormDataEntity(
                new Pair<String, Object>(KEY_PHONE_NUM, mMobileNumber),
                new Pair<String, Object>(KEY_TYPE, mType)
        );
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {

    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {

    }
}
