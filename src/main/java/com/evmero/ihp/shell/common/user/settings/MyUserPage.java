/*
 * Builds the signed-in user's own profile page: a pull-to-refresh list whose two header views are
 * the user info panel and a two-button switch bar, backed by one page adapter that swaps between
 * an aerials adapter and a dynamics adapter. Listeners on the user data and on both item lists are
 * added in onAttached and removed in onDettached, so the adapters and panel update only while the
 * page is attached. The first time each tab is shown, the list is asked to refresh after a delay.
 * On foreground the aerials tab is chosen if no tab is selected, and the indicator shows one
 * message when the panel reports new settings.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.customview.refresh.UserRefreshListView;
import com.evmero.ihp.data.base.DataObserver;
import com.evmero.ihp.data.base.IndexListData;
import com.evmero.ihp.data.base.VariableData;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.data.me.UserStateListener;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.common.user.UserAerialAdapter;
import com.evmero.ihp.shell.common.user.UserDynamicAdapter;
import com.evmero.ihp.shell.common.user.UserPageAdapter;
import com.evmero.ihp.shell.me.user.MyUserInfoPanel;
import com.umeng.analytics.MobclickAgent;

public class MyUserPage extends BasePage implements DataObserver, UserStateListener, View.OnClickListener {
    private static final String PAGE_TAG = "user";
    private UserRefreshListView mPullToRefreshList;
    private UserAerialAdapter mAerialAdapter;
    private UserDynamicAdapter mDynamicsAdapter;
    private UserPageAdapter mUserPageAdapter;
    private View mAerialsBtn;
    private View mDynamicsBtn;
    /**
     * Set once the matching tab has first been shown, so setRefreshingDelay runs only on each
     * tab's first appearance.
     */
    private boolean isShowedArtTab;
    private boolean isShowedDynamicTab;
    private MyUserInfoPanel mUserInfoPanel;

    public MyUserPage(Context context) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.user_page);
        mPullToRefreshList = (UserRefreshListView) findViewById(R.id.user_page_list);

        // The panel needs a BaseActivity, so this page must be created with one as its context or
        // the cast fails.
        mUserInfoPanel = new MyUserInfoPanel((BaseActivity) getContext(),
                mPullToRefreshList.getRefreshableView());
        mPullToRefreshList.getRefreshableView().addHeaderView(mUserInfoPanel.getContentView());

        // Inflated with the list as parent but not attached, so the list's layout params apply
        // before it is added as a header.
        View switchBar = LayoutInflater.from(getContext()).inflate(R.layout.user_page_switch_bar,
                mPullToRefreshList.getRefreshableView(), false);
        mPullToRefreshList.getRefreshableView().addHeaderView(switchBar);

        mAerialsBtn = switchBar.findViewById(R.id.user_aerials_btn);
        mAerialsBtn.setOnClickListener(this);
        mDynamicsBtn = switchBar.findViewById(R.id.user_dynamics_btn);
        mDynamicsBtn.setOnClickListener(this);

        // All three adapters are built for the same user object; the two inner ones are registered
        // with the page adapter and aerials is shown first.
        mUserPageAdapter = new UserPageAdapter(getUserData().getUser(), mPullToRefreshList);
        mAerialAdapter = new UserAerialAdapter(getContext(), getUserData().getUser(),
                getUserAerialsData());
        mDynamicsAdapter = new UserDynamicAdapter(getContext(),
                getUserData().getUser(), getUserDynamicssData());

        mUserPageAdapter.addInnerAdapter(mAerialAdapter);
        mUserPageAdapter.addInnerAdapter(mDynamicsAdapter);
        mUserPageAdapter.setInnerAdapter(mAerialAdapter);

        // Both headers are added before the adapter is set, which older ListView versions require.
        mPullToRefreshList.setAdapter(mUserPageAdapter);
    }

    @Override
    public String getTag() {
        return PAGE_TAG;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        getUserData().addUserStateListener(this);
        getUserAerialsData().addDataObserver(this);
        getUserDynamicssData().addDataObserver(this);
    }

    @Override
    protected void onDettached() {
        super.onDettached();
        getUserData().removeUserStateListener(this);
        getUserAerialsData().removeDataObserver(this);
        getUserDynamicssData().removeDataObserver(this);
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        // Neither button is selected only before the first tab choice, so this selects aerials and
        // triggers its first delayed refresh once.
        if(!mAerialsBtn.isSelected() && !mDynamicsBtn.isSelected()){
            setInnerPageByIndicator(mAerialsBtn);
        }
        getIndicator().setMessagesCount(mUserInfoPanel.checkNewSettings() ? 1 : 0);
    }

    private UserData getUserData() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
    }

    private IndexListData<DiscoverItem> getUserAerialsData() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getAerialsData();
    }

    private IndexListData<DynamicItem> getUserDynamicssData() {
        return IhpApp.getInstance().getDataManager().getUserDataManager().getDynamicsData();
    }

    @Override
    public void onDataChange(VariableData data) {
        // The changed object is matched by reference against the lists the user data manager
        // returns, so only the adapter for the list that changed is notified.
        if (data == getUserAerialsData()) {
            mAerialAdapter.notifyDataSetChanged();
        } else if (data == getUserDynamicssData()) {
            mDynamicsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoginStateChange(boolean isLogin) {
        // A logout leaves the page as it is; only a login reloads the content and refreshes the
        // panel.
        if (isLogin) {
            mUserPageAdapter.reload();
            mUserInfoPanel.updateUserInfo();
        }
    }

    @Override
    public void onUserInfoChange(UserData user) {
        mUserInfoPanel.updateUserInfo();
    }

    private void setInnerPageByIndicator(View indicatorView) {
        if (indicatorView == mAerialsBtn) {
            mAerialsBtn.setSelected(true);
            mDynamicsBtn.setSelected(false);
            mUserPageAdapter.setInnerAdapter(mAerialAdapter);
            if (!isShowedArtTab) {
                isShowedArtTab = true;
                mPullToRefreshList.setRefreshingDelay();
            }
        }else if(indicatorView == mDynamicsBtn){
            mAerialsBtn.setSelected(false);
            mDynamicsBtn.setSelected(true);
            mUserPageAdapter.setInnerAdapter(mDynamicsAdapter);
            if (!isShowedDynamicTab) {
                isShowedDynamicTab = true;
                mPullToRefreshList.setRefreshingDelay();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the already selected tab are ignored, so neither the analytics event nor the
        // adapter swap fires again.
        if(!v.isSelected()){
            if(v == mAerialsBtn){
                MobclickAgent.onEvent(getContext(), "click_work_on_me");
                setInnerPageByIndicator(v);
            }else if (v == mDynamicsBtn){
                MobclickAgent.onEvent(getContext(), "click_topic_on_me");
                setInnerPageByIndicator(v);
            }
        }
    }
}
