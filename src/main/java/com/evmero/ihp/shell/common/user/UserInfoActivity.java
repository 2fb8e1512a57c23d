/*
 * Shows one user's profile page as a pull-to-refresh list whose header holds the name, avatar,
 * follow control, follow counts and two tab buttons, with a chat button outside the list. onCreate
 * builds the views first, then takes the user from the JSON extra (shown at once, then refetched
 * by id) or from the id extra (fetched only), and finishes when neither is present. initUser
 * creates the page adapter and both tab adapters on the first user only; later users just move the
 * data-change listener. Changes reported by the current user come back through onDataChange into
 * updateUserInfo. Clicks other than back do nothing until a user is set.
 */
package com.evmero.ihp.shell.common.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.refresh.UserRefreshListView;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.data.base.IndexListData;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.user.follow.UserFollowDetailActivity;
import com.evmero.ihp.shell.common.user.follow.UserInfoFollowView;
import com.evmero.ihp.shell.common.user.settings.AvatarDetailDialog;
import com.evmero.ihp.shell.common.user.settings.UserSettingsActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.shell.message.chat.detail.ChatDetailActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息面板
 */
public class UserInfoActivity extends BaseActivity
	implements View.OnClickListener, JsonItem.DataChangeListener {
	/**
	 * Extra keys read in onCreate, where a JSON user takes precedence over a bare id;
	 * UserInfoDialog fills the JSON key.
	 */
	public final static String INTENT_USER_JSON = "user_json";
	public final static String INTENT_USER_ID = "user_id";

	// UI
	private UserRefreshListView mPullToRefreshList;
	private View mBackBtn;
	private View mProfilesBtn;
	private TextView mUserNameText;
	private UserAvatarView mUserAvatarView;
	private UserInfoFollowView mUserFollowView;
	private TextView mFollowingCount;
	private TextView mFollowersCount;
	private View mAerialsBtn;
	private View mDynamicsBtn;
	
	private View mChatBtn;
	
	// 当前展示用户
	private IhpUser mUser;

	// 详情列表adapter
	private UserPageAdapter mUserPageAdapter;
	private UserAerialAdapter mAerialAdapter;
	private UserDynamicAdapter mDynamicsAdapter;
	
	/**
	 * At most one profile request is kept; loadUserInfo aborts the previous one and finish aborts
	 * the last.
	 */
	private IhpRequestTask mLoadUserInfoTask;
	
	/**
	 * Page sizes handed to the IndexListData instances built in initUser for the two tabs.
	 */
	private final static int AERIAL_PAGE_SIZE = 20;
	private final static int DYNAMIC_PAGE_SIZE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.onEvent(this, "click_portrait_work");
		
		initViews();
		
		// With a JSON user the header is filled before the network reply, then loadUserInfo
		// refreshes it by the same id.
		IhpUser user = getUserFromIntent(getIntent());
		if (user != null) {
			initUser(user);
			loadUserInfo(user.getUserId());
		} else {
			String userId = getUserIdFromIntent(getIntent());
			if (userId != null) {
				loadUserInfo(userId);
			} else {
				// Neither extra is present, so there is nothing to show and the screen closes.
				ToastUtil.debug("invalid user");
				finish();
			}
		}
	}
	
	/**
	 * Returns null both when the extra is absent and when it is not valid JSON, so either case
	 * falls through to the id extra.
	 */
	private IhpUser getUserFromIntent(Intent intent) {
		String userJson = intent.getStringExtra(INTENT_USER_JSON);
		if (userJson == null) {
			return null;
		}
		try {
			JSONObject object = new JSONObject(userJson);
			IhpUser user = new IhpUser();
			user.loadFromJson(object);
			return user;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private String getUserIdFromIntent(Intent intent) {
		return intent.getStringExtra(INTENT_USER_ID);
	}
	
	/**
	 * Must run before initUser, which uses the list and the tab buttons. The header is inflated
	 * against the list's inner view without attaching, then added with addHeaderView so it scrolls
	 * with the rows.
	 */
	private void initViews() {
		setContentView(R.layout.user_page);
		
		// pull refresh list
		mPullToRefreshList = (UserRefreshListView) findViewById(R.id.user_page_list);
		
		// init header
		View header = LayoutInflater.from(this).inflate(
						R.layout.user_page_header,
						mPullToRefreshList.getRefreshableView(),
						false);
		mBackBtn = header.findViewById(R.id.user_info_back);
		mBackBtn.setOnClickListener(this);
		mProfilesBtn = header.findViewById(R.id.user_info_profiles);
		mProfilesBtn.setOnClickListener(this);
		mUserNameText = (TextView) header.findViewById(R.id.user_name);
		mUserAvatarView = (UserAvatarView) header.findViewById(R.id.user_avatar);
		mUserAvatarView.setOnClickListener(this);
		mUserFollowView = (UserInfoFollowView) header.findViewById(R.id.user_info_follow);
		mFollowingCount = (TextView) header.findViewById(R.id.following_count);
		mFollowingCount.setOnClickListener(this);
		mFollowersCount = (TextView) header.findViewById(R.id.followers_count);
		mFollowersCount.setOnClickListener(this);
		
		mAerialsBtn = header.findViewById(R.id.user_aerials_btn);
		mAerialsBtn.setOnClickListener(this);
		mDynamicsBtn = header.findViewById(R.id.user_dynamics_btn);
		mDynamicsBtn.setOnClickListener(this);
		
		mPullToRefreshList.getRefreshableView().addHeaderView(header);
		
		// The chat button comes from the activity layout, not from the header.
		mChatBtn = findViewById(R.id.user_page_chat_layout);
		mChatBtn.setOnClickListener(this);
	}
	
	/**
	 * Only the first call builds the adapters and selects the aerial tab, and they stay bound to
	 * that first user object; later calls (such as a network reply) swap mUser and its listener,
	 * then redraw the header.
	 */
	private void initUser(IhpUser user) {
		if (user == null) {
			return;
		}
		
		if (mUser == null) {
			mUserPageAdapter = new UserPageAdapter(user,
					mPullToRefreshList);
			mAerialAdapter = new UserAerialAdapter(this,
					user,
					new IndexListData<DiscoverItem>() {
						@Override
						public int getPageSize() {
							return AERIAL_PAGE_SIZE;
						}
						@Override
						protected DiscoverItem createItemFromJson(JSONObject jsonObject) {
							return DiscoverItem.fromJsonObject(jsonObject);
						}});
			mDynamicsAdapter = new UserDynamicAdapter(this,
					user,
					new IndexListData<DynamicItem>() {
						@Override
						public int getPageSize() {
							return DYNAMIC_PAGE_SIZE;
						}
						@Override
						protected DynamicItem createItemFromJson(JSONObject jsonObject) {
							DynamicItem item = new DynamicItem();
							item.loadFromJson(jsonObject);
							return item;
						}});
			
			mUserPageAdapter.addInnerAdapter(mAerialAdapter);
			mUserPageAdapter.addInnerAdapter(mDynamicsAdapter);
			// The adapter must already be added or setInnerAdapter throws; activating it may start
			// its first page load.
			mUserPageAdapter.setInnerAdapter(mAerialAdapter);
			
			mAerialsBtn.setSelected(true);
			
			mPullToRefreshList.setAdapter(mUserPageAdapter);

		} else {
			// Unregisters from the old user so its later changes stop redrawing this screen.
			mUser.removeDataChangeListener(this);
		}
		mUser = user;
		mUser.addDataChangeListener(this);
		updateUserInfo();
	}
	
	/**
	 * A negative count shows as blank text; otherwise the count goes through
	 * TextUtil.clipCountToTenThousand into the string resource.
	 */
	private void updateUserInfo() {
		if (mUser == null) {
			return;
		}
		
		mUserNameText.setText(mUser.getName());
		mUserAvatarView.setUser(mUser, 1);
		
		mUserFollowView.setUser(mUser);
		
		mFollowingCount.setText(
				mUser.getFollowingCount() < 0 ?
						"" : getResources().getString(R.string.following_count,
								TextUtil.clipCountToTenThousand(
										mUser.getFollowingCount())));
		
		mFollowersCount.setText(
				mUser.getFollowersCount() < 0 ?
						"" : getResources().getString(R.string.followers_count,
								TextUtil.clipCountToTenThousand(
										mUser.getFollowersCount())));

		// The chat button is hidden when the shown user is the signed-in user.
		mChatBtn.setVisibility(IhpApp.getInstance().getDataManager().getUserDataManager()
				.getUserData().isMySelf(mUser) ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * On success the progress closes and the fetched user goes through initUser; on failure only
	 * the progress closes, so the page keeps whatever user it already had.
	 */
	private void loadUserInfo(String userId) {
		if (mLoadUserInfoTask != null) {
			mLoadUserInfoTask.abort();
		}
		mLoadUserInfoTask = new GetUserInfoTask(userId) {
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				UserInfoActivity.this.showProgress(true);
			}
			@Override
			protected void onGetUser(IhpUser user) {
				super.onGetUser(user);
				UserInfoActivity.this.dismissProgress();
				UserInfoActivity.this.initUser(user);
			}
			@Override
			public void onRequestFail(IhpRequest request,
					FailedResponse response) {
				super.onRequestFail(request, response);
				UserInfoActivity.this.dismissProgress();
			}
		};
		mLoadUserInfoTask.execute();
	}

	private void showProfiles() {
		// The settings screen receives the user through the static setPendingUser, not an extra,
		// so it must be set before startActivity.
		UserSettingsActivity.setPendingUser(mUser);
		startActivity(new Intent(this, UserSettingsActivity.class));
	}

	private void showAvatarDetail() {
		// The avatar dialog opens only for a non-empty avatar URL.
		if (mUser.getAvatarUrl() != null && mUser.getAvatarUrl().length() > 0) {
			new AvatarDetailDialog(this, mUser.getAvatarUrl()).show();
			MobclickAgent.onEvent(this, "click_other's_portrait");
		}
	}
	
	private void showFollowingDetail() {
		Intent intent = new Intent(this, UserFollowDetailActivity.class);
		// showFollowingDetail sends follow_type 0 and showFollowersDetail sends 1, each with this
		// user's id.
		intent.putExtra("follow_type", 0);
		intent.putExtra("user_id",
				mUser.getUserId());
		startActivity(intent);
	}
	
	private void showFollowersDetail() {
		Intent intent = new Intent(this, UserFollowDetailActivity.class);
		intent.putExtra("follow_type", 1);
		intent.putExtra("user_id",
				mUser.getUserId());
		startActivity(intent);
	}
	
	private void startChat() {
		// Without a token the login screen opens instead of chat; otherwise the user is serialized
		// into the chat_with extra. A JSONException is only printed, and the string is still sent.
		if (!IhpApp.getInstance().getDataManager().getUserDataManager()
				.getUserData().hasToken()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			Intent intent = new Intent(this, ChatDetailActivity.class);
			JSONObject json = new JSONObject();
			try {
				mUser.toJson(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("chat_with",
					json.toString());
			startActivity(intent);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		if (mLoadUserInfoTask != null) {
			mLoadUserInfoTask.abort();
		}
		if (mUser != null) {
			mUser.removeDataChangeListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back always works; every other handler reads mUser, so those clicks wait for a loaded
		// user.
		if (v == mBackBtn) {
			finish();
			return;
		} else if (mUser == null) {
			return;
		}
		
		if (v == mProfilesBtn) {
			showProfiles();
		} else if (v == mUserAvatarView) {
			showAvatarDetail();
		} else if (v == mFollowingCount) {
			showFollowingDetail();
		} else if (v == mFollowersCount) {
			showFollowersDetail();
		} else if (v == mAerialsBtn && !mAerialsBtn.isSelected()) {
			MobclickAgent.onEvent(this, "click_work_on_others");
			mAerialsBtn.setSelected(true);
			mDynamicsBtn.setSelected(false);
			mUserPageAdapter.setInnerAdapter(mAerialAdapter);
		} else if (v == mDynamicsBtn && !mDynamicsBtn.isSelected()) {
			MobclickAgent.onEvent(this, "click_topic_on_others");
			mAerialsBtn.setSelected(false);
			mDynamicsBtn.setSelected(true);
			mUserPageAdapter.setInnerAdapter(mDynamicsAdapter);
		} else if (v == mChatBtn) {
			startChat();
		}
	}

	@Override
	public void onDataChange(JsonItem item) {
		updateUserInfo();
	}
}
