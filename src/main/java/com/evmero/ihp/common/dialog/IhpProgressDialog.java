/*
 * Full-screen dialog with a transparent background that shows circle_progress_layout; touches
 * outside it do not cancel it.
 */
package com.evmero.ihp.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.evmero.ihp.R;

public class IhpProgressDialog extends Dialog {

	public IhpProgressDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		init();
	}
	
	private void init() {
		// Only outside touches are blocked; cancelling with Back is left at the dialog default.
		this.setCanceledOnTouchOutside(false);
		setContentView(R.layout.circle_progress_layout);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}
	
	
}
