package com.evmero.ihp.libs.pulltorefresh.internal;

import android.view.View;

/**
 * It is used for calling the superclass methods for
 * setting the Empty View of a ListView
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls the the same method on the superclass.
	 * 
	 * @param emptyView - Empty View to be used.
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Should call PullToRefreshBase.setEmptyView() which will then
	 * automatically call through to the EmptyView Method Accessor.
	 * 
	 * @param newEmptyView - New Empty View to add.
	 */
	public void setEmptyView(View newEmptyView);

}
