/*
 * Drives the settings screen: app version, rows for user settings, feedback, the user agreement
 * and the about page, a push-message switch and an upgrade row. onCreate builds the views and then
 * checks for a newer version, first from the cached latest version and then from a network
 * request. Each of those results updates the upgrade row through setHasNewVersion. onStart
 * refreshes the user-settings row and its remind marker whenever the screen becomes visible.
 * Clicks on most rows go to one onClick that dispatches by comparing the clicked view.
 */
package com.evmero.ihp.shell.me.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.WebPageDialog;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.model.VersionInfo;
import com.evmero.ihp.shell.common.user.settings.UserSettingsActivity;
import com.evmero.ihp.upgrade.GetVersionTask;
import com.evmero.ihp.upgrade.UpgradeDialog;
import com.evmero.ihp.upgrade.VersionUpgrade;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseActivity
        implements
            View.OnClickListener,
            CompoundButton.OnCheckedChangeListener {

    private View mBackBtn;
    private TextView mVersionText;
    private ImageView mNewVersionImage;

    private View mUserSettingsBtn;
    private View mUserSettingsRemindView;

    private View mUserFeedbackBtn;
    private View mUserProtocalBtn;
    private View mAboutIhangpaiBtn;
    private Switch mReceivePushSwitcher;
    private View mUpgradeLayout;
    private View mLatestVersionTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Runs after init because setHasNewVersion uses the views that init looks up.
        checkNewVersion();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown only when the user data has a token; this is checked on every start so the row
        // follows the current token.
        mUserSettingsBtn.setVisibility(IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()?
                View.VISIBLE: View.GONE);
        // Opening user settings clears the remind flag, so on return this hides the marker.
        mUserSettingsRemindView.setVisibility(
                IhpApp.getInstance().getDataManager().getGlobalData().isRemindUserSetting()?
                        View.VISIBLE : View.GONE);
    }

    private void init(){
        setContentView(R.layout.settings_dialog);

        mBackBtn = findViewById(R.id.title_bar_back);
        mBackBtn.setOnClickListener(this);

        TextView titleContentView = (TextView) findViewById(R.id.title_bar_text);
        titleContentView.setText(R.string.settings);

        mVersionText = (TextView) findViewById(R.id.version_name_text);
        mVersionText.setText(AndroidUtil.getAppVersion(this));

        mUserSettingsBtn = findViewById(R.id.user_settings);
        mUserSettingsBtn.setOnClickListener(this);
        mUserSettingsRemindView = findViewById(R.id.user_settings_remind);
        mUserSettingsRemindView.setVisibility(
                IhpApp.getInstance().getDataManager().getGlobalData().isRemindUserSetting()?
                        View.VISIBLE : View.GONE);

        mUserFeedbackBtn = findViewById(R.id.user_feedback);
        mUserFeedbackBtn.setOnClickListener(this);

        mUserProtocalBtn = findViewById(R.id.user_protocal);
        mUserProtocalBtn.setOnClickListener(this);

        mAboutIhangpaiBtn = findViewById(R.id.about_ihangpai);
        mAboutIhangpaiBtn.setOnClickListener(this);

        mReceivePushSwitcher = (Switch) findViewById(R.id.message_push_switcher);
        // Set before the listener is attached, so loading the stored value neither logs an event
        // nor writes it back.
        mReceivePushSwitcher.setChecked(IhpApp.getInstance().getDataManager().getGlobalData().isReceivePush());
        mReceivePushSwitcher.setOnCheckedChangeListener(this);

        mUpgradeLayout = findViewById(R.id.version_upgrade_layout);
        mNewVersionImage = (ImageView) findViewById(R.id.new_version_available);
        mLatestVersionTip = findViewById(R.id.version_is_latest_tip);
    }

    private void showUserSettings(){
        UserData userData = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
        // Opens nothing unless there is both a token and a loaded user.
        if (userData.hasToken() && userData.getUser() != null) {
            // The user is handed over through a static setter, set before the activity is started.
            UserSettingsActivity.setPendingUser(userData.getUser());
            startActivity(new Intent(this, UserSettingsActivity.class));
            // Clearing the flag here lets onStart hide the remind marker when this screen returns.
            IhpApp.getInstance().getDataManager().getGlobalData().setRemindUserSetting(false);
            MobclickAgent.onEvent(this, "click_personal_setting");
        }
    }

    private void showUserFeedback() {
        FeedbackDialog feedbackDialog = new FeedbackDialog(this);
        feedbackDialog.show();
    }

    private void showAboutIhangpai(){
        MobclickAgent.onEvent(this, "click_about");
        // Each click builds a new dialog. The about page enables tracing; the agreement page below
        // enables server changing instead.
        WebPageDialog aboutDialog = new WebPageDialog(this, Define.IHP_HOST +"/welcome/about", R.string.about_ihangpai);
        aboutDialog.setTraceEnabled(true);
        aboutDialog.show();
    }

    private void showUserProtocal(){
        MobclickAgent.onEvent(this, "click_userprotocol");
        WebPageDialog userProtocalDialog = new WebPageDialog(this, Define.IHP_HOST + "/welcome/user_agreement", R.string.user_protocal);
        userProtocalDialog.setChangeServerEnabled(true);
        userProtocalDialog.show();
    }

    private void checkNewVersion(){
        String cacheLatestVersion = IhpApp.getInstance().getDataManager().getGlobalJsonData().getLatestVersion().getVersionName();
        // Final so the anonymous task below can read it.
        final String curVersion = AndroidUtil.getAppVersion(this);
        // The cached version gives an immediate answer; the request below then replaces it.
        setHasNewVersion(VersionUpgrade.compareVersion(curVersion, cacheLatestVersion) < 0);
        new GetVersionTask(){
            @Override
            protected void setNewVersion(String newVersion) {
                super.setNewVersion(newVersion);
                // A result below zero is taken to mean curVersion is older than newVersion. This
                // call replaces whatever the cached value showed.
                setHasNewVersion(VersionUpgrade.compareVersion(curVersion, newVersion) < 0);
            }
        }.execute();
    }

    private void versionUpgrade(){
        // A null result means no upgrade dialog is shown and the click has no effect.
        VersionInfo upgradeVersion = VersionUpgrade.checkUpgradeVersion(this);
        if (upgradeVersion != null) {
            UpgradeDialog upgradeDialog = new UpgradeDialog(this, upgradeVersion);
            upgradeDialog.show();
        }
    }

    private void setHasNewVersion(boolean hasNewVersion){
        // The new-version marker and the up-to-date tip are always shown opposite to each other.
        mNewVersionImage.setVisibility(hasNewVersion? View.VISIBLE : View.GONE);
        mLatestVersionTip.setVisibility(hasNewVersion? View.GONE : View.VISIBLE);

        // setOnClickListener also makes the view clickable. In the else branch clicks are switched
        // off. A listener set by an earlier call stays attached but gets no clicks, for example
        // when the cached check said yes and the server answer says no.
        if (hasNewVersion){
            mUpgradeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    versionUpgrade();
                }
            });
        } else {
            mUpgradeLayout.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Compares by reference with stored views; the back, user settings, feedback, agreement
        // and about rows register this listener in init.
        if (v == mBackBtn){
            finish();
        }
        else if (v == mUserSettingsBtn){
            showUserSettings();
        }
        else if (v == mUserFeedbackBtn) {
            showUserFeedback();
        }
        else if (v == mUserProtocalBtn) {
            showUserProtocal();
        }
        else if (v == mAboutIhangpaiBtn) {
            showAboutIhangpai();
        }
        else if (v == mUpgradeLayout){
            versionUpgrade();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Logs one of two events depending on the new state, then stores the choice in global
        // data.
        MobclickAgent.onEvent(this, isChecked? "open_message_push" : "close_message_push");

        IhpApp.getInstance().getDataManager().getGlobalData().setReceivePush(isChecked);
    }
}
