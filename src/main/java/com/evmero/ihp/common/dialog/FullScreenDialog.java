/*
 * Dialog in the Dialog_Fullscreen style that slides in and out using window_slide_animation;
 * subclasses can reach the context it was built with.
 */
package com.evmero.ihp.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.evmero.ihp.R;

public class FullScreenDialog extends Dialog {
	private Context mRawContext;

	public FullScreenDialog(Context context) {
		super(context, R.style.Dialog_Fullscreen);
		mRawContext = context;
		getWindow().setWindowAnimations(R.style.window_slide_animation);
	}
	
	protected Context getRawContext() {
		return mRawContext;
	}
}
