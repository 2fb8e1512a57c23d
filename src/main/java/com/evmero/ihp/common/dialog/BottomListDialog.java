/*
 * Bottom dialog holding a vertical list of centred, clickable text rows, added one at a time with
 * addItem, with a thin divider between neighbouring rows.
 */
package com.evmero.ihp.common.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.alpha.AlphaTextView;

public class BottomListDialog extends BottomDialog {
	
	private LinearLayout mContentView;
	
	public BottomListDialog(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		mContentView = new LinearLayout(getContext());
		mContentView.setOrientation(LinearLayout.VERTICAL);
		int paddingSide = getContext().getResources().getDimensionPixelSize(R.dimen.page_padding_middle);
		// Only the left and right sides are padded, so rows reach the top and bottom edges of the
		// list.
		mContentView.setPadding(paddingSide, 0, paddingSide, 0);
		setContentView(mContentView);
	}
	
	public void addItem(String item, View.OnClickListener clickListener) {
		// A divider is added only when a row already exists, so n rows get n - 1 dividers. For
		// example, the third call sees three children (row, divider, row) and adds a divider, then
		// the new row.
		if (mContentView.getChildCount() != 0) {
			mContentView.addView(createDivider(), ViewGroup.LayoutParams.MATCH_PARENT, 
					getContext().getResources().getDimensionPixelSize(R.dimen.divider_horizontal_height));
		}
		AlphaTextView itemView = new AlphaTextView(getContext());
		itemView.setGravity(Gravity.CENTER);
		itemView.setOnClickListener(clickListener);
		itemView.setText(item);
		mContentView.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, 
				getContext().getResources().getDimensionPixelSize(R.dimen.bottom_list_item_height));
	}

	private View createDivider() {
		View divider = new View(getContext());
		divider.setBackgroundColor(getContext().getResources().getColor(R.color.divider_horizontal_color));
		return divider;
	}
}
