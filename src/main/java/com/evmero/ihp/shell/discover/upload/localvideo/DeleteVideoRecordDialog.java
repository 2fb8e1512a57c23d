/*
 * Shows the delete-record tip in the same don't-remind layout as the continue dialog; only a
 * cancel button is set here, and every dismissal writes the delete reminder preference.
 */
package com.evmero.ihp.shell.discover.upload.localvideo;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.ConfirmDialog;

public class DeleteVideoRecordDialog extends ConfirmDialog {

	private CheckBox mDontRemindCheck;
	
	
	public DeleteVideoRecordDialog(Context context) {
		super(context);
		
		init();
	}

	private void init() {
		setView(R.layout.confirm_tip_with_dont_mind);
		((TextView)findViewById(R.id.confirm_tip)).setText(R.string.upload_local_video_delete_tip);
		
		mDontRemindCheck = (CheckBox)findViewById(R.id.dont_remind);
		
		setCancelBtn(R.string.cancel, new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Saving on dismiss means closing by any path records the choice, and a ticked box stores
	 * false.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		
		IhpApp.getInstance().getDataManager().getGlobalData().
			setRemindDeleteVideoRecord(!mDontRemindCheck.isChecked());
	}
}
