/*
 * Feeds a user page list with one user's discover items. Each item is drawn as a DiscoverItemView,
 * and an empty-state layout is shown when there are none. reload and loadMore both start a
 * GetUserAerialsTask that fills the shared IndexListData, replacing it or appending to it. When
 * the task ends, the adapter refreshes and reports to mLoadResultReceiver. Starting a load aborts
 * the previous task, so only one request is kept at a time.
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
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.shell.discover.detail.DiscoverItemView;
import com.evmero.ihp.shell.me.login.LoginActivity;

import java.util.List;

public class UserAerialAdapter extends
		UserPageInnerSimpleAdapter<DiscoverItem> {

	private GetUserAerialsTask mGetAerialsTask;
	private IhpUser mUser;

	public UserAerialAdapter(Context context, IhpUser user,
			IndexListData<DiscoverItem> listData) {
		super(context, listData);
		this.mUser = user;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		DiscoverItemView discoverItemView;
		// Padding and the divider are set once, when the view is created; a recycled view keeps
		// them, so only its item is rebound.
		if (convertView == null) {
			discoverItemView = new DiscoverItemView(mContext);
			int padding = mContext.getResources().getDimensionPixelOffset(
					R.dimen.page_padding_middle);
			discoverItemView.setPadding(padding, 0, padding, 0);
			discoverItemView.setDividerEnabled(true);
		} else {
			discoverItemView = (DiscoverItemView) convertView;
		}
		discoverItemView.setDiscoverItem(getData().getData().get(position), false, false);
		return discoverItemView;
	}

	@Override
	protected View getEmptyView(View convertView, ViewGroup parent) {
		// The empty tip text is set only when the layout is first inflated; a recycled empty view
		// already carries it.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.empty_work_items, parent, false);
			TextView textView = (TextView) convertView
					.findViewById(R.id.user_works_empty_tip);
			textView.setText(R.string.user_aerials_empty);
		}
		return convertView;
	}

	@Override
	public void loadMore() {
		loadData(true);
	}

	@Override
	public void reload() {
		loadData(false);
	}

	private void loadData(boolean loadMore) {
		// abort if possible
		if (mGetAerialsTask != null) {
			mGetAerialsTask.abort();
		}

		// The loadMore flag becomes the task's append mode, so true adds to the existing list and
		// false replaces it.
		mGetAerialsTask = new GetUserAerialsTask(mUser, (IndexListData<DiscoverItem>) getData(),
				loadMore) {
			@Override
			protected void onLoadSuccess(List<DiscoverItem> latestDatas,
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
				// A login-required result is reported to the receiver as a success, with loadMore
				// as the append flag, and then the login screen is started.
				if (mLoadResultReceiver != null) {
					mLoadResultReceiver.onLoadComplete(true, loadMore);
				}
				mContext.startActivity(new Intent(mContext, LoginActivity.class));
			}
		};

		// onLoading is sent before execute, so the receiver hears about the load before the task
		// is started.
		if (mLoadResultReceiver != null) {
			mLoadResultReceiver.onLoading();
		}
		mGetAerialsTask.execute();
	}

}
