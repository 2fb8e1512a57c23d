/*
 * Sends an authenticated POST asking the server to delete one published item, identified by its id
 * under the pub_id form key; what happens with the server's answer is not defined here and is left
 * to subclasses.
 */
package com.evmero.ihp.shell.discover.detail;

import android.util.Pair;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.IhpRequest;

public abstract class DeleteAerialTask extends AuthedRequestTask {
    private final String API_URL = Define.IHP_HOST + "/api/accounts/delete_content";
    private static final String KEY_AERIAL_ID = "pub_id";

    private String mAerialId;

    public DeleteAerialTask(String aerialId) {
        mAerialId = aerialId;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(API_URL);
        request.setMethod(IhpRequest.Method.post);
        request.setFormDataEntity(
                new Pair<String, Object>(KEY_AERIAL_ID, mAerialId));
    }

}
