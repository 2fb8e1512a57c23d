/*
 * Paged list of InfoItem values over a JsonSqliteTable, twenty to a page. It builds one fresh
 * InfoItem from each stored JSON object.
 */
package com.evmero.ihp.data.info;

import com.evmero.ihp.data.base.PageSqliteListData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.info.InfoItem;

import org.json.JSONObject;

public class InfoListData extends PageSqliteListData<InfoItem>{
	private final static int PAGE_SIZE = 20;

	public InfoListData(JsonSqliteTable sqliteTable) {
		super(sqliteTable);
	}
	@Override
	protected InfoItem createItemFromJson(JSONObject jsonObject) {
		InfoItem info = new InfoItem();
		info.loadFromJson(jsonObject);
		
		return info;
	}
	
	@Override
	public int getPageSize() {
		return PAGE_SIZE;
	}
}
