/*
 * Feeds a list view with discover items and advertisements interleaved. setDiscoverItems stores
 * both lists and calls notifyDataSetChanged, which rebuilds the combined list before the view
 * refreshes; every later read goes through mCominedItems. Each advertisement's position value is
 * the index of the discover item it is placed before. getView picks the row type by the element's
 * class and reuses the matching view kind.
 */
package com.evmero.ihp.shell.discover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmero.ihp.model.discover.Advertisement;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.shell.discover.detail.DiscoverItemView;

import java.util.LinkedList;
import java.util.List;

public class DiscoverListAdapter extends BaseAdapter {
	private static final int TYPE_DISCOVER_ITEM = 0;
	private static final int TYPE_ADVERTISEMENT = 1;
	/**
	 * Two view types make the list recycle rows only within the same kind, so the casts of
	 * convertView in the view methods hold.
	 */
	private static final int TYPE_COUNT = 2;

	private boolean mShowBillboard;
	private List<DiscoverItem> mDiscoverItems;
	private List<Advertisement> mAdvertisements;

	/**
	 * The merged rows in display order, rebuilt by combineItems on every notifyDataSetChanged.
	 */
	private List<Object> mCominedItems = new LinkedList<Object>();

	private Context mContext;

	public DiscoverListAdapter(Context context) {
		mContext = context;
	}

	public void setDiscoverItems(List<DiscoverItem> discoverItems,
			List<Advertisement> advertisements, boolean showBillboard) {
		mDiscoverItems = discoverItems;
		mAdvertisements = advertisements;
		mShowBillboard = showBillboard;

		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The combined list is rebuilt before super, so the observers told to redraw already see
		// the new rows.
		combineItems();
		super.notifyDataSetChanged();
	}

	private void combineItems() {
		mCominedItems.clear();
		// 首先将动态加入列表
		int dynamicItemCount = mDiscoverItems == null ? 0 : mDiscoverItems
				.size();
		int advertisementCount = 0;
		// Advertisements are shown only when there is at least one discover item; with none the
		// list is empty.
		if (dynamicItemCount > 0) {
			// 动态列表大于0时才显示广告
			advertisementCount = mAdvertisements == null ? 0 : mAdvertisements
					.size();
			int adverIndex = advertisementCount > 0 ? 0 : -1;
			Advertisement advertisement = adverIndex >= 0 ? mAdvertisements
					.get(adverIndex) : null;
			int dynIndex = 0;
			for (int i = 0, count = dynamicItemCount + advertisementCount; i < count; i++) {
				// Ads are taken in list order and placed when dynIndex reaches their position. For
				// example, items A, B, C with one ad at position 1 give A, ad, B, C, and a
				// position of 3 puts the ad last. An ad whose position is above the item count, or
				// already passed, is never added and holds back the ads after it.
				if (advertisement != null && dynIndex == advertisement.getPosition()) {
					mCominedItems.add(advertisement);
					if (++adverIndex < mAdvertisements.size()) {
						advertisement = mAdvertisements.get(adverIndex);
					}else{
						advertisement = null;
					}
				} else {
					// The loop runs once per possible row, so this check stops reads past the last
					// item when an ad was not placed.
					if (dynIndex < mDiscoverItems.size()) {
						mCominedItems.add(mDiscoverItems.get(dynIndex++));
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mCominedItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		return mCominedItems.get(position) instanceof DiscoverItem ? TYPE_DISCOVER_ITEM
				: TYPE_ADVERTISEMENT;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return mCominedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = mCominedItems.get(position);
		if (item instanceof DiscoverItem) {
			return getDiscoverItemView((DiscoverItem) item, convertView, parent);
		} else {
			return getAdvertisementItemView((Advertisement) item, convertView,
					parent);
		}
	}

	private View getAdvertisementItemView(Advertisement item,
			View convertView, ViewGroup parent) {
		if (mAdvertisements == null) {
			return null;
		}

		AdvertisementItemView itemView = null;
		if (convertView == null) {
			itemView = new AdvertisementItemView(mContext);
		} else {
			itemView = (AdvertisementItemView) convertView;
			// A recycled row's height is reset to wrap content before it is reused.
			itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		itemView.setAdvertisement(item);

		return itemView;
	}

	private View getDiscoverItemView(DiscoverItem item, View convertView,
			ViewGroup parent) {
		if (mDiscoverItems == null) {
			return convertView;
		}

		DiscoverItemView itemView = null;
		if (convertView == null) {
			itemView = new DiscoverItemView(mContext);
		} else {
			itemView = (DiscoverItemView) convertView;
		}

		// Every discover row gets the mShowBillboard flag from the last setDiscoverItems call.
		itemView.setDiscoverItem(item, mShowBillboard);

		return itemView;
	}
}
