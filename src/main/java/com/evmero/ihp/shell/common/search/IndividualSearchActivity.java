/*
 * The base search screen for one kind of result. Subclasses supply the API URL, the paged data
 * store, a title and the row views, and this class runs the searches and fills a single
 * SearchContentAdapter. doSearch aborts any running SearchTask before starting a new one. A fresh
 * search, as opposed to a load-more, clears the stored data and the adapter when its request
 * begins. Each success passes the loaded list and keyword to the adapter and then tells the
 * receiver. Whether to auto-load more, and whether the result is empty, are both read from the
 * paged data store.
 */
package com.evmero.ihp.shell.common.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmero.ihp.data.base.PageListData;
import com.evmero.ihp.model.IJsonAble;
import com.evmero.ihp.net.IhpRequest;

import java.util.List;

public abstract class IndividualSearchActivity<T extends IJsonAble> extends SearchActivity {
	private SearchContentAdapter<T> mSearchContentAdapter;
	private SearchTask<T> mSearchTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate so the adapter already exists during base-class creation;
		// the null check makes later calls return this same instance.
		createSearchContentAdapter();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected BaseAdapter createSearchContentAdapter() {
		if (mSearchContentAdapter == null) {
			mSearchContentAdapter = new SearchContentAdapter<T>() {
				@Override
				protected int getSearchTitle() {
					return IndividualSearchActivity.this.getSearchTitle();
				}

				@Override
				protected View getItemView(T data, View convertView, ViewGroup parent) {
					return IndividualSearchActivity.this.getItemView(data, convertView, parent);
				}

				@Override
				protected int getSeeMoreText() {
					// Returns no see-more text and does nothing on searchMore, because further
					// pages come in through shouldAutoLoadMore.
					return 0;
				}

				@Override
				protected void searchMore(String keyword) {
				}
			};
		}
		return mSearchContentAdapter;
	}

	@Override
	protected boolean shouldAutoLoadMore() {
		return getSearchData().hasMoreData();
	}

	@Override
	protected boolean isSearchResultEmpty() {
		return getSearchData().getData().isEmpty();
	}

	@Override
	protected void doSearch(final String keyword, final boolean searchMore, final SearchResultReceiver resultReceiver) {
		if (mSearchTask != null) {
			mSearchTask.abort();
		}
		mSearchTask = new SearchTask<T>(getApiUrl(), getSearchData(), keyword, searchMore) {
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				// Only a fresh search clears the data; a load-more keeps what was already loaded.
				if (!searchMore) {
					IndividualSearchActivity.this.getSearchData().clear();
					mSearchContentAdapter.setData(null, keyword, false, false);
				}
				resultReceiver.onSearchBegin(searchMore);
			}

			@Override
			protected void onLoadSuccess(List<T> latestDatas, boolean loadMore) {
				super.onLoadSuccess(latestDatas, loadMore);

				// The adapter gets the list reported by this load, together with the keyword.
				mSearchContentAdapter.setData(latestDatas, keyword, false, false);
				resultReceiver.onSearchSuccess(loadMore);
			}

			@Override
			protected void onLoadFailed(int code, String message, boolean loadMore) {
				super.onLoadFailed(code, message, loadMore);

				resultReceiver.onSearchFailed(loadMore);
			}
		};
		mSearchTask.execute();
	}

	protected abstract String getApiUrl();

	protected abstract PageListData<T> getSearchData();

	protected abstract int getSearchTitle();

	protected abstract View getItemView(T data, View convertView, ViewGroup parent);

	@Override
	public void finish() {
		super.finish();
		// Any running search is aborted when the screen finishes.
		if (mSearchTask != null) {
			mSearchTask.abort();
		}
	}
}
