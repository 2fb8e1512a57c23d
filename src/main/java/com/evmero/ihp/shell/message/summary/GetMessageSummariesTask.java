/*
 * Sends one authenticated GET for the message summaries and lets each summary in the list pick its
 * own entry out of the answer. Subclasses can override onUpdateSuccess to act after every summary
 * has read the data; the base class does nothing there.
 */
package com.evmero.ihp.shell.message.summary;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * Loads the unread counts of the message catalogs and hands the answer to every summary.
 */
public class GetMessageSummariesTask extends AuthedRequestTask {
    private final String API_URL = Define.IHP_HOST + "/api/my_message_summary";

    private List<MessageSummary> mSummaries;

    public GetMessageSummariesTask(List<MessageSummary> summaries) {
        mSummaries = summaries;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(API_URL);
        request.setMethod(IhpRequest.Method.get);
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        JSONObject data = response.readJsonData();
        // An answer without a JSON data object goes to onRequestFail as an invalid response, and
        // no summary is touched.
        if (data == null) {
            onRequestFail(request, new FailedResponse(CODE_INVALID_RESPONSE, "invalid response data"));
            return;
        }
        for (MessageSummary summary : mSummaries) {
            // The true or false result is not checked; a summary without a matching entry keeps
            // its values.
            summary.loadFromJson(data);
        }
        onUpdateSuccess(mSummaries);
    }

    protected void onUpdateSuccess(List<MessageSummary> summaries) {
    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {
        ToastUtil.debug("load message summaries fail:" + response.getMessage());
    }

    /**
     * This method is empty, so a missing login opens no screen and shows no message here.
     */
    @Override
    protected void onLoginRequired() {
    }
}
