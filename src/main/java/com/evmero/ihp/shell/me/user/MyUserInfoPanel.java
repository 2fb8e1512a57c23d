/*
 * Builds and binds the header of the user's own page: nickname, avatar, following and followers
 * counts, and a settings button with a red-dot indicator. The constructor inflates the layout
 * without attaching it, looks up the views, registers the panel as their shared click listener and
 * fills them from the current user data. The host adds getContentView to its hierarchy and can
 * call updateUserInfo and checkNewSettings again later. onClick tells the views apart by identity
 * and opens the settings screen, the user settings, the own following list or the followers list.
 */
package com.evmero.ihp.shell.me.user;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.follow.UserFollowDetailActivity;
import com.evmero.ihp.shell.common.user.settings.UserSettingsActivity;
import com.evmero.ihp.shell.me.settings.SettingsActivity;
import com.evmero.ihp.upgrade.VersionUpgrade;
import com.umeng.analytics.MobclickAgent;

public class MyUserInfoPanel implements View.OnClickListener {
    
    private BaseActivity mActivity;
    
    private View mContentView;
    private View mSettingsBtn;
    private TextView mNameText;
    private UserAvatarView mAvatarImage;
    private TextView mFollowingCount;
    private TextView mFollowersCount;
    
    /**
     * Inflating with attachToRoot false means parent only supplies layout parameters, so the
     * caller must add the view itself.
     */
    public MyUserInfoPanel(BaseActivity context, ViewGroup parent) {
        mActivity = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.my_user_page_header, parent, false);
        init();
    }

    private void init() {
        mSettingsBtn = mContentView.findViewById(R.id.settings_icon);
        mSettingsBtn.setOnClickListener(this);
        mNameText = (TextView) mContentView.findViewById(R.id.user_name);
        mAvatarImage = (UserAvatarView) mContentView.findViewById(R.id.user_avatar);
        mAvatarImage.setOnClickListener(this);
        mFollowingCount = (TextView) mContentView.findViewById(R.id.following_count);
        mFollowingCount.setOnClickListener(this);
        mFollowersCount = (TextView) mContentView.findViewById(R.id.followers_count);
        mFollowersCount.setOnClickListener(this);
        
        updateUserInfo();
    }
    
    public View getContentView() {
        return mContentView;
    }
    
    /**
     * User data is read again on every call, so calling this after a profile change shows the
     * current nickname, avatar and counts.
     */
    public void updateUserInfo() {
        mNameText.setText(getUserData().getNickname());
        mAvatarImage.setUser(getUserData().getUser(), 1);
        mFollowingCount.setText(mContentView.getContext().getString(R.string.following_count, 
            getUserData().getUser().getFollowingCount()));
        mFollowersCount.setText(mContentView.getContext().getString(R.string.followers_count, 
            getUserData().getUser().getFollowersCount()));
    }
    
    /**
     * The red dot shows when compareVersion of the installed version against the latest known
     * version is below zero, or when the global data asks to remind about user settings; the same
     * result is returned.
     */
    public boolean checkNewSettings() {
        final String currentVersion = String.valueOf(AndroidUtil
                .getAppVersion(mContentView.getContext()));
        final String lastestVersion = IhpApp.getInstance().getDataManager()
                .getGlobalJsonData().getLatestVersion()
                .getVersionName();
        final boolean newVersion = VersionUpgrade.compareVersion(currentVersion, lastestVersion) < 0;

        boolean newSettings = IhpApp.getInstance().getDataManager()
                .getGlobalData().isRemindUserSetting();
        
        final boolean ret = newVersion || newSettings;
        mContentView
                .findViewById(R.id.settings_icon_red_point)
                .setVisibility(ret ? View.VISIBLE : View.GONE);
        
        return ret;
    }
    
    private UserData getUserData() {
        return IhpApp.getInstance().getDataManager()
                .getUserDataManager().getUserData();
    }
    
    private void showSettings() {
        MobclickAgent.onEvent(mActivity, "click_setting");
        mActivity.startActivity(new Intent(mActivity,
                SettingsActivity.class));
    }
    
    private void showUserSettings() {
        UserData userData = IhpApp.getInstance().getDataManager()
                .getUserDataManager().getUserData();
        // The avatar opens user settings only for a logged-in user with a loaded profile, and
        // otherwise the click does nothing. The user is passed through setPendingUser before the
        // activity starts.
        if(userData.hasToken() && userData.getUser() != null) {
            UserSettingsActivity.setPendingUser(userData.getUser());
            mActivity.startActivity(new Intent(mActivity,
                    UserSettingsActivity.class));
        }
    }
    
    private void showFollowingDetail() {
        Intent intent = new Intent(mActivity, MyFollowingDetailActivity.class);
        mActivity.startActivity(intent);
    }
    
    private void showFollowersDetail() {
        Intent intent = new Intent(mActivity, UserFollowDetailActivity.class);
        // UserFollowDetailActivity receives follow_type 1 and the current user id as extras, while
        // the own following list goes to MyFollowingDetailActivity instead.
        intent.putExtra("follow_type", 1);
        intent.putExtra("user_id", getUserData().getUserId());
        mActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, so a click from any other view is ignored.
        if(v == mSettingsBtn) {
            showSettings();
        } else if(v == mAvatarImage) {
            showUserSettings();
        } else if(v == mFollowingCount) {
            showFollowingDetail();
        } else if(v == mFollowersCount) {
            showFollowersDetail();
        }
    }
}
