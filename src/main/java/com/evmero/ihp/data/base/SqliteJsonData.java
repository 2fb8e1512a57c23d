/*
 * Keeps a list of items mirrored one row each in a JsonSqliteTable, with no paging or state row.
 * loadCache fills the list from the table, addItem and removeItem change the list and the table
 * together, and onDataChange writes an item's edits back to its row.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.JsonItem;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SqliteJsonData<T extends JsonItem> extends VariableData implements JsonItem.DataChangeListener {

	private JsonSqliteTable mSqliteTable;

	private List<T> mItems = new LinkedList<T>();

	public SqliteJsonData(JsonSqliteTable table) {
		mSqliteTable = table;
	}

	public void setJsonSqliteTable(JsonSqliteTable table) {
		mSqliteTable = table;
		loadCache();
	}

	public JsonSqliteTable getJsonSqliteTable() {
		return mSqliteTable;
	}

	public void loadCache() {
		mItems.clear();
		List<JSONObject> jsonItems = mSqliteTable.readAll(false, false);
		for (JSONObject jsonObject : jsonItems) {
			T data = createItemFromJson(jsonObject);
			if (data != null) {
				mItems.add(data);
				data.addDataChangeListener(this);
			}
		}
	}

	protected abstract T createItemFromJson(JSONObject jsonObject);

	public List<T> getItems() {
		return mItems;
	}

	public void addItem(T jsonItem) {
		if (jsonItem != null) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonItem.toJson(jsonObject);
				// The item joins the list and gets a listener only when the row insert reports
				// success.
				if (mSqliteTable.insert(jsonItem.getPrimaryValue(), jsonObject)) {
					mItems.add(jsonItem);
					jsonItem.addDataChangeListener(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void removeItem(T jsonItem) {
		if (jsonItem != null) {
			// An item that is not in the list still has its row deleted and its listener removed.
			mItems.remove(jsonItem);
			mSqliteTable.delete(jsonItem.getPrimaryValue());
			jsonItem.removeDataChangeListener(this);
		}
	}

	/**
	 * Linear scan that returns the first match, or null when no item has this primary value.
	 */
	public T findItemByPrimaryValue(String primaryValue) {
		T result = null;
		for (T item : mItems) {
			if (item.getPrimaryValue().equals(primaryValue)) {
				result = item;
				break;
			}
		}
		return result;
	}

	@Override
	public void onDataChange(JsonItem jsonItem) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonItem.toJson(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even if toJson threw, storing the fields written before the failure.
		mSqliteTable.update(jsonItem.getPrimaryValue(), jsonObject);
	}
}
