/*
 * Renders one dynamic search result as a row with highlighted description text and an image count,
 * and opens the detail screen when tapped. Every constructor calls init, which inflates the layout
 * and wires the click. A tap does nothing until setDynamicItem has bound an item. showDetail
 * passes that item to DynamicDetailActivity through its static pending setter before starting it.
 */
package com.evmero.ihp.shell.common.search.dynamic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.util.TextUtil;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;

public class DynamicSearchItemView extends LinearLayout {
	
	private TextView mDescText;
	private TextView mImageCountText;
	private DynamicItem mDynamicItem;

	public DynamicSearchItemView(Context context) {
		super(context);
		init();
	}

	public DynamicSearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DynamicSearchItemView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init() {
		setOrientation(HORIZONTAL);
		// The layout is inflated with this view as its parent, so its children attach directly and
		// findViewById on this view finds both TextViews.
		LayoutInflater.from(getContext()).inflate(R.layout.dynamic_search_item_layout, this);
		mDescText = (TextView) findViewById(R.id.dynamic_search_item_desc);
		mImageCountText = (TextView) findViewById(R.id.dynamic_search_item_image_counts);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetail();
			}
		});
	}
	
	public void setDynamicItem(DynamicItem dynamicItem) {
		mDynamicItem = dynamicItem;
		CharSequence desc = TextUtil.highlightEmphasize(dynamicItem.getDescriptionSearch());
		// Essence items get the essence icon inserted into the already highlighted text.
		if (dynamicItem.isEssence()) {
			desc = TextUtil.insertDrawable(desc, getContext().getResources().getDrawable(R.drawable.essence_icon));
		}
		mDescText.setText(desc);
		int count = dynamicItem.getImages().size();
		if (count > 0) {
			mImageCountText.setVisibility(View.VISIBLE);
			mImageCountText.setText(String.valueOf(count));
		} else {
			// INVISIBLE rather than GONE keeps the count's space, so rows with and without images
			// keep the same layout.
			mImageCountText.setVisibility(View.INVISIBLE);
		}
	}
	
	private void showDetail() {
		if (null != mDynamicItem) {
			// The item is stored through the static setter before startActivity, because the
			// Intent itself carries no extras.
			DynamicDetailActivity.setPendingDynamicItem(mDynamicItem);
			getContext().startActivity(new Intent(getContext(), DynamicDetailActivity.class));
		}
	}
}
