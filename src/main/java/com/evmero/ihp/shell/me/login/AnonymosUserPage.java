/*
 * A screen for a user who is not signed in, with one button that opens the login activity and one
 * that opens settings, which also logs an analytics event. Views are looked up once in init, which
 * the constructor calls, and clicks are routed by comparing the clicked view with the stored ones.
 * Each time the page comes to the foreground, it checks the installed version against the latest
 * version name in the global data to decide whether a red dot appears on the settings icon.
 */
package com.evmero.ihp.shell.me.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.util.AndroidUtil;
import com.evmero.ihp.framework.shell.BasePage;
import com.evmero.ihp.shell.me.settings.SettingsActivity;
import com.evmero.ihp.upgrade.VersionUpgrade;
import com.umeng.analytics.MobclickAgent;

public class AnonymosUserPage extends BasePage implements View.OnClickListener {
	private static final String PAGE_TAG = "anonymos";
	private View mSettingsBtn;
	private View mLoginBtn;
	
	public AnonymosUserPage(Context context) {
		super(context);
		
		init();
	}
	
	private void init(){
		setContentView(R.layout.anonimos_user_page);
		
		mSettingsBtn = findViewById(R.id.settings_icon);
		mSettingsBtn.setOnClickListener(this);
		
		mLoginBtn = findViewById(R.id.anonymos_user_login);
		mLoginBtn.setOnClickListener(this);
	}
	
	private void showLogin(){
		getContext().startActivity(new Intent(getContext(), LoginActivity.class));
	}
	
	private void showSettings(){
		MobclickAgent.onEvent(getContext(), "click_setting");
		getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
	}
	
	@Override
	protected void onForeground() {
		super.onForeground();
		
		// String.valueOf turns whatever getAppVersion returns into text so it can be compared with
		// the version name string.
		String curVersion = String.valueOf(AndroidUtil.getAppVersion(getContext()));
		String latestVersion = IhpApp.getInstance().getDataManager().getGlobalJsonData().getLatestVersion().getVersionName();
		
		View redPoint = findViewById(R.id.settings_icon_red_point);
		// A negative comparison result shows the dot, and zero or positive hides it with GONE so
		// it takes no layout space; this runs on every foreground, so the dot follows the latest
		// data.
		redPoint.setVisibility(VersionUpgrade.compareVersion(curVersion, latestVersion)<0?View.VISIBLE:View.GONE);
	}
	
	@Override
	public String getTag() {
		return PAGE_TAG;
	}

	@Override
	public void onClick(View v) {
		// Reference comparison against the views stored in init; any other view is ignored.
		if(v == mSettingsBtn){
			showSettings();
		}else if(v == mLoginBtn){
			showLogin();
		}
	}

}
