/*
 * One list adapter fronting several tab adapters, showing one at a time. addInnerAdapter gives
 * each a view-type offset and its own proxy receiver; setInnerAdapter switches the current one,
 * moves the data observer and restores the footer state that adapter's proxy kept. Row and load
 * calls from the list go to the current tab, and reload also refetches the user.
 */
package com.evmero.ihp.shell.common.user;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.IhpRequestTask;

import java.util.LinkedList;
import java.util.List;

public class UserPageAdapter extends BaseAdapter
		implements IhpPullToRefreshListView.LoadInterface {
	/**
	 * Order of registration decides each adapter's type offset.
	 */
	private List<UserPageInnerAdapter> mRegistedAdapter = new LinkedList<UserPageInnerAdapter>();
	private UserPageInnerAdapter mInnerAdapter;
	private int mViewTypeCount;
	
	private IhpUser mUser;
	private IhpRequestTask mRefreshInfoTask;

	private IhpPullToRefreshListView mPullToRefreshListView;
	
	public UserPageAdapter(IhpUser user,
			IhpPullToRefreshListView pullToRefreshListView) {
		super();
		this.mUser = user;
		this.mPullToRefreshListView = pullToRefreshListView;
	}

	public void addInnerAdapter(UserPageInnerAdapter innerAdapter) {
		if (innerAdapter != null) {
			// Offsets accumulate: a first adapter with 2 types gets offset 0, a second gets 2,
			// giving 4 types in all, so rows of different tabs never share recycled views. Android
			// list views read the type count when the adapter is set, so all inner adapters are
			// added before that, as UserInfoActivity does.
			innerAdapter.setTypeOffset(mViewTypeCount);
			innerAdapter.setLoadResultReceiver(
					new LoadResultReceiverProxy(innerAdapter));
		
			mViewTypeCount += innerAdapter.getViewTypeCount();
			mRegistedAdapter.add(innerAdapter);
		}
	}
	
	/**
	 * Throws for an adapter that was not added. The old adapter is deactivated and unobserved so
	 * its late changes do not redraw the list; the new one is activated, which may start its first
	 * load.
	 */
	public void setInnerAdapter(UserPageInnerAdapter innerAdapter) {
		if (!mRegistedAdapter.contains(innerAdapter)) {
			throw new IllegalArgumentException("innerAdapter not added!");
		}
		if (mInnerAdapter != null) {
			mInnerAdapter.unregisterDataSetObserver(mDataSetObserver);
			mInnerAdapter.setActivated(false);
		}
		mInnerAdapter = innerAdapter;
		mInnerAdapter.setActivated(true);
		
		LoadResultReceiverProxy proxy = (LoadResultReceiverProxy)
				mInnerAdapter.getLoadResultReceiver();
		mPullToRefreshListView.getLoadMoreFooter().setVisible(
				proxy.loadFooterVisible);
		mPullToRefreshListView.getLoadMoreFooter().setState(
				proxy.loadFooterState);
		mInnerAdapter.registerDataSetObserver(mDataSetObserver);
		mInnerAdapter.notifyDataSetChanged();
		
		mPullToRefreshListView.setLoadInterface(this);
	}
	
	@Override
	public int getCount() {
		return mInnerAdapter == null ? 0 : mInnerAdapter.getCount() ;
	}

	@Override
	public Object getItem(int position) {
		return mInnerAdapter == null ? 
				null : mInnerAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		return mInnerAdapter == null ? 0 : 
				mInnerAdapter.getViewTypeWithOffset(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return mViewTypeCount;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Rows such as an empty tip may be disabled, so each position is asked of the current tab.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mInnerAdapter == null ? false : 
				mInnerAdapter.isEnabled(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mInnerAdapter == null ? null : 
				mInnerAdapter.getView(position, convertView, parent);
	}
	
	/**
	 * Relays the current inner adapter's notifications as this adapter's own.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
		
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		};
	};
	
	@Override
	public boolean hasMoreData() {
		return mInnerAdapter.hasMoreData();
	}

	@Override
	public void loadMore() {
		mInnerAdapter.loadMore();
	}

	@Override
	public void reload() {
		mInnerAdapter.reload();
		refreshUserInfo();
	}
	
	/**
	 * Aborts any previous refresh. The result is passed to set on the existing IhpUser instead of
	 * replacing it, so everything holding that object keeps its reference.
	 */
	private void refreshUserInfo() {
		if (mUser == null) {
			return;
		}
		
		if (mRefreshInfoTask != null) {
			mRefreshInfoTask.abort();
		}
		
		mRefreshInfoTask = new GetUserInfoTask(mUser.getUserId()) {
			@Override
			protected void onGetUser(IhpUser user) {
				super.onGetUser(user);
				UserPageAdapter.this.mUser.set(user);
			}
		};
		mRefreshInfoTask.execute();
	}
	
	/**
	 * Remembers footer visibility and state for one inner adapter even while it is hidden, and
	 * touches the list only while that adapter is current.
	 */
	private class LoadResultReceiverProxy
			implements UserPageInnerAdapter.LoadResultReceiver {
		private int loadFooterState;
		private boolean loadFooterVisible;
		private UserPageInnerAdapter innerAdapter;
		
		public LoadResultReceiverProxy(UserPageInnerAdapter innerAdapter) {
			super();
			this.innerAdapter = innerAdapter;
			// The footer is visible when the list has items or the adapter has no empty layout, so
			// an empty list showing its empty tip hides it.
			loadFooterVisible = innerAdapter.getData().getData().size() > 0 ||
					!innerAdapter.hasEmptyLayout();
		}

		@Override
		public void onLoading() {
			// State values: 1 while loading; after a successful load 3 with items or 0 without; 2
			// after a failed load-more. A failed reload leaves the state as it was.
			loadFooterState = 1;
			if (mInnerAdapter == innerAdapter) {
				mPullToRefreshListView.getLoadMoreFooter().setState(
						loadFooterState);
			}
		}

		@Override
		public void onLoadComplete(boolean success, boolean loadMore) {
			loadFooterVisible = innerAdapter.getData().getData().size() > 0 ||
					!innerAdapter.hasEmptyLayout();
			if (success) {
				loadFooterState = innerAdapter.getData().getData().size() > 0 ?
						3 : 0;
			} else if (loadMore) {
				loadFooterState = 2;
			}
			if (mInnerAdapter == innerAdapter) {
				mPullToRefreshListView.onLoadComplete(success, loadMore);
				mPullToRefreshListView.setLoadingMoreVisible(
						loadFooterVisible);
			} else if (!loadMore) {
				mPullToRefreshListView.onLoadComplete(success, false);
			}
		}

		@Override
		public void updateFooterState() {
			loadFooterVisible = innerAdapter.getData().getData().size() > 0 ||
					!innerAdapter.hasEmptyLayout();
			if (mInnerAdapter == innerAdapter) {
				mPullToRefreshListView.setLoadingMoreVisible(
						loadFooterVisible);
			}
		}
	}
}
