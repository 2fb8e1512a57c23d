/*
 * Paged list of DynamicItem values stored in a JsonSqliteTable. It fixes the page size at ten and
 * turns each stored JSON object into a DynamicItem.
 */
package com.evmero.ihp.data.dynamic;

import com.evmero.ihp.data.base.IndexSqliteListData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.dynamic.DynamicItem;

import org.json.JSONObject;

public class DynamicData extends IndexSqliteListData<DynamicItem> {
	private static final int PAGE_SIZE = 10;
	public DynamicData(JsonSqliteTable sqliteTable) {
		super(sqliteTable);
	}

	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	protected DynamicItem createItemFromJson(JSONObject jsonObject) {
		DynamicItem dynamicItem = new DynamicItem();
		dynamicItem.loadFromJson(jsonObject);
		return dynamicItem;
	}
	 
}
