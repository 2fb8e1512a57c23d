/*
 * Shows a paged search screen for dynamic items only, which DynamicSearchAdapter opens for more
 * results. It gives the base IndividualSearchActivity the search endpoint, a page size of 20, a
 * parser that marks each item as a search result, and the row view.
 */
package com.evmero.ihp.shell.common.search.dynamic;

import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.R;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.common.search.IndividualSearchActivity;

import org.json.JSONObject;

public class DynamicSearchActivity extends IndividualSearchActivity<DynamicItem> {
	private final String API_URL = Define.IHP_HOST + "/api/thread_search";
	private static final int PAGE_SIZE = 20;
	private PageListData<DynamicItem> mSearchResultData;

	@Override
	protected String getApiUrl() {
		return API_URL;
	}

	@Override
	protected View getItemView(DynamicItem data, View oldConvertView,
			ViewGroup parent) {
		DynamicSearchItemView view;
		if (null == oldConvertView) {
			view = new DynamicSearchItemView(this);
		} else {
			// A recycled row is reused directly, on the assumption that it is a
			// DynamicSearchItemView created here.
			view = (DynamicSearchItemView) oldConvertView;
		}
		view.setDynamicItem(data);
		return view;
	}

	@Override
	protected PageListData<DynamicItem> getSearchData() {
		// The data object is built on the first call and cached, so every later call returns the
		// same instance.
		if (null == mSearchResultData) {
			mSearchResultData = new PageListData<DynamicItem>() {
				@Override
				public int getPageSize() {
					return PAGE_SIZE;
				}

				@Override
				protected DynamicItem createItemFromJson(JSONObject jsonObject) {
					// This parser always returns an item for any JSON object, unlike the aerial
					// parser, which can yield null.
					DynamicItem dynamic = new DynamicItem();
					dynamic.loadFromJson(jsonObject);
					dynamic.setIsSearch(true);
					return dynamic;
				}
			};
		}
		return mSearchResultData;
	}

	@Override
	protected int getSearchTitle() {
		return R.string.user_dynamics;
	}

	@Override
	protected int getEmptyTipText() {
		return R.string.dynamic_search_result_empty;
	}

	@Override
	protected boolean isBackEnabled() {
		return true;
	}
}
