/*
 * Hosts the follow tab. Depending on whether the user holds a token, it shows either a
 * pull-to-refresh list fed by DiscoverFollowAdapter or a prompt that opens LoginActivity. Refresh
 * and load-more gestures call loadData, which aborts the previous GetDiscoverFollowTask and starts
 * one that writes into the follow data shared through the user data manager and into this page's
 * own advertisement store. While attached, the page listens for login changes. A change clears
 * mHasUserFollowData, so the next onForeground pushes cached data to the adapter again.
 * Auto-load-more is on only between onForeground and onBackground.
 */
package com.evmero.ihp.shell.discover.follow;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.discover.AdvertisementData;
import com.evmero.ihp.data.discover.DiscoverListData;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.data.me.UserStateListener;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class DiscoverFollowPage extends BasePage implements UserStateListener {
	private static final String PAGE_TAG="discover_follow";
	private IhpPullToRefreshListView mFollowList;
	private DiscoverFollowAdapter mFollowAdapter;
	/**
	 * True once cached data has been pushed to the adapter since the page was created or the login
	 * state last changed.
	 */
	private boolean mHasUserFollowData;
	/**
	 * The last request started, kept so a new load or onDettached can abort it.
	 */
	private IhpRequestTask mLoadDataTask;
	private View mRequestLoginLayout;
	/**
	 * Advertisements are owned by this page, unlike the list data, which is read from the app-wide
	 * user data manager.
	 */
	private AdvertisementData mAdvertisementData;

	public DiscoverFollowPage(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		mAdvertisementData=new AdvertisementData();
		
		this.setContentView(R.layout.publish_follow_page);

		mRequestLoginLayout = this.findViewById(R.id.publish_follow_not_login);
		TextView text = (TextView) findViewById(R.id.request_login_text);
		text.setText(getContext().getString(R.string.request_login_tip, getContext().getString(R.string.follow)));
		this.findViewById(R.id.go_login_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestLogin();
					}
				});
		
		mFollowList = (IhpPullToRefreshListView) this.findViewById(R.id.publish_follow_list);
		int padding = this.getContext().getResources().getDimensionPixelOffset(R.dimen.page_padding_middle);
		// Only side padding goes on the inner list view; the top and bottom are left at zero.
		this.mFollowList.getRefreshableView().setPadding(padding, 0, padding, 0);
		mFollowList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {
			
			@Override
			public void reload() {
				loadData(false);
			}
			
			@Override
			public void loadMore() {
				loadData(true);
			}

			@Override
			public boolean hasMoreData() {
				// Load-more availability comes from the shared follow data, which
				// GetDiscoverFollowTask has just updated.
				return getFollowDiscoverData().hasMoreData();
			}
		});
		// Stays off until the page reaches the foreground.
		mFollowList.setAutoLoadMore(false);
		
		mFollowAdapter = new DiscoverFollowAdapter(this.getContext());
		this.mFollowList.setAdapter(mFollowAdapter);
	}
	
	private void loadData(final boolean loadMore) {
		// Any earlier request is aborted before the field is replaced, so a refresh supersedes a
		// running load-more and the reverse.
		if(mLoadDataTask!=null) {
			mLoadDataTask.abort();
		}
		// Without a token no request is sent; the list's loading state is ended as a failure and
		// the login screen opens.
		if(!isLogin()) {
			mFollowList.onLoadComplete(false, loadMore);
			requestLogin();
		} else {
			mLoadDataTask=new GetDiscoverFollowTask(IhpApp.getInstance().getDataManager().getUserDataManager().getFollowAerialsData(),mAdvertisementData,loadMore) {

				@Override
				protected void onLoginRequired() {
					mFollowList.onLoadComplete(false, loadMore);
					DiscoverFollowPage.this.requestLogin();
				}

				@Override
				protected void onLoadSuccess(DiscoverListData discoverData,AdvertisementData advertisementData,
						boolean loadMore) {
					super.onLoadSuccess(discoverData, advertisementData,loadMore);
					// The full merged list is handed over on both refresh and load-more, because
					// the task has already appended the new page to the shared data; the billboard
					// flag is always false here.
					mFollowAdapter.setDiscoverItems(discoverData.getData(),advertisementData.getAdvertisements(), false);
					mFollowList.onLoadComplete(true, loadMore);
				}

				@Override
				protected void onLoadFailed(int code, String msg,
						boolean loadMore) {
					super.onLoadFailed(code, msg, loadMore);
					mFollowList.onLoadComplete(false, loadMore);
				}			
			};
			mLoadDataTask.execute();
		}
	}
	
	private DiscoverListData getFollowDiscoverData() {
		return IhpApp.getInstance().getDataManager().getUserDataManager().getFollowAerialsData();
	}
	
	private void requestLogin() {
		getContext().startActivity(new Intent(getContext(),LoginActivity.class));
	}

	private void showPageByLoginState() {
		if (isLogin()) {
			this.mFollowList.setVisibility(View.VISIBLE);
			this.mRequestLoginLayout.setVisibility(View.GONE);
		} else {
			this.mFollowList.setVisibility(View.GONE);
			this.mRequestLoginLayout.setVisibility(View.VISIBLE);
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
		// The pending request is stopped when the page leaves its host, mirroring the listener
		// removal above.
		if(mLoadDataTask!=null) {
			mLoadDataTask.abort();
		}
	}
	
	@Override
	protected void onForeground() {
		super.onForeground();
		mFollowList.setAutoLoadMore(true);
		showPageByLoginState();
		if(isLogin()) {
			// On the first foreground after creation or after a login change, cached follow data
			// is shown at once and the list is asked for a delayed refresh.
			if (!mHasUserFollowData) {
				mFollowAdapter.setDiscoverItems(getFollowDiscoverData().getData(),mAdvertisementData.getAdvertisements(), false);
				mFollowList.setRefreshingDelay();
				mHasUserFollowData=true;
			}
			// The analytics event is logged on every foregrounding while the user is logged in.
			MobclickAgent.onEvent(getContext(), "click_follow_tab_on_home");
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
		// Clearing the flag makes the next onForeground re-show data and refresh for the new
		// account state.
		this.mHasUserFollowData=false;
	}

	@Override
	public void onUserInfoChange(UserData userData) {
	}
}
