/*
 * Adds access to the first and last items of the list, returning null when it is empty.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.model.JsonItem;

public abstract class IndexListData<T extends JsonItem> extends BaseListData<T> {

	public T getFirstData() {
		return mItems != null ? (mItems.isEmpty() ? null : mItems.get(0)) : null;
	}

	public T getLastData() {
		return mItems != null ? (mItems.isEmpty() ? null : mItems.get(mItems.size() - 1)) : null;
	}

}
