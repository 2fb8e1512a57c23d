/*
 * Pairs an icon resource id and a label resource id with the doShare action that ShareDialog runs
 * when that item's grid cell is tapped.
 */
package com.evmero.ihp.shell.common.share;

public abstract class IShareApp {

	private int mIconId;
	private int mLabelId;
	
	public IShareApp(int imageId, int labelId) {
		mIconId = imageId;
		mLabelId = labelId;
	}
	
	public int getIcon() {
		return mIconId;
	}
	
	public int getLabel() {
		return mLabelId;
	}
	
	public abstract void doShare();
	
}
