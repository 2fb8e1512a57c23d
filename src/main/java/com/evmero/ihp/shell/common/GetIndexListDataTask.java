/*
 * Loads one page of an id-anchored list into an IndexListData, replacing the list on refresh or
 * extending it on load-more. makeRequest builds a GET with the anchor id, direction and page size.
 * On success the JSON is merged into the shared list, the list is notified, and onLoadSuccess
 * receives the whole list. Failures, invalid bodies and missing login all end in onLoadFailed,
 * which subclasses can override along with onLoadSuccess.
 */
package com.evmero.ihp.shell.common;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.base.IndexListData;
import com.evmero.ihp.model.JsonItem;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.util.List;

import org.json.JSONObject;

public class GetIndexListDataTask<T extends JsonItem> extends AuthedRequestTask {
    private static final String KEY_LAST_ID = "last_id";
    private static final String KEY_DIRECTION = "direction";
    private static final String DIRECTION_FORWARD = "forward";
    private static final String DIRECTION_AFTERWARD = "afterward";
    private static final String KEY_PAGE_SIZE = "page_size";

    protected IndexListData<T> mListData;
    protected boolean mLoadPrevious;
    protected String mApiUrl;
    protected boolean mLoadMore;

    public GetIndexListDataTask(String apiUrl, IndexListData<T> listData, boolean loadMore, boolean loadPrevious) {
        mApiUrl = apiUrl;
        mListData = listData;
        mLoadMore = loadMore;
        mLoadPrevious = loadPrevious;
    }

    public GetIndexListDataTask(String apiUrl, IndexListData<T> listData, boolean loadMore) {
        // Defaults loadPrevious to true, so load-more extends from the last item.
        this(apiUrl, listData, loadMore, true);
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(mApiUrl);
        request.setMethod(IhpRequest.Method.get);
        // Example: with loadPrevious true, loadMore true, a last item whose primary value is 42
        // and page size 20, the query is last_id=42, direction=forward, page_size=20; on refresh
        // or with an empty list last_id is left out.
        T indexItem = mLoadPrevious ? mListData.getLastData() : mListData.getFirstData();
        if (mLoadMore && indexItem != null) {
            request.addUrlParam(KEY_LAST_ID, indexItem.getPrimaryValue());
        }
        request.addUrlParam(KEY_DIRECTION, mLoadPrevious ? DIRECTION_FORWARD : DIRECTION_AFTERWARD);
        request.addUrlParam(KEY_PAGE_SIZE, String.valueOf(mListData.getPageSize()));
    }

    @Override
    public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        JSONObject data = response.readJsonData();

        if (data == null) {
            onLoadFailed(CODE_INVALID_RESPONSE, "invalid response data", mLoadMore);
        } else {
            putListData(data, mLoadMore);
            mListData.notifyDataChanged();
            onLoadSuccess(mListData.getData(), mLoadMore);
        }
    }

    protected void putListData(JSONObject data, boolean dropFirstRecord) {
        if (dropFirstRecord) {
            // Passes !mLoadPrevious, so the flag is false when extending from the last item and
            // true when extending from the first.
            mListData.addData(data, !mLoadPrevious);
        } else {
            mListData.setData(data);
        }
    }

    @Override
    public final void onRequestFail(IhpRequest request, FailedResponse response) {
        onLoadFailed(response.getCode(), response.getMessage(), mLoadMore);
    }

    protected void onLoadSuccess(List<T> latestDatas, boolean isLoadMore) {
        ToastUtil.debug("load success:" + mApiUrl);
    }

    protected void onLoadFailed(int errorCode, String message, boolean isLoadMore) {
        // Only a refresh failure shows the user toast; load-more failures only reach the debug
        // message.
        if (!isLoadMore) {
            ToastUtil.release(R.string.refresh_fail);
        }
        ToastUtil.debug("load fail:" + mApiUrl + ",message:" + message);
    }

    @Override
    protected void onLoginRequired() {
        onLoadFailed(CODE_NOT_LOGIN, "login required", mLoadMore);
    }
}
