/*
 * Joins several adapters into one list by placing them end to end in the order they were combined.
 * The position lookups subtract each adapter's count from the position until it falls inside one,
 * then hand the call to that adapter with the local position. View types are shifted the same way,
 * so each inner adapter keeps its own range of type numbers. Items are not exposed: getItem
 * returns null.
 */
package com.evmero.ihp.shell.common.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedList;
import java.util.List;

public class CombineAdapter extends BaseAdapter {
	private List<BaseAdapter> mAdapters = new LinkedList<BaseAdapter>();

	/**
	 * ListView reads getViewTypeCount when the adapter is set, so adapters should be combined
	 * before this adapter is attached.
	 */
	public void combine(BaseAdapter adapter) {
		mAdapters.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (BaseAdapter adapter : mAdapters) {
			count += adapter.getCount();
		}
		return count;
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
	public boolean areAllItemsEnabled() {
		for (BaseAdapter adapter : mAdapters) {
			if (!adapter.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		BaseAdapter adapter = selectInnerAdapter(position);
		// When an inner adapter reports that all its items are enabled, no per-position check is
		// made. A position past the end counts as disabled.
		return adapter != null && (adapter.areAllItemsEnabled() || adapter.isEnabled(selectInnerPosition(position)));
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (BaseAdapter adapter : mAdapters) {
			if (position < adapter.getCount()) {
				// Take adapters with 3 and 5 items and 1 and 2 view types. Position 4 skips the
				// first adapter (4-3=1, offset 1) and returns 1 plus the second adapter's type for
				// its item 1.
				return typeOffset + adapter.getItemViewType(position);
			}

			position -= adapter.getCount();
			typeOffset += adapter.getViewTypeCount();
		}

		// -1 for a position past the end of every adapter.
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		int typeCount = 0;
		for (BaseAdapter adapter : mAdapters) {
			typeCount += adapter.getViewTypeCount();
		}
		return typeCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapter adapter = selectInnerAdapter(position);
		return adapter == null ? null : adapter.getView(selectInnerPosition(position), convertView, parent);
	}

	private BaseAdapter selectInnerAdapter(int position) {
		for (BaseAdapter adapter : mAdapters) {
			if (position < adapter.getCount()) {
				return adapter;
			}

			position -= adapter.getCount();
		}
		return null;
	}

	private int selectInnerPosition(int position) {
		for (BaseAdapter adapter : mAdapters) {
			if (position < adapter.getCount()) {
				break;
			}

			position -= adapter.getCount();
		}
		return position;
	}
}
