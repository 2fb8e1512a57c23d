package com.evmero.ihp.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.evmero.ihp.R;

/** A full-width dialog anchored to the bottom edge that slides in from below. */
public class BottomDialog extends Dialog {

	public BottomDialog(Context context) {
		super(context, R.style.Dialog_Float);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.window_slide_animation);
	}
}
