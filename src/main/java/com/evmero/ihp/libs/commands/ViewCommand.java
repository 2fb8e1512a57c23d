/*
 * ICommand that holds a View and a tag array set by callers. Its execute is empty, so running it
 * through CommandsCenter has no effect.
 */
package com.evmero.ihp.libs.commands;

import android.view.View;

public class ViewCommand implements ICommand {
	private View mView;
	private Object mTags[];

	public ViewCommand(View view) {
		this.mView = view;
	}

	public void setView(View view) {
		this.mView = view;
	}

	public View getView() {
		return this.mView;
	}

	public void setTags(Object[] tags) {
		this.mTags = tags;
	}

	public Object[] getTags() {
		return this.mTags;
	}

	@Override
	public void execute(Object[] objects) {

	}

}
