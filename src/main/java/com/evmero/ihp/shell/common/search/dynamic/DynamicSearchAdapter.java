/*
 * Feeds the dynamic section of a combined search list, drawing each item with
 * DynamicSearchItemView. Its searchMore opens DynamicSearchActivity for the same keyword.
 */
package com.evmero.ihp.shell.common.search.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.common.search.SearchContentAdapter;

public class DynamicSearchAdapter extends SearchContentAdapter<DynamicItem> {

	private BaseActivity mActivity;

	public DynamicSearchAdapter(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	protected View getItemView(DynamicItem data, View oldConvertView,
			ViewGroup parent) {
		DynamicSearchItemView view;
		if (null == oldConvertView) {
			view = new DynamicSearchItemView(parent.getContext());
		} else {
			view = (DynamicSearchItemView) oldConvertView;
		}
		view.setDynamicItem(data);
		return view;
	}

	@Override
	protected int getSearchTitle() {
		return R.string.user_dynamics;
	}

	@Override
	protected int getSeeMoreText() {
		return R.string.dynamic_search_see_more;
	}

	@Override
	protected void searchMore(String keyword) {
		Intent intent = new Intent(mActivity, DynamicSearchActivity.class);
		// The keyword is carried in the standard EXTRA_TEXT extra.
		intent.putExtra(Intent.EXTRA_TEXT, keyword);
		mActivity.startActivityForResult(intent,
				new BaseActivity.ActivityResultHandler() {
					@Override
					public void onResult(int requestCode, int resultCode,
							Intent data) {
						// If the opened screen ends with RESULT_FIRST_USER, the hosting activity
						// is finished as well. Any other result leaves it open.
						if (Activity.RESULT_FIRST_USER == resultCode) {
							mActivity.finish();
						}
					}
				});
	}
}
