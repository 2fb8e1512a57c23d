/*
 * Feeds the aerial section of a combined search list and draws each item with a DiscoverItemView.
 * Its searchMore opens the dedicated AerialSearchActivity for the same keyword.
 */
package com.evmero.ihp.shell.common.search.aerial;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.shell.common.search.SearchContentAdapter;
import com.evmero.ihp.shell.discover.detail.DiscoverItemView;

public class AerialSearchAdapter extends SearchContentAdapter<DiscoverItem> {

	private BaseActivity mActivity;

	public AerialSearchAdapter(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	protected View getItemView(DiscoverItem data, View oldConvertView,
			ViewGroup parent) {
		DiscoverItemView view;
		if (null == oldConvertView) {
			view = new DiscoverItemView(parent.getContext());
		} else {
			view = (DiscoverItemView) oldConvertView;
		}
		view.setDiscoverItem(data, false, false);
		return view;
	}

	@Override
	protected int getSearchTitle() {
		return R.string.user_aerials;
	}

	@Override
	protected int getSeeMoreText() {
		return R.string.aerial_search_see_more;
	}

	@Override
	protected void searchMore(String keyword) {
		Intent intent = new Intent(mActivity, AerialSearchActivity.class);
		// The keyword is passed in the standard EXTRA_TEXT extra.
		intent.putExtra(Intent.EXTRA_TEXT, keyword);
		mActivity.startActivityForResult(intent,
				new BaseActivity.ActivityResultHandler() {
					@Override
					public void onResult(int requestCode, int resultCode,
							Intent data) {
						// When the opened screen returns RESULT_FIRST_USER, this hosting activity
						// finishes too, which closes both screens. Any other result leaves it
						// open.
						if (Activity.RESULT_FIRST_USER == resultCode) {
							mActivity.finish();
						}
					}
				});
	}
}
