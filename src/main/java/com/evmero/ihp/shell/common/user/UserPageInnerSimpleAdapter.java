/*
 * Tab adapter with two row types: one row per data item, or a single empty-tip row when the list
 * is empty and nothing more can be loaded. Subclasses provide the two views.
 */
package com.evmero.ihp.shell.common.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evmero.ihp.data.base.BaseListData;
import com.evmero.ihp.model.JsonItem;

public abstract class UserPageInnerSimpleAdapter<T extends JsonItem>
		extends UserPageInnerAdapter<T> {
	private final static int TYPE_EMPTY_TIP = 0;
	private final static int TYPE_ITEM = 1;
	private final static int TYPE_COUNT = 2;

	public UserPageInnerSimpleAdapter(Context context, BaseListData<T> data) {
		super(context, data);
	}
	
	@Override
	public int getCount() {
		// Example: 0 items with more to fetch gives 0 rows; 0 items and none left gives 1
		// empty-tip row; 5 items give 5 rows.
		int count = getData().getData().size();
		if (count <= 0) {
			return hasEmptyLayout() ? 1 : 0;
		} else {
			return count;
		}
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		int count = getData().getData().size();
		return count > 0 ? TYPE_ITEM : TYPE_EMPTY_TIP;
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = getData().getData().size();
		return count > 0 ? getItemView(position, convertView, parent)
				: getEmptyView(convertView, parent);
	}
	
	@Override
	public boolean hasEmptyLayout() {
		return !getData().hasMoreData();
	}
	
	protected abstract View getEmptyView(View convertView, ViewGroup parent);
	protected abstract View getItemView(int position,
			View convertView, ViewGroup parent);
}
