/*
 * Full-screen dialog shown after registration to set a nickname and gender. It prefills the
 * nickname from the current user data, limits input to 15 characters with a toast tip, and on
 * completion sends a profile update. Only the back button or a successful update dismisses it, and
 * RegistActivity finishes on that dismissal. If the update reports that login is required,
 * LoginActivity is started while the dialog stays open.
 */
package com.evmero.ihp.shell.me.login;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.LengthToastInputFilter;
import com.evmero.ihp.common.dialog.FullScreenDialog;
import com.evmero.ihp.data.me.UserData;
import com.evmero.ihp.shell.common.user.settings.ModifyInfoTask;

public class SetProfileDialog extends FullScreenDialog {
	
	private View mBackBtn;
	private EditText mNameEdit;
	private RadioGroup mGenderRadioGroup;
	private View mCompleteBtn;

	public SetProfileDialog(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setContentView(R.layout.set_profile_dialog);
		
		mBackBtn = findViewById(R.id.title_bar_back);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		((TextView)findViewById(R.id.title_bar_text)).setText(R.string.user_settings);
		
		mNameEdit = (EditText)findViewById(R.id.nickname_edit);
		// Length 15 caps the nickname; the filter shows the nickname_length_tip string when input
		// is cut.
		mNameEdit.setFilters(new InputFilter[]{new LengthToastInputFilter(getContext(), 15, getContext().getResources().getString(R.string.nickname_length_tip))});
		
		UserData userData = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData();
		// The nickname is prefilled only when it is non-null and non-empty, and the cursor is
		// moved to its end.
		if(userData.getNickname() != null && userData.getNickname().length() > 0){
			mNameEdit.setText(userData.getNickname());
			mNameEdit.setSelection(mNameEdit.length());
		}
		
		mGenderRadioGroup = (RadioGroup)findViewById(R.id.gender_radio_group);
		
		mCompleteBtn = findViewById(R.id.profile_complete);
		mCompleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				completeRegist();
			}
		});
	}

	private void completeRegist() {
		
		String name = mNameEdit.getText().toString();
		String gender = getGender();
		// Name and gender are sent with null as the third argument; the name is sent even when
		// empty.
		new ModifyInfoTask(name, gender, null){
			@Override
			protected void onModifySuccess() {
				super.onModifySuccess();
				dismiss();
			}
			
			@Override
			protected void onLoginRequired() {
				getContext().startActivity(new Intent(getContext(), LoginActivity.class));
			}
		}.execute();
	}
	
	private String getGender() {
		// Any selection other than the female button, including no selection (-1), yields "M".
		return R.id.gender_female == mGenderRadioGroup.getCheckedRadioButtonId() ? "F" : "M";
	}

}
