/*
 * Shows the signed-in user's followed users in a pull-to-refresh list backed by
 * MyFollowingDetailAdapter. init builds the title bar and the list, wires the list's reload and
 * load-more callbacks to loadData, and starts a first-page load. Each loadData call aborts any
 * running request and creates a new GetUserFollowTask. Every task shares mFollowingUsersData, so
 * paging state carries from one load to the next. Results, together with the recommended users
 * from the first page, are pushed into the adapter, and finish and onDestroy abort the outstanding
 * task.
 */
package com.evmero.ihp.shell.me.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.IhpPullToRefreshExpandListView;
import com.evmero.ihp.common.customview.refresh.IhpPullToRefreshListView;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.common.user.UserListData;
import com.evmero.ihp.shell.common.user.follow.GetUserFollowTask;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyFollowingDetailActivity extends BaseActivity {
    
    private IhpPullToRefreshExpandListView mFollowList;
    private MyFollowingDetailAdapter mFollowAdapter;

    /**
     * Paging state handed to every GetUserFollowTask; one instance lives for the whole activity,
     * so a load-more continues from where the previous request left it.
     */
    private UserListData mFollowingUsersData;
    /**
     * Only the latest request is held; it is aborted before a new one starts and again when the
     * activity finishes or is destroyed.
     */
    private IhpRequestTask mGetFollowingsTask;
    private List<IhpUser> mRecommendUsers;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "follow_list");
        init();
    }

    private void init() {
        mFollowingUsersData = new UserListData();
        setContentView(R.layout.user_follow_list_ayout);
        ((TextView) findViewById(R.id.title_bar_text))
                .setText(getResources().getString(R.string.following));
        findViewById(R.id.title_bar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        mFollowList = (IhpPullToRefreshExpandListView) findViewById(R.id.user_follow_list);
        mFollowAdapter = new MyFollowingDetailAdapter(this);
        mFollowList.getRefreshableView().setAdapter(
                mFollowAdapter);
        // Pull-down maps to loadData(false) and load-more to loadData(true), and hasMoreData
        // answers from the shared paging state.
        mFollowList
                .setLoadInterface(new IhpPullToRefreshListView.LoadInterface() {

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

        loadData(false);
    }

    private void loadData(boolean loadMore) {
        if(mGetFollowingsTask != null) {
            mGetFollowingsTask.abort();
        }
        
        // Without a token nothing is requested: the login screen is opened and the list is told
        // the load ended unsuccessfully.
        if (!getUserData().hasToken()) {
            requestLogin();
            mFollowList.onLoadComplete(false, loadMore);
            return;
        }
        
        mGetFollowingsTask = new GetUserFollowTask(true,
                getUserData().getUserId(), mFollowingUsersData, loadMore) {
            
            @Override
            protected void onLoadSuccess(List<IhpUser> followingUsers,
                    List<IhpUser> recommendUsers, boolean loadMore,
                    boolean loadFirstPage) {
                super.onLoadSuccess(followingUsers, recommendUsers, loadMore,
                    loadFirstPage);
                mFollowList.setLoadingMoreVisible(mFollowingUsersData
                    .hasMoreData());
                // Only a first-page response replaces the recommendations, so the ones captured
                // then stay in place when later pages arrive.
                if (loadFirstPage) {
                    mRecommendUsers = recommendUsers;
                }

                // The adapter gets the following users as the task reports them, plus the stored
                // recommendations, and only then is the list told the load succeeded.
                mFollowAdapter.setUsers(followingUsers, mRecommendUsers);
                mFollowList.onLoadComplete(true, loadMore);
            }

            @Override
            protected void onLoadFailed(boolean loadMore) {
                super.onLoadFailed(loadMore);

                mFollowList.onLoadComplete(false, loadMore);
            }

            @Override
            protected void onLoginRequired() {
                requestLogin();
                mFollowList.onLoadComplete(false, loadMore);
            }
        };

        mGetFollowingsTask.execute();
    }

    private void requestLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }
    
    /**
     * Aborting here as well as in onDestroy drops the request as soon as the screen is closed, not
     * only when the activity is destroyed.
     */
    @Override
    public void finish() {
        super.finish();
        if(mGetFollowingsTask != null) {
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

    /**
     * Reads the user data from the app-wide data manager on each call, so a login made in the
     * meantime is seen by the next load.
     */
    private UserData getUserData() {
        return IhpApp.getInstance().getDataManager()
                .getUserDataManager().getUserData();
    }
    
}
