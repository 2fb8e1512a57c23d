/*
 * Shows a paged search screen for aerial items only, which AerialSearchAdapter opens when more
 * results are wanted. It supplies the base IndividualSearchActivity with the search endpoint, a
 * page size of 20, a parser that marks each item as a search result, and the view used for each
 * row.
 */
package com.evmero.ihp.shell.common.search.aerial;

import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.shell.common.search.IndividualSearchActivity;
import com.evmero.ihp.shell.discover.detail.DiscoverItemView;

import org.json.JSONObject;

public class AerialSearchActivity extends IndividualSearchActivity<DiscoverItem> {
	private final String API_URL = Define.IHP_HOST + "/api/pub_search";
	private static final int PAGE_SIZE = 20;
	private PageListData<DiscoverItem> mSearchResultData;

	@Override
	protected String getApiUrl() {
		return API_URL;
	}

	@Override
	protected View getItemView(DiscoverItem data, View oldConvertView,
			ViewGroup parent) {
		DiscoverItemView view;
		if (null == oldConvertView) {
			view = new DiscoverItemView(this);
		} else {
			// A recycled row is reused as it is, on the assumption that it is a DiscoverItemView
			// made by this method.
			view = (DiscoverItemView) oldConvertView;
		}
		view.setDiscoverItem(data, false, false);
		return view;
	}

	@Override
	protected PageListData<DiscoverItem> getSearchData() {
		// The data object is created on the first call and cached, so every later call returns the
		// same instance.
		if (null == mSearchResultData) {
			mSearchResultData = new PageListData<DiscoverItem>() {
				@Override
				public int getPageSize() {
					return PAGE_SIZE;
				}

				@Override
				protected DiscoverItem createItemFromJson(JSONObject jsonObj) {
					DiscoverItem aerial = DiscoverItem.fromJsonObject(jsonObj);
					// fromJsonObject may return null, and that null is passed on unchanged.
					if (null != aerial) {
						aerial.setIsSearch(true);
					}
					return aerial;
				}
			};
		}
		return mSearchResultData;
	}

	@Override
	protected int getSearchTitle() {
		return R.string.user_aerials;
	}

	@Override
	protected int getEmptyTipText() {
		return R.string.aerial_search_result_empty;
	}

	@Override
	protected boolean isBackEnabled() {
		return true;
	}
}
