/*
 * Wraps a DiscoverListAdapter so the follow list shows its normal rows, or a single tip row when
 * the loaded list is empty, or nothing before any list has been set. Row counts, views and view
 * types are delegated to the inner adapter. The tip gets one extra view type, numbered just past
 * the inner adapter's types. Rows only appear after setDiscoverItems, because a null list reports
 * zero rows.
 */
package com.evmero.ihp.shell.discover.follow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.model.discover.Advertisement;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.shell.discover.DiscoverListAdapter;

import java.util.List;

public class DiscoverFollowAdapter extends BaseAdapter {
	private List<DiscoverItem> mFollowDiscoverItems;
	private Context mContext;
	private DiscoverListAdapter mListAdapter;
	private int mTypeEmpty;
	private View mEmptyTipView;

	public DiscoverFollowAdapter(Context context) {
		mContext=context;
		mListAdapter=new DiscoverListAdapter(context);
		// The tip type takes the inner type count as its value: with inner types 0..N-1 the tip is
		// N, matching the N+1 reported by getViewTypeCount.
		mTypeEmpty=mListAdapter.getViewTypeCount();
	}
	
	public void setDiscoverItems(List<DiscoverItem> items,List<Advertisement> advertisements,boolean showBillboard) {
		mFollowDiscoverItems=items;
		mListAdapter.setDiscoverItems(items, advertisements, showBillboard);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// A null list yields IGNORE_ITEM_VIEW_TYPE, an empty list yields the tip type for its one
		// row, and otherwise the inner adapter decides.
		return mFollowDiscoverItems==null?IGNORE_ITEM_VIEW_TYPE:
			mFollowDiscoverItems.isEmpty()?mTypeEmpty:mListAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return mListAdapter.getViewTypeCount()+1;
	}
	
	@Override
	public int getCount() {
		// For example, null gives 0 rows and empty gives 1 tip row. Otherwise the inner adapter's
		// count is used, which is given the advertisements as well as the items.
		return mFollowDiscoverItems==null?0:mFollowDiscoverItems.isEmpty()?1:mListAdapter.getCount();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The tip row is not clickable, while real rows all are.
		return mFollowDiscoverItems!=null && !mFollowDiscoverItems.isEmpty();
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
		// The view type picks the branch, so the tip is only built when the list is non-null and
		// empty.
		return mTypeEmpty==getItemViewType(position)?getEmptyView(convertView,parent):getDiscoverItemView(position,convertView,parent);
	}

	private View getDiscoverItemView(int position,View convertView,ViewGroup parent) {
		return mListAdapter.getView(position, convertView, parent);
	}

	private View getEmptyView(View convertView, ViewGroup parent) {
		// The tip is inflated once and cached, and convertView is ignored, so every empty state
		// returns the same view instance.
		if(mEmptyTipView==null) {
			mEmptyTipView=LayoutInflater.from(mContext).inflate(R.layout.following_publish_empty, parent, false);
			TextView tip=(TextView) mEmptyTipView.findViewById(R.id.following_publish_empty_tip);
			tip.setText(R.string.following_aerials_empty);
		}
		return mEmptyTipView;
	}
}
