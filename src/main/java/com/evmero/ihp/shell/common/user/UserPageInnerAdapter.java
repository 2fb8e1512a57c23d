/*
 * Base for one tab of the user page: wraps a BaseListData, tracks whether the tab is active,
 * shifts its view types by an offset set by UserPageAdapter, and reports loads through a receiver
 * that adapter installs. Subclasses supply the row views, the empty-layout rule and the loading.
 */
package com.evmero.ihp.shell.common.user;

import android.content.Context;
import android.widget.BaseAdapter;

import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.base.BaseListData;
import com.evmero.ihp.model.JsonItem;

public abstract class UserPageInnerAdapter<T extends JsonItem>
		extends BaseAdapter implements IhpPullToRefreshListView.LoadInterface {
	private boolean mIsActivated;
	private int mTypeOffset;
	private BaseListData<T> mData;
	protected Context mContext;
	protected LoadResultReceiver mLoadResultReceiver;

	public UserPageInnerAdapter(Context context, BaseListData<T> data) {
		mContext = context;
		mData = data;
	}
	
	public void setActivated(boolean activated) {
		if (mIsActivated != activated) {
			mIsActivated = activated;
			onActivatedChange(mIsActivated);
		}
	}
	
	public boolean isActivated() {
		return mIsActivated;
	}
	
	/**
	 * Activating an empty list that still has data to fetch starts its first load, so a tab
	 * fetches nothing until it is first shown.
	 */
	protected void onActivatedChange(boolean activated) {
		if (activated && mData.getData().size() == 0 &&
				getData().hasMoreData()) {
			loadMore();
		}
	}
	
	public void setLoadResultReceiver(LoadResultReceiver receiver) {
		mLoadResultReceiver = receiver;
	}
	
	public LoadResultReceiver getLoadResultReceiver() {
		return mLoadResultReceiver;
	}
	
	/**
	 * Example: offset 2 and local type 1 give type 3 in the combined adapter.
	 */
	public final int getViewTypeWithOffset(int originType) {
		return mTypeOffset + getItemViewType(originType);
	}
	
	public final void setTypeOffset(int offset) {
		mTypeOffset = offset;
	}
	
	public BaseListData<T> getData() {
		return mData;
	}
	
	public abstract boolean hasEmptyLayout();
	@Override
	public boolean hasMoreData() {
		return mData.hasMoreData();
	}

	/**
	 * Implemented by UserPageAdapter's proxy to track footer state per tab.
	 */
	public static interface LoadResultReceiver {
		public void onLoading();
		public void onLoadComplete(boolean success, boolean loadMore);
		public void updateFooterState();
	}
}
