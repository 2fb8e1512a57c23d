/*
 * Deletes one dynamic by sending an authenticated POST to the delete_thread endpoint with the id
 * as form field thread_id; the class is abstract, so callers use a subclass.
 */
package com.evmero.ihp.shell.dynamic.detail;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.IhpRequest;

public abstract class DeleteDynamicTask extends AuthedRequestTask {
    private final String API_URL = Define.IHP_HOST + "/api/accounts/delete_thread";
    private static final String KEY_DYNAMIC_ID = "thread_id";

    private String mDynamicId;

    public DeleteDynamicTask(String dynamicId) {
        mDynamicId = dynamicId;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(API_URL);
        request.setMethod(IhpRequest.Method.post);
        // The id stored at construction is sent unchanged as the only form field.
        request.setFormDataEntity(new Pair<String, Object>(KEY_DYNAMIC_ID, mDynamicId));
    }
}
