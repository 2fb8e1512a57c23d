/*
 * A request task that posts the feedback text as one form field named content to the feedback
 * endpoint. It maps the base task's success and failure callbacks onto two hooks,
 * onFeedbackSuccess and onFeedbackFailed. Each outcome first shows a debug toast containing the
 * text.
 */
package com.evmero.ihp.shell.me.settings;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

public class FeedbackTask extends IhpRequestTask {

    private String mContent;

    public FeedbackTask(String content){
        mContent = content;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(Define.IHP_HOST + "/api/feedback");
        request.setMethod(IhpRequest.Method.post);
        Pair<String, Object> pair = new Pair<String, Object>("content", mContent);
        request.setFormDataEntity(pair);
    }

    @Override
    public void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        ToastUtil.debug("反馈成功:" + mContent);
        onFeedbackSuccess();
    }

    @Override
    public void onRequestFail(IhpRequest request, FailedResponse response) {
        ToastUtil.debug("反馈失败:" + mContent);
        onFeedbackFailed();
    }

    /**
     * Empty hooks; subclasses override only what they need and lose nothing by skipping super.
     */
    protected void onFeedbackSuccess(){
    }

    protected void onFeedbackFailed(){
    }

}
