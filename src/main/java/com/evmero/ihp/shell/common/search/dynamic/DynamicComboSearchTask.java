/*
 * Fetches combined search results for one keyword as a GET to the combo endpoint, with the keyword
 * in the wd URL parameter. It turns the JSON reply into a user list, a dynamic item list and a
 * has-more flag for each list. onRequestSuccess is final and hands these values to the abstract
 * onSearchSuccess. A body that cannot be read goes to onRequestFail instead.
 */
package com.evmero.ihp.shell.common.search.dynamic;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DynamicComboSearchTask extends IhpRequestTask {
	private final String API_URL = Define.IHP_HOST + "/api/thread_search_combo";
	private static final String KEY_SEARCH_WORD = "wd";
	private static final String KEY_USER_LIST = "user_list";
	private static final String KEY_USER_HAS_MORE = "has_more_user";
	private static final String KEY_DYNAMIC_LIST = "thread_list";
	private static final String KEY_DYNAMIC_HAS_MORE = "has_more_thread";
	
	private String mKeyword;
	
	public DynamicComboSearchTask(String keyword) {
		mKeyword = keyword;
	}

	@Override
	public void makeRequest(IhpRequest request) {
		request.setUrl(API_URL);
		request.setMethod(IhpRequest.Method.get);
		request.addUrlParam(KEY_SEARCH_WORD, mKeyword);
	}

	@Override
	public final void onRequestSuccess(IhpRequest request,
			SuccessResponse response) {
		JSONObject object = response.readJsonData();
		// A body that is not a JSON object is reported as a failure with code -3, through the same
		// onRequestFail that subclasses override.
		if (null == object) {
			onRequestFail(request, new FailedResponse(
					-3,
					"invalid search result"));
		} else {
			// optInt returns 0 for a missing key, so an absent has-more flag means false, and any
			// non-zero value such as 1 means true.
			onSearchSuccess(
					resolveUsers(object.optJSONArray(KEY_USER_LIST)),
					0 != object.optInt(KEY_USER_HAS_MORE),
					resolveDynamics(object.optJSONArray(KEY_DYNAMIC_LIST)),
					0 != object.optInt(KEY_DYNAMIC_HAS_MORE));
		}
	}
	
	private List<DynamicItem> resolveDynamics(JSONArray data) {
		List<DynamicItem> dynamics;
		// A missing or non-array list gives null rather than an empty list, so absent and empty
		// sections stay distinguishable.
		if (null == data) {
			dynamics = null;
		} else {
			dynamics = new LinkedList<DynamicItem>();
			int count = data.length();
			for (int i = 0; i < count; ++i) {
				JSONObject dynamicJsonObj = data.optJSONObject(i);
				// Only entries that are not JSON objects are skipped; every object is loaded and
				// marked as a search result.
				if (null != dynamicJsonObj) {
					DynamicItem dynamic = new DynamicItem();
					dynamic.loadFromJson(dynamicJsonObj);
					dynamic.setIsSearch(true);
					dynamics.add(dynamic);
				}
			}
		}
		return dynamics;
	}
	
	/**
	 * Same parsing rules as the dynamic list: null for a missing array, and non-object entries
	 * dropped.
	 */
	private List<IhpUser> resolveUsers(JSONArray data) {
		List<IhpUser> users;
		if (null == data) {
			users = null;
		} else {
			users = new LinkedList<IhpUser>();
			int count = data.length();
			for (int i = 0; i < count; ++i) {
				JSONObject userJsonObj = data.optJSONObject(i);
				if (null != userJsonObj) {
					IhpUser user = new IhpUser();
					user.loadFromJson(userJsonObj);
					users.add(user);
				}
			}
		}
		return users;
	}

	protected abstract void onSearchSuccess(List<IhpUser> users,
			boolean hasMoreUser, List<DynamicItem> dynamics,
			boolean hasMoreDynamic);

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
	}
}
