/*
 * Screen that shows one user's following or follower list in a pull-to-refresh expandable list.
 * onCreate reads the user id and the list kind from the intent, and init builds the title, the
 * adapter and the load callbacks, then starts the first load. Every load goes through loadData,
 * which aborts any running GetUserFollowTask and starts a new one against a single shared
 * UserListData, so pages accumulate across load-more calls. The task's callbacks push the
 * accumulated list into FollowUserAdapter and end the list's loading state.
 */
package com.evmero.ihp.shell.common.user.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.IhpPullToRefreshExpandListView;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.user.UserListData;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class UserFollowDetailActivity extends BaseActivity {
    public static final String INTENT_USER_ID = "user_id";
    public static final String INTENT_FOLLOW_TYPE = "follow_type";
    public static final int TYPE_FOLLOWING = 0;
    public static final int TYPE_FOLLOWERS = TYPE_FOLLOWING + 1;
    
    private String mUserId;
    private boolean mFollowingOrFollowers;
    private IhpPullToRefreshExpandListView mFollowList;
    private FollowUserAdapter mFollowAdapter;
    private UserListData mFollowingUsersData;
    private IhpRequestTask mGetFollowingsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getStringExtra(INTENT_USER_ID);
        // A missing extra defaults to following, and any value other than TYPE_FOLLOWING, not only
        // TYPE_FOLLOWERS, shows the followers list.
        mFollowingOrFollowers = getIntent().getIntExtra(INTENT_FOLLOW_TYPE, TYPE_FOLLOWING) == TYPE_FOLLOWING;
        MobclickAgent.onEvent(this, mFollowingOrFollowers ? "follow_list" : "fan_list");
        init();
    }
    
    private boolean isMySelf(String userId) {
        // A null id is never treated as the current user; any other id is compared with the
        // logged-in user's id.
        return userId != null && userId.equals(IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getUserId());
    }
    
    private void init() {
        // This data object is created once here, so that refreshes and load-more calls all write
        // into the same object.
        mFollowingUsersData = new UserListData();
        setContentView(R.layout.user_follow_list_ayout);
        ((TextView)findViewById(R.id.title_bar_text))
            .setText(mFollowingOrFollowers ? (isMySelf(mUserId) ? R.string.following : R.string.user_followings_title) 
                : (isMySelf(mUserId) ? R.string.follower : R.string.user_followers_title));
        findViewById(R.id.title_bar_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFollowList = (IhpPullToRefreshExpandListView)findViewById(R.id.user_follow_list);
        // The empty tip depends on the list's kind and on whether the list belongs to the current user.
        mFollowAdapter = new FollowUserAdapter(this, getResources().getString(mFollowingOrFollowers
                ? (isMySelf(mUserId) ? R.string.my_followings_empty : R.string.user_followings_empty)
                : (isMySelf(mUserId) ? R.string.my_followers_empty : R.string.user_followers_empty)));
        mFollowList.getRefreshableView().setAdapter(mFollowAdapter);
        // The list uses this interface to ask whether more pages exist and to trigger loadMore or
        // reload, and both of those go through loadData.
        mFollowList.setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {

            @Override
            public boolean hasMoreData() {
                return mFollowingUsersData.hasMoreData();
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
        // The first load is a refresh, so it requests page 0.
        loadData(false);
    }
    
    private void loadData(final boolean loadMore) {
        // Only the latest task is kept, and the earlier one is aborted before a new task is
        // created on the shared data.
        if (mGetFollowingsTask != null) {
            mGetFollowingsTask.abort();
        }
        mGetFollowingsTask = new GetUserFollowTask(mFollowingOrFollowers, mUserId, mFollowingUsersData, loadMore) {
            @Override
            protected void onLoadSuccess(List<IhpUser> followingUsers,
                    List<IhpUser> recommendUsers, boolean loadMore, boolean loadFirstPage) {
                super.onLoadSuccess(followingUsers, recommendUsers, loadMore, loadFirstPage);
                // The load-more footer stays visible only while the shared data reports more
                // pages.
                mFollowList.setLoadingMoreVisible(mFollowingUsersData.hasMoreData());
                // The adapter receives the accumulated list, and notifyDataSetChanged redraws it
                // even when it is the same list object as before.
                mFollowAdapter.setUsers(followingUsers);
                mFollowList.onLoadComplete(true, loadMore);
            }
            
            @Override
            protected void onLoadFailed(boolean loadMore) {
                super.onLoadFailed(loadMore);
                mFollowList.onLoadComplete(false, loadMore);
            }
            
            @Override
            protected void onLoginRequired() {
                UserFollowDetailActivity.this.requestLogin();
                // The load is ended as failed so that the list leaves its loading state while the
                // login screen opens.
                mFollowList.onLoadComplete(false, loadMore);
            }
        };
        mGetFollowingsTask.execute();
    }
    
    private void requestLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }
    
    @Override
    public void finish() {
        super.finish();
        // Aborting here stops the request as soon as the screen starts closing; onDestroy aborts
        // it again later.
        if (mGetFollowingsTask != null) {
            mGetFollowingsTask.abort();
        }
    }

    @Override
    protected void onDestroy() {
        if (mGetFollowingsTask != null) {
            mGetFollowingsTask.abort();
        }
        super.onDestroy();
    }
}
