/*
 * Shows a combined search screen that lists matching users and dynamic items together, both filled
 * from one combo request per keyword. createSearchContentAdapter stacks the user adapter before
 * the dynamic adapter. doSearch runs a DynamicComboSearchTask whose callbacks reset, refill and
 * report to the base SearchActivity's SearchResultReceiver. Only the newest task is kept in
 * mSearchTask, and finish aborts it.
 */
package com.evmero.ihp.shell.common.search.dynamic;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.evmero.ihp.R;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.shell.common.search.CombineAdapter;
import com.evmero.ihp.shell.common.search.SearchActivity;
import com.evmero.ihp.shell.common.search.UserSearchAdapter;

import java.util.List;

public class DynamicComboSearchActivity extends SearchActivity {
	
	private UserSearchAdapter mUserAdapter;
	private DynamicSearchAdapter mDynamicAdapter;
	private DynamicComboSearchTask mSearchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapters are assigned before super.onCreate, so the overrides that read them find
		// non-null fields from then on.
		mUserAdapter = new UserSearchAdapter(this);
		mDynamicAdapter = new DynamicSearchAdapter(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getEmptyTipText() {
		return R.string.dynamic_search_result_empty;
	}

	@Override
	protected BaseAdapter createSearchContentAdapter() {
		CombineAdapter adapter = new CombineAdapter();
		adapter.combine(mUserAdapter);
		adapter.combine(mDynamicAdapter);
		return adapter;
	}

	@Override
	protected boolean shouldAutoLoadMore() {
		return false;
	}

	@Override
	protected boolean isSearchResultEmpty() {
		return (0 == mUserAdapter.getCount() && 0 == mDynamicAdapter
				.getCount());
	}

	@Override
	protected void doSearch(final String keyword, final boolean searchMore,
			final SearchResultReceiver resultReceiver) {
		// The earlier task is aborted before being replaced, so only the request for the latest
		// keyword stays tracked.
		if (null != mSearchTask) {
			mSearchTask.abort();
		}
		mSearchTask = new DynamicComboSearchTask(keyword) {
			
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				// For a new keyword, both lists are emptied as the request starts; for a see-more
				// search, the current rows are kept.
				if (!searchMore) {
					mUserAdapter.setData(null, keyword, false, false);
					mDynamicAdapter.setData(null, keyword, false, false);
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
					List<DynamicItem> dynamics, boolean hasMoreDynamic) {
				mUserAdapter.setData(users, keyword, hasMoreUser, false);
				// The final flag is true only when the user list has entries: one user gives true,
				// and a null or empty list gives false.
				mDynamicAdapter.setData(dynamics, keyword, hasMoreDynamic, null != users && !users.isEmpty());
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
