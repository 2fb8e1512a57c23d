/*
 * Shows a user's profile settings screen and lets the signed-in user change their avatar, name,
 * phone, gender, district and drone, or log out. The user to show is handed over through a static
 * slot filled by setPendingUser before launch; onCreate takes it and clears it. initViews binds
 * every row to this activity's onClick, then updateViews fills them, and each edit path opens a
 * dialog or picker and refreshes only its own row when the dialog closes or a result comes back.
 * isMySelf, which asks the app's user data, decides which rows are clickable or visible.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.libs.utils.StringUtil;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.shell.common.user.UserAvatarView;
import com.evmero.ihp.shell.common.user.settings.address.ModifyAddressTask;
import com.evmero.ihp.shell.common.user.settings.address.PickLocationActivity;
import com.evmero.ihp.shell.common.user.settings.drone.PickDroneActivity;
import com.evmero.ihp.shell.me.login.LoginActivity;
import com.evmero.ihp.shell.me.settings.LogoutTask;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

public class UserSettingsActivity extends BaseActivity implements
								View.OnClickListener{
	/**
	 * Static handoff slot from setPendingUser to the next onCreate; it is null again once onCreate
	 * has read it.
	 */
	private static IhpUser sPendingUser;

	private IhpUser mUser;
	
	private View mBackBtn;
	private UserAvatarView mAvatar;
	private View mNameLayout;
	private TextView mNameText;
	private View mPhoneLayout;
	private TextView mPhoneText;
	private View mGenderLayout;
	private TextView mGenderText;
	private View mDistrictLayout;
	private TextView mDistrictText;
	private View mDroneLayout;
	private TextView mDroneText;
	private View mLogoutLayout;
	private ModifyAddressTask mModifyAddressTask;
	
	
	public static void setPendingUser(IhpUser user) {
		sPendingUser = user;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read then clear, so a later launch that skips setPendingUser gets a null user instead of
		// the previous one, and the static field stops holding the user.
		mUser = sPendingUser;
		sPendingUser = null;
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.user_settings_layout);
	

		((TextView) findViewById(R.id.title_bar_text))
				.setText(R.string.user_settings);
		
		mBackBtn = findViewById(R.id.title_bar_back);
		mBackBtn.setOnClickListener(this);

		mAvatar = (UserAvatarView) findViewById(R.id.user_settings_avatar);
		mAvatar.setOnClickListener(this);
		
		mNameLayout = findViewById(R.id.user_settings_name_layout);
		mNameText = (TextView) findViewById(R.id.user_settings_name_text);
		mNameLayout.setOnClickListener(this);
		
		mPhoneLayout = findViewById(R.id.user_settings_phone_layout);
		mPhoneText = (TextView) findViewById(R.id.user_settings_phone_text);
		mPhoneLayout.setOnClickListener(this);
		
		mGenderLayout = findViewById(R.id.user_settings_gender_layout);
		mGenderText = (TextView) findViewById(R.id.user_settings_gender_text);
		mGenderLayout.setOnClickListener(this);

		mDistrictLayout = findViewById(R.id.user_settings_district_layout);
		mDistrictText = (TextView) findViewById(R.id.user_settings_district_text);
		mDistrictLayout.setOnClickListener(this);
		
		mDroneLayout = findViewById(R.id.user_settings_drone_layout);
		mDroneText = (TextView) findViewById(R.id.user_settings_drone_text);
		mDroneLayout.setOnClickListener(this);
		
		mLogoutLayout = findViewById(R.id.user_settings_logout);
		mLogoutLayout.setOnClickListener(this);
	
		// Runs last because every update method writes to views that are bound only in the lines
		// above.
		updateViews(mUser);
	}
	
	
	private void updateViews(IhpUser user) {
		updateAvatar(user);
		updateNameLayout(user);
		updatePhoneLayout(user);
		updateGenderLayout(user);
		updateDistrictLayout(user);
		updateDroneLayout(user);
		updateLogoutLayout(user);
	}
	
	private void updateAvatar(IhpUser user) {
		// A null user leaves the avatar view unchanged.
		if (user != null) {
			mAvatar.setUser(user, 1);
		}
	}
	
	private void clickAvatar() {
		// The owner gets the picker to replace the avatar; anyone else gets a read-only enlarged
		// view.
		if (isMySelf(mUser)) {
			modifyAvatar();
		} else {
			showAvatar();
		}
	}
	
	private void modifyAvatar() {
		PickAvatarDialog pickAvatarDialog = new PickAvatarDialog(this);
		pickAvatarDialog.setAvatarPickedListener(new PickAvatarDialog.AvatarChangeListener() {
			private Drawable mOldAvatar;
			@Override
			public void onPickAvatar(Bitmap avatar) {
				// The picked bitmap appears before the upload finishes, so the old drawable is
				// kept here to be put back if the upload fails.
				mOldAvatar = mAvatar.getAvatarImage().getDrawable();
				mAvatar.getAvatarImage().setImageBitmap(avatar);
			}

			@Override
			public void onSetAvatarSuccess(Bitmap avatar, String avatalUrl) {
				MobclickAgent.onEvent(UserSettingsActivity.this,"click_portrait" , StatisticsHelper.createResultMap(true));
				// Puts the uploaded bitmap into the image loader under its new URL, so the avatar
				// shown here matches what is stored for that URL.
				IhpImageLoader.getInstance().cacheBitmap(avatar, avatalUrl);
				ToastUtil.release(R.string.avatar_modify_success);
			}

			@Override
			public void onSetAvatarFailed(Bitmap avatar) {
				MobclickAgent.onEvent(UserSettingsActivity.this,"click_portrait" , StatisticsHelper.createResultMap(false));
				mAvatar.getAvatarImage().setImageDrawable(mOldAvatar);
				ToastUtil.release(R.string.avatar_modify_fail);
			}
		});
		pickAvatarDialog.show();
	}
	
	private void showAvatar() {
		// Opens the detail dialog only when there is a non-empty avatar URL; otherwise the click
		// does nothing.
		if (mUser != null && mUser.getAvatarUrl() != null && mUser.getAvatarUrl().length() > 0) {
			new AvatarDetailDialog(this, mUser.getAvatarUrl()).show();
			MobclickAgent.onEvent(this,"click_other's_portrait");
		}
	}
	
	private void updateNameLayout(IhpUser user) {
		if (user != null) {
			mNameText.setText(user.getName());
		}
		// Clickable only on the signed-in user's own profile; a null user leaves the row
		// unclickable.
		mNameLayout.setClickable(isMySelf(user));
	}
	
	private void modifyName() {
		Dialog modifyNameDialog = new ModifyNameDialog(this);
		modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Refreshes from mUser on every dismiss, whether or not the dialog saved a change.
				updateNameLayout(mUser);
			}
		});
		modifyNameDialog.show();
		MobclickAgent.onEvent(this,"edit_name");
	}
	
	private void updatePhoneLayout(IhpUser user) {
		if (user != null && user.getBindPhone() != null 
				&& user.getBindPhone().length() > 0	) {
			mPhoneText.setText(user.getBindPhone());
		} else {
			mPhoneText.setText(R.string.not_set);
		}
		// Visibility and clickability use different rules: the row appears only on your own
		// profile, but opens the bind dialog only for third-party accounts, so your own normal
		// account shows the number with no action.
		mPhoneLayout.setVisibility(isMySelf(user) ? View.VISIBLE : View.GONE);
		mPhoneLayout.setClickable(user != null && user.isThirdParty());
	}

	private void modifyPhone() {
		Dialog modifyPhoneDialog = new BindPhoneDialog(this);
		modifyPhoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				updatePhoneLayout(mUser);
			}
		});
		modifyPhoneDialog.show();
		MobclickAgent.onEvent(this,"cellphone_confirm");
	}
	
	private void updateGenderLayout(IhpUser user) {
		if (user != null) {
			// Any gender value other than "F", such as "M" or "", displays as male.
			mGenderText.setText(user.getGender().equals("F") ? R.string.female : R.string.male);
		}
		mGenderLayout.setClickable(isMySelf(user));
	}
	
	private void modifyGender() {
		Dialog modifyGenderDialog = new ModifyGenderDialog(this);
		modifyGenderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				updateGenderLayout(mUser);
			}
		});
		modifyGenderDialog.show();
		MobclickAgent.onEvent(this,"gender_setting");
	}
	
	private void updateDistrictLayout(IhpUser user) {
		if(user != null){
			String location = user.getDistrict();
			if(StringUtil.isEmptyString(location)){
				mDistrictText.setText(R.string.not_set);
			}else{
				// The stored district separates its levels with "|"; a value like "A|B|C" is
				// displayed as "A B C".
				String showLocation = location.replace("|", " ");
				mDistrictText.setText(showLocation);
			}
		}
		
	
		
		// Unlike the text above, clickability is still set for a null user, which makes the row
		// unclickable.
		mDistrictLayout.setClickable(isMySelf(user));
	}
	
	private void modifyDistrict() {
		startActivityForResult(new Intent(this, PickLocationActivity.class),
				new ActivityResultHandler() {
					@Override
					public void onResult(int requestCode, int resultCode,
							Intent data) {
						// A cancelled pick, or a screen with no user, sends nothing to the server.
						if (Activity.RESULT_OK == resultCode) {
							if (UserSettingsActivity.this.mUser != null) {

								// Missing coordinates arrive as -1 and are sent as is.
								double longtude = data.getDoubleExtra("longitude", -1);
								double latitud = data.getDoubleExtra("latitude", -1);
								IhpLog.d("longtude " + longtude + " and latitud "  + latitud);
								// mUser is not changed here; the row is refreshed from the app's
								// user data once the server reports success.
								modifyTheServerAddress(data.getStringExtra("address"), longtude, latitud);
							}
						}
					}
		});
		MobclickAgent.onEvent(this,"region_setting");
	}

	private void modifyTheServerAddress(String address, double longitude, double latitude){
		mModifyAddressTask = new ModifyAddressTask(address,longitude, latitude){
			@Override
			public void onRequestBegin(IhpRequest request) {
				super.onRequestBegin(request);
				// The progress indicator shown here is dismissed in every other callback: success,
				// failure and login required.
				showProgress(true);
			}
			
			@Override
			public void onRequestSuccess(IhpRequest request,
					SuccessResponse response) {
				super.onRequestSuccess(request, response);
				// Reads the user held by the app's data manager rather than mUser, after
				// super.onRequestSuccess has had its turn, so the row shows the saved district.
				updateDistrictLayout(IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getUser());
				
				dismissProgress();
			}
			
			@Override
			public void onRequestFail(IhpRequest request,
					FailedResponse response) {
				ToastUtil.debug("success to modify location");
				dismissProgress();
			}
			
			@Override
			protected void onLoginRequired() {
				dismissProgress();
				// The request could not run without a login, so the login screen opens on top and
				// this screen stays open.
				startActivity(new Intent(UserSettingsActivity.this, LoginActivity.class));
			}
			
		};
		mModifyAddressTask.execute();
	}
	
	private void updateDroneLayout(IhpUser user) {
		if (user != null) {
			String drone = user.getDrone();
			if (drone != null && drone.length() > 0) {
				mDroneText.setText(drone);
			} else {
				mDroneText.setText(R.string.not_set);
			}
		}
		mDroneLayout.setClickable(isMySelf(user));
	}
	
	
	private void modifyDrone() {
		startActivityForResult(new Intent(this, PickDroneActivity.class), new ActivityResultHandler() {
			@Override
			public void onResult(int requestCode, int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					if (UserSettingsActivity.this.mUser != null) {
						// The drone is stored only on the local mUser object; no request is sent
						// from this screen.
						UserSettingsActivity.this.mUser.setDrone(data.getStringExtra("drone"));
						updateDroneLayout(mUser);
					}
				}
			}
		});
		MobclickAgent.onEvent(this,"aircraft_setting");
	}
	
	
	private void updateLogoutLayout(IhpUser user) {
		// Log out is offered only on the signed-in user's own profile.
		mLogoutLayout.setVisibility(isMySelf(user) ? View.VISIBLE : View.GONE);
	}
	
	private boolean isMySelf(IhpUser user) {
		// Guards against null before asking the app's user data to compare the user with the
		// signed-in account.
		return user != null 
			&& IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().isMySelf(user);
	}
	
	private void logout() {
		MobclickAgent.onEvent(this,"click_exit");
		// Clears the local session first, then starts the server logout task, then closes the
		// screen, so nothing here runs with the old session after the click.
		IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().logout();
		new LogoutTask().execute();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Matches by view identity against the fields bound in initViews; a view that matches none
		// of them is ignored.
		if (v == mBackBtn) {
			finish();
		} else if (v == mAvatar) {
			clickAvatar();
		} else if (v == mNameLayout) {
			modifyName();
		} else if (v == mPhoneLayout) {
			modifyPhone();
		} else if (v == mGenderLayout) {
			modifyGender();
		} else if (v == mDistrictLayout) {
			modifyDistrict();
		}else if(v == mDroneLayout){
			modifyDrone();
		} else if (v == mLogoutLayout) {
			logout();
		} 
	}	

	
	
	
}
