/*
 * Provides a search screen for discover items by filling in the hooks of BaseSearchActivity: a
 * title, a search endpoint, the search data source from the app's discover manager, a result
 * adapter and the view for each result row. Rows are recycled, so a new DiscoverItemView is built
 * only when the list offers no old one.
 */
package com.evmero.ihp.shell.discover;

import android.view.View;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.data.DataAdapter;
import com.evmero.ihp.data.source.DataSource;
import com.evmero.ihp.model.BaseItem;
import com.evmero.ihp.model.item.DiscoverItem;
import com.evmero.ihp.shell.common.search.BaseSearchActivity;
import com.evmero.ihp.shell.discover.detail.DiscoverItemView;

public class DiscoverSearchActivity extends BaseSearchActivity {
	
	private DataAdapter adapter;
	
	@Override
	protected int getTitleResId() {
		return R.string.searc_sight_title;
	}
	
	@Override
	protected String getSearchUrl() {
		return "http://mapi.service.example/api/pubsearch";
	}
	
	@Override
	protected DataSource createDataSource() {
		return IhpApp.getInstance().getDataCenter().getDiscoverManager().getSearchSource();
	}
	
	@Override
	protected View obtainItemView(View convertView, BaseItem item) {
		// The base hook passes a BaseItem, so this cast assumes the search source yields only
		// DiscoverItem objects; any other type throws ClassCastException here.
		return obtainItemView(convertView, (DiscoverItem) item);
	}
	
	protected View obtainItemView(View convertView, DiscoverItem item) {
		DiscoverItemView itemView = null;
		// A null convertView means there is no row to recycle; the divider is enabled only at
		// creation, and reused rows keep it.
		if (convertView == null) {
			itemView = new DiscoverItemView(this);
			itemView.setDividerEnabled(true);
		} else {
			itemView = (DiscoverItemView) convertView;
		}
		
		itemView.setDiscoverItem(item);
		return itemView;
	}
	
	@Override
	protected DataAdapter getAdapter() {
		// The adapter is built on the first call, and every later call returns that same instance.
		if (adapter == null) {
			adapter = new DiscoverSearchAdapter(this);
		}
		
		return adapter;
	}
}
