/*
 * Dialog in the Dialog_No_Status style that keeps the context it was created with and returns it
 * from getRawContext.
 */
package com.evmero.ihp.common.dialog;

import android.app.Dialog;
import android.content.Context;

import com.evmero.ihp.R;

public class NoStatusBarDialog extends Dialog {
	private Context mRawContext;
	
	public NoStatusBarDialog(Context context) {
		super(context, R.style.Dialog_No_Status);
		mRawContext = context;
	}
	
	public Context getRawContext() {
		return mRawContext;
	}
}
