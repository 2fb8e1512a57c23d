/*
 * Wraps DynamicListAdapter to add an empty-state row. A null list gives no rows, an empty list
 * gives one tip row, and otherwise each call goes to the inner adapter. The tip takes the type id
 * just past the inner adapter's types, so recycling never mixes it with item views.
 */
package com.evmero.ihp.shell.dynamic.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.dynamic.DynamicListAdapter;

import java.util.List;

public class DynamicFollowAdapter extends BaseAdapter {
	private Context mContext;
	private DynamicListAdapter mListAdapter;
	private List<DynamicItem> mFollowDynamicItems;
	private View mEmptyTipView;
	
	/**
	 * If the inner adapter has 3 types (0 to 2), the tip gets type 3, and getViewTypeCount adds
	 * one to cover it.
	 */
	private int mTypeEmpty;
	
	public DynamicFollowAdapter(Context context) {
		mContext = context;
		mListAdapter = new DynamicListAdapter(context);
		mTypeEmpty = mListAdapter.getViewTypeCount();
	}
	
	public void setDynamicItems(List<DynamicItem> dynamicItems) {
		mFollowDynamicItems = dynamicItems;
		mListAdapter.setDynamicItems(dynamicItems);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// The -1 for a null list is only reached when getCount is 0, so no view is requested for
		// it.
		return mFollowDynamicItems == null ? -1 :
			(mFollowDynamicItems.isEmpty() ? mTypeEmpty : mListAdapter.getItemViewType(position));
	}

	@Override
	public int getViewTypeCount() {
		return mListAdapter.getViewTypeCount() + 1;
	}
	
	
	
	@Override
	public int getCount() {
		return mFollowDynamicItems == null ? 0 :
			(mFollowDynamicItems.isEmpty() ? 1 : mListAdapter.getCount());
	}

	
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// The tip row shown for an empty list is disabled, and item rows are enabled only when the
		// list has entries.
		return mFollowDynamicItems == null ? false :
			(!mFollowDynamicItems.isEmpty());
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
	public View getView(int position, View convertView, ViewGroup parent) {
		return mTypeEmpty == getItemViewType(position) ? getEmptyView(convertView, parent) : getDynamicItemView(position, convertView, parent);
	}
	
	private View getDynamicItemView(int position, View convertView, ViewGroup parent) {
		return mListAdapter.getView(position, convertView, parent);
	}
	
	private View getEmptyView(View convertView, ViewGroup parent) {
		// The tip view is inflated once and reused, ignoring convertView, since at most one tip
		// row exists.
		if (mEmptyTipView == null) {
			mEmptyTipView = LayoutInflater.from(mContext).inflate(R.layout.following_publish_empty, parent, false);
			
			TextView emptyTip = (TextView) mEmptyTipView.findViewById(R.id.following_publish_empty_tip);
			emptyTip.setText(R.string.following_dynamics_empty);
		}
		
		
		return mEmptyTipView;
	}
}
