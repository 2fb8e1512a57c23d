/*
 * Asks the user whether to open the video records screen, with a box to stop future reminders.
 * Confirm starts VideoRecordsActivity and then dismisses, while cancel only dismisses. Every
 * dismissal stores the reminder preference in the global data.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.ConfirmDialog;

public class ContinueVideoRecordsDialog extends ConfirmDialog {

	private CheckBox mDontRemindCheck;
	
	public ContinueVideoRecordsDialog(Context context) {
		super(context);
		
		init();
	}

	private void init() {
		setView(R.layout.confirm_tip_with_dont_mind);
		((TextView)findViewById(R.id.confirm_tip)).setText(
				R.string.upload_local_video_continue_tip);
		
		mDontRemindCheck = (CheckBox)findViewById(R.id.dont_remind);
		
		setCancelBtn(R.string.cancel, new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setConfirmBtn(R.string.confirm, new View.OnClickListener(){
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), VideoRecordsActivity.class));
				dismiss();
			}
		});
	}
	
	/**
	 * Any dismissal, by either button or by other means, saves the opposite of the checkbox, so a
	 * ticked box turns the reminder off.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		
		IhpApp.getInstance().getDataManager().getGlobalData().
			setRemindVideoRecords(!mDontRemindCheck.isChecked());
	}
}
