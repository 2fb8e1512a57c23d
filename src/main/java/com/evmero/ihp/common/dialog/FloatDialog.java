/*
 * Dialog in the Dialog_Float style whose height wraps its content. Its width is the first value
 * from getScreenSize minus float_dialog_padding on each side, e.g. 1080 - 2 × 40 = 1000 pixels.
 */
package com.evmero.ihp.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.AndroidUtil;

public class FloatDialog extends Dialog {
	private Context mRawContext;
	
	public FloatDialog(Context context) {
		super(context, R.style.Dialog_Float);
		mRawContext = context;
		init();
	}
	
	private void init() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		lp.width = AndroidUtil.getScreenSize(getContext())[0] 
				- getContext().getResources().getDimensionPixelSize(R.dimen.float_dialog_padding) * 2;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}
	
	/**
	 * Returns the context given to the constructor, kept apart from getContext().
	 */
	public Context getRawContext() {
		return mRawContext;
	}
}
