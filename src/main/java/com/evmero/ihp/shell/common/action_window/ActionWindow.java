/*
 * Shows a focusable popup with a vertical list of text rows, one row per action item, and a thin
 * divider between neighbouring rows. setActionItems rebuilds the whole list on each call. Clicking
 * a row runs that item's action and then dismisses the popup, so an owner that listens for
 * dismissal hears about every pick.
 */
package com.evmero.ihp.shell.common.action_window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmero.ihp.R;

import java.util.List;

public class ActionWindow extends PopupWindow {
	private Context mContext;
	private LinearLayout mActionsLayout;

	public ActionWindow(Context context) {
		super(context);
		this.mContext = context;
		this.init();
	}

	private void init() {
		this.setAnimationStyle(R.style.action_window_animation);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// The background drawable gives the popup its fill; the colour is passed as a packed ARGB
		// int.
		this.setBackgroundDrawable(new ColorDrawable(-264551084));

		mActionsLayout = new LinearLayout(mContext);
		mActionsLayout.setOrientation(LinearLayout.VERTICAL);
		int paddingSize = mContext.getResources().getDimensionPixelSize(R.dimen.page_padding_middle);
		mActionsLayout.setPadding(paddingSize, 0, paddingSize, 0);

		this.setContentView(mActionsLayout);

		// Focusable so the popup takes input focus while it is open.
		this.setFocusable(true);
	}

	public void setActionItems(List<ActionItem> actionItems) {
		// Old rows are removed first, so a repeat call replaces the list instead of adding to it;
		// a null list leaves the popup empty.
		mActionsLayout.removeAllViews();
		if (actionItems != null) {
			// The flag is true only before the first entry, so N entries get N-1 dividers: three
			// items give row, divider, row, divider, row.
			boolean skipDividerView = true;
			for (ActionItem actionItem : actionItems) {
				if (!skipDividerView) {
					addDividerView();
				}
				skipDividerView = false;

				addActionItem(actionItem);
			}
		}
	}

	private void addActionItem(final ActionItem actionItem) {
		if (actionItem != null) {
			TextView actionItemView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.action_window_item,
					mActionsLayout, false);
			actionItemView.setText(actionItem.getText());
			mActionsLayout.addView(actionItemView);

			actionItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionItem.doAction();
					// Dismissed after the action has run, which also fires any dismiss listener
					// the owner has set.
					ActionWindow.this.dismiss();
				}
			});
		}
	}

	private void addDividerView() {
		View dividerView = new View(mContext);
		dividerView.setBackgroundColor(mContext.getResources().getColor(R.color.divider_horizontal_color));
		// Dividers fill the full width, with a height taken from a dimension resource.
		mActionsLayout.addView(dividerView, ViewGroup.LayoutParams.MATCH_PARENT,
				mContext.getResources().getDimensionPixelSize(R.dimen.divider_horizontal_height));
	}
}
