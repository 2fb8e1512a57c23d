/*
 * Fetches one page of discover items with a GET request and merges it into caller-owned containers
 * for the list and its advertisements. makeRequest builds the URL parameters from the container's
 * paging state. The final success and failure handlers update the containers and turn the outcome
 * into onLoadSuccess or onLoadFailed, which subclasses override to react. A refresh starts from
 * page 0 and wipes both containers only after a valid response arrives.
 */
package com.evmero.ihp.shell.discover;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.data.discover.AdvertisementData;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDiscoverDataTask extends IhpRequestTask {

    private String mApiUrl;
    private PageListData<DiscoverItem> mDiscoverData;
    private AdvertisementData mAdvertisementData;
    private boolean mLoadMore;

    public GetDiscoverDataTask(String apiUrl, PageListData<DiscoverItem> discoverData, AdvertisementData advertisementData, boolean loadMore) {
        this.mApiUrl = apiUrl;
        this.mDiscoverData = discoverData;
        this.mAdvertisementData = advertisementData;
        this.mLoadMore = loadMore;
    }
    
    @Override
    public void makeRequest(IhpRequest request) {
        request.setUrl(mApiUrl);
        request.setMethod(IhpRequest.Method.get);
        // On load-more, the list version from earlier pages is sent back as the List-Ver header
        // when one exists; a refresh sends no header and asks for page 0. For example, load-more
        // with next page 3 and page size 20 sends page=3 and page_size=20.
        if (mLoadMore && mDiscoverData.getListVersion() != null) {
            request.addHeader("List-Ver", mDiscoverData.getListVersion());
        }
        request.addUrlParam("page", String.valueOf(mLoadMore ? mDiscoverData.getNextPage() : 0));
        request.addUrlParam("page_size", String.valueOf(mDiscoverData.getPageSize()));
    }

    @Override
    public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
        JSONObject data = response.readJsonData();
        // A missing JSON body counts as a failure and leaves the containers untouched.
        if (data == null) {
            onLoadFailed(CODE_INVALID_RESPONSE, "invalid response data", mLoadMore);
        } else {
            if (!mLoadMore) {
                mDiscoverData.clear();
                mAdvertisementData.clear();
            }
            mDiscoverData.addData(data);

            // Ads are optional. Without an adlist array, the ad container keeps what it had, which
            // after a refresh is nothing.
            JSONArray advertiseArrays = data.optJSONArray("adlist");
            if (advertiseArrays != null) {
                mAdvertisementData.add(advertiseArrays);
            }
            onLoadSuccess(mDiscoverData, mAdvertisementData, mLoadMore);
        }
    }

    @Override
    public final void onRequestFail(IhpRequest request, FailedResponse response) {
        onLoadFailed(response.getCode(), response.getMessage(), mLoadMore);
    }

    protected void onLoadSuccess(PageListData<DiscoverItem> discoverData, AdvertisementData advertisementData, boolean isLoadMore) {
        ToastUtil.debug("load success:" + mApiUrl);
    }

    /**
     * A refresh failure shows a user-visible toast, while a load-more failure only shows the debug
     * toast.
     */
    protected void onLoadFailed(int code, String message, boolean isLoadMore) {
        if (!isLoadMore) {
            ToastUtil.release(R.string.refresh_fail);
        }
        ToastUtil.debug("load fail:" + mApiUrl + ",message:" + message);
    }
}
