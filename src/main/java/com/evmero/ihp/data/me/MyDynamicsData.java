/*
 * Pages a SQLite-cached list of dynamic items, twenty per page, building each item from its stored
 * JSON.
 */
package com.evmero.ihp.data.me;

import com.evmero.ihp.data.base.IndexSqliteListData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.dynamic.DynamicItem;

import org.json.JSONObject;

public class MyDynamicsData extends IndexSqliteListData<DynamicItem> {
    private static final int PAGE_SIZE = 20;
    public MyDynamicsData(JsonSqliteTable jsonCache) {
        super(jsonCache);
    }

    @Override
    public int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected DynamicItem createItemFromJson(JSONObject oData) {
        // Each row gets a fresh item that then fills itself from the JSON, so no item object is
        // shared between rows.
        DynamicItem dynamicItem = new DynamicItem();
        dynamicItem.loadFromJson(oData);
        return dynamicItem;
    }
}
