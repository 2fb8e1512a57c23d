/*
 * Builds a two-button confirmation dialog from the youku_logout_confirm layout: cancel only closes
 * it, while confirm closes it and then runs the caller's callback.
 */
package com.evmero.ihp.thirdparty;

import android.content.Context;
import android.view.View;

import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.ConfirmDialog;

/**
 * Asks before logging out of Youku; confirming dismisses the dialog and runs onConfirm.
 */
public class YoukuLogoutConfirmDialog extends ConfirmDialog {

	public YoukuLogoutConfirmDialog(Context context, final Runnable onConfirm) {
		super(context);
		setView(R.layout.youku_logout_confirm);
		setCancelBtn(R.string.cancel, new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setConfirmBtn(R.string.confirm, new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed before onConfirm runs, so the dialog is already gone when the callback
				// starts its work.
				dismiss();
				onConfirm.run();
			}
		});
	}
}
