/*
 * Provides a search screen for dynamics by filling in the hooks of BaseSearchActivity: a title, a
 * search endpoint, the search data source from the app's dynamic manager, a result adapter and the
 * view for each result row. Rows are recycled, so a new DynamicItemView is built only when the
 * list offers no old one.
 */
package com.evmero.ihp.shell.dynamic.search;

import android.view.View;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.data.DataAdapter;
import com.evmero.ihp.data.source.DataSource;
import com.evmero.ihp.model.BaseItem;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.shell.common.search.BaseSearchActivity;
import com.evmero.ihp.shell.dynamic.DynamicItemView;

public class DynamicSearchActivity extends BaseSearchActivity {
	
	private DataAdapter adapter;
	
	@Override
	public int getTitleResId() {
		return R.string.search_dynamic_title;
	}
	
	@Override
	public String getSearchUrl() {
		return "http://mapi.service.example/api/search";
	}
	
	@Override
	protected DataSource createDataSource() {
		return IhpApp.getInstance().getDataCenter().getDynamicManager().getSearchSource();
	}
	
	@Override
	protected View obtainItemView(View convertView, BaseItem item) {
		// The cast assumes the search source yields only DynamicItem objects; any other type
		// throws ClassCastException.
		return obtainItemView(convertView, (DynamicItem) item);
	}
	
	protected View obtainItemView(View convertView, DynamicItem item) {
		DynamicItemView itemView = null;
		// A null convertView means there is no row to recycle; the divider is set only at
		// creation.
		if (convertView == null) {
			itemView = new DynamicItemView(this);
			itemView.setDividerEnabled(true);
		} else {
			itemView = (DynamicItemView) convertView;
		}
		
		itemView.setDynamicItem(item);
		return itemView;
	}
	
	@Override
	protected DataAdapter getAdapter() {
		// Built on the first call and then reused for every later call.
		if (adapter == null) {
			adapter = new DynamicSearchAdapter(this);
		}
		
		return adapter;
	}
}
