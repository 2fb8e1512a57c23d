/*
 * Shows a floating dialog with a grid of share targets. setShareItems stores the list and
 * refreshes the inner adapter, which draws each IShareApp's icon and label into a share_item cell.
 * Tapping a cell runs that item's doShare and then closes the dialog. The adapter and the click
 * listener both read mShareItems, so the list has to be set before any cell can be tapped; until
 * then the grid shows no cells.
 */
package com.evmero.ihp.shell.common.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.dialog.FloatDialog;

import java.util.List;

public class ShareDialog extends FloatDialog {
	
	private GridView mShareGrid;
	private ShareAdapter mShareAdapter;
	private List<IShareApp> mShareItems;

	public ShareDialog(Context context) {
		super(context);
		init();
	}

	private void init() {
		setContentView(R.layout.share_dialog);
		mShareGrid = (GridView) findViewById(R.id.share_grid);
		mShareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IShareApp shareApp = mShareItems.get(position);
				shareApp.doShare();
				// Dismissal is posted to the grid's message queue, so it runs after this click
				// callback and doShare have returned instead of closing the dialog while the click
				// is still being handled.
				mShareGrid.post(new Runnable() {
					@Override
					public void run() {
						ShareDialog.this.dismiss();
					}
				});
			}
		});
		mShareAdapter = new ShareAdapter();
		mShareGrid.setAdapter(mShareAdapter);
	}
	
	public void setShareItems(List<IShareApp> items) {
		mShareItems = items;
		mShareAdapter.notifyDataSetChanged();
	}
	
	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can be attached before setShareItems is
			// called.
			return mShareItems == null ? 0 : mShareItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mShareItems == null ? null : mShareItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mShareItems != null) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.share_item, parent, false);
				}
				IShareApp shareApp = mShareItems.get(position);
				ImageView imageView = (ImageView) convertView.findViewById(R.id.share_app_icon);
				imageView.setImageResource(shareApp.getIcon());
				TextView label = (TextView) convertView.findViewById(R.id.share_app_label);
				label.setText(shareApp.getLabel());
			}
			return convertView;
		}
		
	}

}
