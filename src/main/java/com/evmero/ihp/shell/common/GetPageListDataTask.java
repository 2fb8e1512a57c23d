/*
 * Same flow as the id-anchored list task but paged by number: a refresh asks for page 0 and
 * replaces the list, and load-more asks for the list's next page and appends. The success path
 * writes into the shared PageListData, notifies it and reports the whole list; failures, invalid
 * data and missing login go to onLoadFailed.
 */
package com.evmero.ihp.shell.common;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.IJsonAble;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import java.util.List;

import org.json.JSONObject;

public class GetPageListDataTask<T extends IJsonAble> extends AuthedRequestTask {

    protected PageListData<T> mListData;
    protected String mApiUrl;
    protected boolean mLoadMore;

    public GetPageListDataTask(String apiUrl, PageListData<T> listData, boolean loadMore) {
        mApiUrl = apiUrl;
        mListData = listData;
        mLoadMore = loadMore;
    }

    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(mApiUrl);
        request.setMethod(IhpRequest.Method.get);
        // The List-Ver header is sent only on load-more and only when the list has a version;
        // refreshes never send it.
        if (mLoadMore && mListData.getListVersion() != null) {
            request.addHeader("List-Ver", mListData.getListVersion());
        }
        // Example: page size 20 and next page 3 gives page=3&page_size=20 on load-more, and
        // page=0&page_size=20 on refresh.
        request.addUrlParam("page", String.valueOf(mLoadMore ? mListData.getNextPage() : 0));
        request.addUrlParam("page_size", String.valueOf(mListData.getPageSize()));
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
            mListData.addData(data);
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
        // A refresh failure shows the user toast; load-more failures only reach the debug message.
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
