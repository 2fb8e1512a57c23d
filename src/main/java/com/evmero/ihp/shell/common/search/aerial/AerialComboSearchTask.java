/*
 * Fetches combined search results for one keyword as a GET to the combo endpoint, with the keyword
 * in the wd URL parameter. It parses the JSON reply into a user list, an aerial list and a
 * has-more flag for each list. onRequestSuccess is final and passes the parsed values to the
 * abstract onSearchSuccess, which subclasses implement. A body that cannot be read is sent to
 * onRequestFail instead.
 */
package com.evmero.ihp.shell.common.search.aerial;

import com.evmero.ihp.base.Define;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.net.SuccessResponse;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AerialComboSearchTask extends IhpRequestTask {
	private final String API_URL = Define.IHP_HOST + "/api/pub_search_combo";
	private static final String KEY_SEARCH_WORD = "wd";
	private static final String KEY_USER_LIST = "user_list";
	private static final String KEY_USER_HAS_MORE = "has_more_user";
	private static final String KEY_AERIAL_LIST = "pub_list";
	private static final String KEY_AERIAL_HAS_MORE = "has_more_pub";
	
	private String mKeyword;
	
	public AerialComboSearchTask(String keyword) {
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
		// A body that does not parse to a JSON object becomes a failure with code -3, so
		// subclasses receive it on the same onRequestFail path as other failures.
		if (null == object) {
			onRequestFail(request, new FailedResponse(
					-3,
					"invalid search result"));
		} else {
			// The has-more flags come from optInt, so a missing key reads as 0 and gives false,
			// while any non-zero value such as 1 gives true.
			onSearchSuccess(
					resolveUsers(object.optJSONArray(KEY_USER_LIST)),
					0 != object.optInt(KEY_USER_HAS_MORE),
					resolveAerials(object.optJSONArray(KEY_AERIAL_LIST)),
					0 != object.optInt(KEY_AERIAL_HAS_MORE));
		}
	}
	
	private List<DiscoverItem> resolveAerials(JSONArray data) {
		List<DiscoverItem> aerials;
		// A missing or non-array list yields null rather than an empty list, which keeps an absent
		// section distinct from an empty one.
		if (null == data) {
			aerials = null;
		} else {
			aerials = new LinkedList<DiscoverItem>();
			int count = data.length();
			for (int i = 0; i < count; ++i) {
				// Entries that are not JSON objects, and objects that DiscoverItem cannot build,
				// are skipped, so the list may be shorter than the array.
				JSONObject aerialJsonObj = data.optJSONObject(i);
				if (null != aerialJsonObj) {
					DiscoverItem aerial = DiscoverItem.fromJsonObject(aerialJsonObj);
					if (null != aerial) {
						aerial.setIsSearch(true);
						aerials.add(aerial);
					}
				}
			}
		}
		return aerials;
	}
	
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
					// Unlike aerial entries, every user entry that is a JSON object is kept,
					// whatever loadFromJson makes of it.
					IhpUser user = new IhpUser();
					user.loadFromJson(userJsonObj);
					users.add(user);
				}
			}
		}
		return users;
	}

	protected abstract void onSearchSuccess(List<IhpUser> users,
			boolean hasMoreUser, List<DiscoverItem> aerials,
			boolean hasMoreAerial);

	@Override
	public void onRequestFail(IhpRequest request, FailedResponse response) {
	}
}
