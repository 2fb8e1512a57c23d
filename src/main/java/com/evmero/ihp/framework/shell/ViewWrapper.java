/*
 * Thin wrapper over an indicator view that forwards selected and enabled state to it. It applies a
 * string or image resource only when the view is a TextView or an ImageView; for any other view
 * type those calls do nothing.
 */
package com.evmero.ihp.framework.shell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewWrapper {

	private View mView;
	
	public ViewWrapper(View v) {
		mView = v;
	}
	
	public View getView() {
		return mView;
	}
	
	public void setSelected(boolean selected) {
		mView.setSelected(selected);
	}
	
	public void setEnabled(boolean enabled) {
		mView.setEnabled(enabled);
	}
	
	public void setMessagesCount(int count) {
		//do nothing
	}
	
	public void setText(int stringId) {
		if (mView instanceof TextView) {
			((TextView) mView).setText(stringId);
		}
	}
	
	public void setImage(int imageId) {
		if (mView instanceof ImageView) {
			((ImageView) mView).setImageResource(imageId);
		}
	}
	
	public boolean isSelected() {
		return mView.isSelected();
	}
}
