/*
 * Fetches one discover item's details by its pub_id and turns the outcome into one of four hooks
 * for subclasses: a parsed item, a deleted item, an item flagged as illegal, or a general failure.
 * The request callbacks are final, so subclasses implement only those hooks.
 */
package com.evmero.ihp.shell.discover.detail;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONObject;

public abstract class DiscoverDetailTask extends IhpRequestTask {
    /**
     * Server result codes for content that cannot be shown; any other failure code goes to
     * onLoadFailed.
     */
    private static final int RESULT_AERIAL_ILLEGAL = 2;
    private static final int RESULT_AERIAL_DELETED = 3;

    private String mId;

    public DiscoverDetailTask(String id) {
        mId = id;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(Define.IHP_HOST + "/api/content_detail");
        request.addUrlParam("pub_id", mId);
    }

    @Override
    public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        JSONObject jsonObj = response.readJsonData();
        DiscoverItem discoverItem = DiscoverItem.fromJsonObject(jsonObj);
        onLoadSuccess(discoverItem);
    }

    @Override
    public final void onRequestFail(IhpRequest request, FailedResponse response) {
        // For example a failure with code 3 calls onContentDeleted, code 2 calls onContentIllegal
        // and code 1 calls onLoadFailed.
        switch (response.getCode()) {
        case RESULT_AERIAL_DELETED:
            onContentDeleted();
            break;
        case RESULT_AERIAL_ILLEGAL:
            onContentIllegal();
            break;
        default:
            onLoadFailed();
            break;
        }
    }

    protected abstract void onLoadSuccess(DiscoverItem item);

    protected abstract void onLoadFailed();

    protected abstract void onContentDeleted();

    protected abstract void onContentIllegal();
}
