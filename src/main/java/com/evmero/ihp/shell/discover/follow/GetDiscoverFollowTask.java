/*
 * Requests one page of followed posts from the followed_pub_list endpoint and merges the JSON
 * response into the caller's DiscoverListData and AdvertisementData. A refresh clears both stores
 * and replaces the list, while a load-more appends and sends the id of the last held item as a
 * cursor. The final onRequestSuccess and onRequestFail route into onLoadSuccess and onLoadFailed,
 * which subclasses override. The base versions of those two show the toasts.
 */
package com.evmero.ihp.shell.discover.follow;

import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.discover.AdvertisementData;
import com.evmero.ihp.data.discover.DiscoverListData;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetDiscoverFollowTask extends AuthedRequestTask {
	private static final String KEY_LAST_DISCOVER_ID = "last_pub_id";
	private static final String KEY_FETCH_NUM="fetch_num";
	private final String API_URL=Define.IHP_HOST+"/api/followed_pub_list";
	
	private DiscoverListData mDiscoverListData;
	private AdvertisementData mAdvertisementData;
	private boolean mLoadMore;
	
	public GetDiscoverFollowTask(DiscoverListData discoverListData,AdvertisementData advertisementData,boolean loadMore) {
		mDiscoverListData=discoverListData;
		mAdvertisementData=advertisementData;
		mLoadMore=loadMore;
	}
	
	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.get);
		// The page size comes from the data object, so every page requests the same number of
		// items.
		request.addUrlParam(KEY_FETCH_NUM, String.valueOf(mDiscoverListData.getPageSize()));
		// The cursor is only filled on load-more with a non-empty list: with 20 held items, the id
		// of the item at index 19 is sent. In every other case the parameter is sent empty.
		request.addUrlParam(KEY_LAST_DISCOVER_ID, mLoadMore&&mDiscoverListData.getData().size()>0?((DiscoverItem) mDiscoverListData.getData().get(mDiscoverListData.getData().size()-1)).getId():"");
	}
	
	@Override
	public final void onRequestSuccess(IhpRequest request, SuccessResponse response) {
		JSONObject data=response.readJsonData();
		// A response without a JSON body is turned into a failure with CODE_INVALID_RESPONSE, so
		// the subclass sees onLoadFailed rather than a success.
		if(data==null) {
			onRequestFail(request, new FailedResponse(CODE_INVALID_RESPONSE, "invalid following aerials data"));
		} else {
			// A refresh also clears the advertisements, so earlier ads are not kept alongside the
			// new ones. A load-more keeps the existing ads and only appends any new adlist.
			if(!mLoadMore) {
				mDiscoverListData.clear();
				mAdvertisementData.clear();
				mDiscoverListData.setData(data);
			} else {
				mDiscoverListData.addData(data);
			}
			JSONArray array=data.optJSONArray("adlist");
			// If the adlist key is absent, the advertisements are left as they are.
			if(array!=null) {
				mAdvertisementData.add(array);
			}
			onLoadSuccess(mDiscoverListData,mAdvertisementData,mLoadMore);
		}
	}
	
	@Override
	public final void onRequestFail(IhpRequest request, FailedResponse response) {
		onLoadFailed(response.getCode(),response.getMessage(),mLoadMore);
	}
	
	protected void onLoadFailed(int code, String msg,boolean loadMore) {
		// Only refresh failures show a user-facing toast; load-more failures produce just the
		// debug message.
		if(!loadMore) {
			ToastUtil.release(R.string.refresh_fail);
		}
		ToastUtil.debug("load fail:"+API_URL+","+"message:"+msg);
	}
	
	protected void onLoadSuccess(DiscoverListData discoverData,AdvertisementData advertisementData,boolean loadMore) {
		ToastUtil.debug("load success:"+API_URL);
	}
}
