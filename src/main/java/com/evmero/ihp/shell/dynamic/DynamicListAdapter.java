/*
 * Adapts a list of DynamicItem objects to DynamicItemView rows for a ListView, reusing recycled
 * rows when it can. The list reference itself is stored without being copied, and a null list
 * shows as an empty list.
 */
package com.evmero.ihp.shell.dynamic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evmero.ihp.R;
import com.evmero.ihp.model.dynamic.DynamicItem;

import java.util.List;

public class DynamicListAdapter extends BaseAdapter {
    private List<DynamicItem> mDynamicItems;
    private Context mContext;

    public DynamicListAdapter(Context context) {
        mContext = context;
    }

    public void setDynamicItems(List<DynamicItem> items) {
        mDynamicItems = items;
        // Notifying redraws the rows from the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDynamicItems == null ? 0 : mDynamicItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mDynamicItems == null ? null : mDynamicItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they do not follow an item when the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mDynamicItems != null) {
            DynamicItemView dynamicItemView = null;
            if (convertView == null) {
                dynamicItemView = new DynamicItemView(mContext);
                // Only new views get the small side padding; recycled views already have it from
                // when they were created.
                int smallPaddingSize = mContext.getResources().getDimensionPixelSize(
                        R.dimen.page_padding_small);
                dynamicItemView.setPadding(smallPaddingSize, 0, smallPaddingSize, 0);
            } else {
                dynamicItemView = (DynamicItemView) convertView;
            }
            // The divider is drawn on every row but the last: with 5 items, positions 0 to 3 pass
            // true and position 4 passes false.
            dynamicItemView.setDynamicItem(mDynamicItems.get(position), position < mDynamicItems.size() - 1);
            convertView = dynamicItemView;
        }
        // With a null list, getCount is 0 and convertView is returned unchanged.
        return convertView;
    }

}
