/*
 * Pages a SQLite-cached list of discover items, twenty per page, turning each stored JSON object
 * into an item through the discover item's own factory.
 */
package com.evmero.ihp.data.me;

import com.evmero.ihp.data.base.IndexSqliteListData;
import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.discover.DiscoverItem;

import org.json.JSONObject;

public class MyAerialsData extends IndexSqliteListData<DiscoverItem> {

    private static final int PAGE_SIZE = 20;

    public MyAerialsData(JsonSqliteTable jsonCache) {
        super(jsonCache);
    }

    @Override
    public int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected DiscoverItem createItemFromJson(JSONObject oData) {
        return DiscoverItem.fromJsonObject(oData);
    }
}
