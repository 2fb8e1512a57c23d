/*
 * Shows posts from followed users, switching between a login prompt and a pull-to-refresh list
 * depending on whether the stored user data holds a token. Loads run through GetDynamicFollowTask
 * against the app's shared follow DynamicData, and each new load aborts the previous task. The
 * page listens for login changes while attached. The first foreground while logged in, and the
 * first after any login change, shows the cached data and asks the list to refresh.
 */
package com.evmero.ihp.shell.dynamic.follow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.dynamic.DynamicData;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.data.me.UserStateListener;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DynamicFollowPage extends BasePage implements UserStateListener {
	private static final String PAGE_TAG = "dynamic_follow";

	private DynamicFollowAdapter mFollowAdapter;
	private View mRequestLoginLayout;
	
	private IhpRequestTask mLoadDataTask;
	private IhpPullToRefreshListView mFollowList;
	/**
	 * Set once cached data has been shown and a refresh started for the current login, and cleared
	 * by onLoginStateChange so the next foreground loads again.
	 */
	private boolean mHasUserFollowData;

	public DynamicFollowPage(Context context) {
		super(context);

		init();
	}

	private void init() {
		setContentView(R.layout.publish_follow_page);

		mRequestLoginLayout = findViewById(R.id.publish_follow_not_login);
		TextView requestLoginText = (TextView) findViewById(R.id.request_login_text);
		// The request_login_tip string is formatted with the "follow" string as its argument.
		requestLoginText.setText(getContext().getString(R.string.request_login_tip, getContext().getString(R.string.follow)));
		View followLoginBtn = mRequestLoginLayout.findViewById(R.id.go_login_btn);
		followLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestLogin();
			}
		});

		mFollowList = (IhpPullToRefreshListView) findViewById(R.id.publish_follow_list);
		mFollowList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {

			@Override
			public boolean hasMoreData() {
				return getFollowDynamicData().hasMoreData();
			}

			@Override
			public void loadMore() {
				loadData(true);
			}

			@Override
			public void reload() {
				loadData(false);
			}
		});
		// Auto load-more stays off until onForeground and is turned off again by onBackground, so
		// the list only pages in more data while the page is in front.
		mFollowList.setAutoLoadMore(false);

		mFollowAdapter = new DynamicFollowAdapter(getContext());
		mFollowList.setAdapter(mFollowAdapter);
	}

	
	
	private void loadData(final boolean loadMore) {
		if (mLoadDataTask != null) {
			// Only one load runs at a time, so a slow earlier response cannot overwrite the newer
			// one.
			mLoadDataTask.abort();
		}

		if (!isLogin()) {
			// Reporting a failed load ends the list's loading state before the login screen opens.
			mFollowList.onLoadComplete(false, loadMore);

			requestLogin();
		} else {
			mLoadDataTask = new GetDynamicFollowTask(getFollowDynamicData(), loadMore) {

				@Override
				protected void onLoginRequired() {
					// When the server reports that login is required, the page handles it the same
					// way as a missing token.
					mFollowList.onLoadComplete(false, loadMore);

					requestLogin();
				}

				@Override
				protected void onLoadSuccess(List<DynamicItem> latestDatas,
						boolean loadMore) {
					super.onLoadSuccess(latestDatas, loadMore);

					// latestDatas replaces the adapter's whole list on both reload and load-more.
					mFollowAdapter.setDynamicItems(latestDatas);
					mFollowList.onLoadComplete(true, loadMore);
				}

				@Override
				protected void onLoadFailed(int code, String message,
						boolean loadMore) {
					super.onLoadFailed(code, message, loadMore);

					mFollowList.onLoadComplete(false, loadMore);
				}
			};

			mLoadDataTask.execute();
		}
	}
	
	
	
	private DynamicData getFollowDynamicData() {
		return IhpApp.getInstance().getDataManager().getUserDataManager().getFollowDynamicsData();
	}
	
	private void requestLogin() {
		getContext().startActivity(new Intent(getContext(), LoginActivity.class));
	}
	
	private void showPageByLoginState() {
		if (isLogin()) {
			mFollowList.setVisibility(View.VISIBLE);
			mRequestLoginLayout.setVisibility(View.GONE);
		} else {
			mFollowList.setVisibility(View.GONE);
			mRequestLoginLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	private boolean isLogin() {
		return IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken();
	}
	

	@Override
	protected void onAttached() {
		super.onAttached();

		IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().addUserStateListener(this);
	}

	@Override
	protected void onDettached() {
		super.onDettached();
		IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().removeUserStateListener(this);
		// An in-flight load is aborted on detach so its callbacks do not touch this page's views
		// afterwards.
		if (mLoadDataTask != null) {
			mLoadDataTask.abort();
		}
	}

	@Override
	protected void onForeground() {
		super.onForeground();
		
		mFollowList.setAutoLoadMore(true);

		showPageByLoginState();

		if (isLogin()) {
			if (!mHasUserFollowData) {
				// Cached data is shown at once, and then the list is asked to refresh after a
				// delay.
				mFollowAdapter.setDynamicItems(getFollowDynamicData().getData());
				mFollowList.setRefreshingDelay();
				mHasUserFollowData = true;
			}

			MobclickAgent.onEvent(getContext(), "click_follow_tab_on_topic");
		}
	}

	@Override
	protected void onBackground() {
		super.onBackground();

		mFollowList.setAutoLoadMore(false);
	}

	@Override
	public String getTag() {
		return PAGE_TAG;
	}

	@Override
	public int getTitleId() {
		return R.string.follow;
	}

	@Override
	public void onLoginStateChange(boolean isLogin) {
		showPageByLoginState();

		// Only the flag is reset here, and the reload waits for the next onForeground.
		mHasUserFollowData = false;
	}

	@Override
	public void onUserInfoChange(UserData userData) {
	}
}
