/*
 * Shows a combined search screen that lists matching users and aerial items together, both filled
 * from one combo request per keyword. createSearchContentAdapter stacks the two adapters, users
 * first, in a CombineAdapter. doSearch runs an AerialComboSearchTask whose callbacks clear, refill
 * and report back to the base SearchActivity through its SearchResultReceiver. Only the newest
 * task is kept in mSearchTask, and finish aborts it.
 */
package com.evmero.ihp.shell.common.search.aerial;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.evmero.ihp.R;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.common.search.CombineAdapter;
import com.evmero.ihp.shell.common.search.SearchActivity;
import com.evmero.ihp.shell.common.search.UserSearchAdapter;

import java.util.List;

public class AerialComboSearchActivity extends SearchActivity {
	
	private UserSearchAdapter mUserSearchAdapter;
	private AerialSearchAdapter mAerialSearchAdapter;
	private AerialComboSearchTask mSearchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both adapters are assigned before super.onCreate, so createSearchContentAdapter and
		// isSearchResultEmpty find non-null fields from then on.
		mUserSearchAdapter = new UserSearchAdapter(this);
		mAerialSearchAdapter = new AerialSearchAdapter(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getEmptyTipText() {
		return R.string.aerial_search_result_empty;
	}

	@Override
	protected BaseAdapter createSearchContentAdapter() {
		CombineAdapter adapter = new CombineAdapter();
		adapter.combine(mUserSearchAdapter);
		adapter.combine(mAerialSearchAdapter);
		return adapter;
	}

	@Override
	protected boolean shouldAutoLoadMore() {
		return false;
	}

	@Override
	protected boolean isSearchResultEmpty() {
		return (0 == mUserSearchAdapter.getCount() && 0 == mAerialSearchAdapter
				.getCount());
	}

	@Override
	protected void doSearch(final String keyword, final boolean searchMore,
			final SearchResultReceiver resultReceiver) {
		// The previous task is aborted before the field is overwritten, so the field holds only
		// the request for the latest keyword.
		if (null != mSearchTask) {
			mSearchTask.abort();
		}
		mSearchTask = new AerialComboSearchTask(keyword) {
			
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				// A fresh search empties both lists at once and stores the new keyword in them; a
				// see-more search leaves the shown results in place.
				if (!searchMore) {
					mUserSearchAdapter.setData(null, keyword, false, false);
					mAerialSearchAdapter.setData(null, keyword, false, false);
				}
				resultReceiver.onSearchBegin(searchMore);
			}

			@Override
			public void onRequestFail(IhpRequest request, FailedResponse response) {
				super.onRequestFail(request, response);
				resultReceiver.onSearchFailed(searchMore);
			}

			@Override
			protected void onSearchSuccess(List<IhpUser> users, boolean hasMoreUser,
					List<DiscoverItem> aerials, boolean hasMoreAerial) {
				mUserSearchAdapter.setData(users, keyword, hasMoreUser, false);
				// The last flag is true only when at least one user came back: two users give
				// true, while a null or empty user list gives false.
				mAerialSearchAdapter.setData(aerials, keyword, hasMoreAerial, null != users && !users.isEmpty());
				resultReceiver.onSearchSuccess(searchMore);
			}
		};
		mSearchTask.execute();
	}
	
	@Override
	public void finish() {
		super.finish();
		if (null != mSearchTask) {
			mSearchTask.abort();
		}
	}
}
