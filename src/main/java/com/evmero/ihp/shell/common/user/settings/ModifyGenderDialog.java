/*
 * Lets the user switch gender between male and female in a confirm dialog with two radio buttons.
 * The cached user's gender sets the first choice. Confirming with a changed choice runs a
 * gender-only ModifyInfoTask that shows progress and closes the dialog on success or on a login
 * prompt. Dismissing aborts that task.
 */
package com.evmero.ihp.shell.common.user.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.ConfirmDialog;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.IhpRequestTask;
import com.evmero.ihp.shell.me.login.LoginActivity;

public class ModifyGenderDialog extends ConfirmDialog {
	private RadioButton mMaleRadio;
	private RadioButton mFemaleRadio;
	private IhpRequestTask mModifyGenderTask;
	
	public ModifyGenderDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		setView(R.layout.modify_gender_dialog);
		mMaleRadio = (RadioButton) findViewById(R.id.gender_male);
		mFemaleRadio = (RadioButton) findViewById(R.id.gender_female);
		
		// Any stored gender other than "F", including "M", preselects male.
		if (isDefaultFemale()) {
			mFemaleRadio.setChecked(true);
		} else {
			mMaleRadio.setChecked(true);
		}
		mFemaleRadio.setChecked(isDefaultFemale());
		
		setCancelBtn(R.string.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setConfirmBtn(R.string.confirm, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				applyGender(mFemaleRadio.isChecked());
			}
		});
	}
	
	/**
	 * Reads the cached user's gender each time, so applyGender compares against the current value,
	 * not the one shown when the dialog opened.
	 */
	private boolean isDefaultFemale() {
		String gender = IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getUser().getGender();
		return gender.equals("F");
	}
	
	private void applyGender(boolean isFemale) {
		if (mModifyGenderTask != null) {
			mModifyGenderTask.abort();
		}
		boolean defaultFemale = isDefaultFemale();
		// An unchanged choice closes the dialog without a request.
		if (isFemale == defaultFemale) {
			dismiss();
		} else {
			// Only gender is non-null, so ModifyInfoTask sends and saves just that field.
			mModifyGenderTask = new ModifyInfoTask(null, isFemale ? "F" : "M", null) {
				@Override
				public void onRequestBegin(IhpRequest request) {
					super.onRequestBegin(request);
					showProgress(true);
				}

				@Override
				protected void onLoginRequired() {
					getContext().startActivity(new Intent(getContext(), LoginActivity.class));
					dismissProgress();
					dismiss();
				}

				@Override
				protected void onModifySuccess() {
					super.onModifySuccess();
					dismissProgress();
					dismiss();
				}

				@Override
				public void onRequestFail(IhpRequest request,
						FailedResponse response) {
					// The base handler routes to onInvalidName or onModifyFailed. The dialog then
					// stays open so the user can retry.
					super.onRequestFail(request, response);
					dismissProgress();
				}
			};
			mModifyGenderTask.execute();
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		if (mModifyGenderTask != null) {
			mModifyGenderTask.abort();
		}
	}

}
