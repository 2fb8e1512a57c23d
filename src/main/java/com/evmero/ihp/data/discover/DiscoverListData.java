/*
 * Pages discover feed items 20 at a time from a JSON SQLite table and creates each item through
 * DiscoverItem.fromJsonObject.
 */
package com.evmero.ihp.data.discover;

import com.evmero.ihp.data.base.PageSqliteListData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.discover.DiscoverItem;

import org.json.JSONObject;

public class DiscoverListData extends PageSqliteListData<DiscoverItem> {

	private static final int PAGE_SIZE = 20;

	public DiscoverListData(JsonSqliteTable sqliteTable) {
		super(sqliteTable);
	}

	@Override
	protected DiscoverItem createItemFromJson(JSONObject json) {
		return DiscoverItem.fromJsonObject(json);
	}

	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}
}
