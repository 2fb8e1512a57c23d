/*
 * Feeds a user page list with one user's dynamic items. Each item is drawn as a DynamicItemView,
 * and an empty-state layout is shown when the list is empty. reload replaces and loadMore appends,
 * both by starting a GetUserDynamicTask on the shared IndexListData. On success the adapter
 * refreshes and tells mLoadResultReceiver; on failure it only tells the receiver. A new load
 * aborts the previous task, so one request is kept at a time.
 */
package com.evmero.ihp.shell.common.user;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.data.base.IndexListData;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.dynamic.DynamicItemView;
import com.evmero.ihp.shell.me.login.LoginActivity;

import java.util.List;

public class UserDynamicAdapter extends
		UserPageInnerSimpleAdapter<DynamicItem> {
	
	/**
	 * Held as the base task type because only abort and execute are called on it.
	 */
	private IhpRequestTask mGetDynamicTask;
	private IhpUser mUser;

	public UserDynamicAdapter(Context context, IhpUser user, IndexListData<DynamicItem> listData) {
		super(context, listData);
		mUser = user;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		DynamicItem dynamicItem = getData().getData().get(position);
		DynamicItemView dynamicItemView;
		if (convertView == null) {
			dynamicItemView = new DynamicItemView(mContext);
			int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.page_padding_middle);
			dynamicItemView.setPadding(padding, 0, padding, 0);
		} else {
			dynamicItemView = (DynamicItemView) convertView;
		}
		// The flag is true for every row but the last: with 3 items, positions 0 and 1 get true
		// and position 2 gets false.
		dynamicItemView.setDynamicItem(dynamicItem, position < getData().getData().size() - 1);
		return dynamicItemView;
	}

	@Override
	protected View getEmptyView(View convertView, ViewGroup parent) {
		// The tip text is set only on first inflate; recycled empty views keep it.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_work_items, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.user_works_empty_tip);
			textView.setText(R.string.user_dynamic_emtpy);
		}
		return convertView;
	}

	@Override
	public void loadMore() {
		loadDynamic(true);
	}

	@Override
	public void reload() {
		loadDynamic(false);
	}

	private void loadDynamic(boolean loadMore) {
		// abort if possible
		if (mGetDynamicTask != null) {
			mGetDynamicTask.abort();
		}
		
		// mUser must be non-null, because its id is read when the task is built; loadMore is
		// passed as the append mode.
		mGetDynamicTask = new GetUserDynamicTask(mUser.getUserId(), (IndexListData<DynamicItem>) getData(), loadMore) {
			@Override
			protected void onLoadSuccess(List<DynamicItem> latestDatas,
					boolean appendMode) {
				super.onLoadSuccess(latestDatas, appendMode);
				notifyDataSetChanged();
				if (mLoadResultReceiver != null) {
					mLoadResultReceiver.onLoadComplete(true, appendMode);
				}
			}

			@Override
			protected void onLoadFailed(int code, String message,
					boolean appendMode) {
				super.onLoadFailed(code, message, appendMode);
				if (mLoadResultReceiver != null) {
					mLoadResultReceiver.onLoadComplete(false, appendMode);
				}
			}

			@Override
			protected void onLoginRequired() {
				super.onLoginRequired();
				// A login-required result is reported as a success, with loadMore as the append
				// flag, before the login screen is started.
				if (mLoadResultReceiver != null) {
					mLoadResultReceiver.onLoadComplete(true, loadMore);
				}
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			}

		};

		// The receiver is told the load has begun before execute is called.
		if (mLoadResultReceiver != null) {
			mLoadResultReceiver.onLoading();
		}
		mGetDynamicTask.execute();
	}

	

}
