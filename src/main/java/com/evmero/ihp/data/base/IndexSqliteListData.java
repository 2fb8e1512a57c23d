/*
 * Keeps a list whose items are mirrored row by row in a JsonSqliteTable, keyed by each item's
 * primary value. Adding through interceptDataAdd inserts the row and subscribes to the item's
 * changes. onDataChange writes edits back and forwards them to registered synchronizers, and
 * synchronize copies another list's edited item into matching entries here. A marker row under the
 * _state key is written after setData and saveCacheData and is recognised again by loadCache,
 * which rebuilds mItems from the table.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.JsonItem;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IndexSqliteListData<T extends JsonItem> extends IndexListData<T> implements ICachable,
		ISynchronizableSqliteData, JsonItem.DataChangeListener {
	private JsonSqliteTable mJsonSqliteTable;

	public IndexSqliteListData(JsonSqliteTable table) {
		mJsonSqliteTable = table;
	}

	/**
	 * Swapping tables discards the in-memory items and reloads them from the new table.
	 */
	public void setJsonSqliteTable(JsonSqliteTable table) {
		mJsonSqliteTable = table;
		loadCache();
	}

	public JsonSqliteTable getJsonSqliteTable() {
		return mJsonSqliteTable;
	}

	@Override
	public void addData(JSONObject data) {
		// Only the one-argument form is wrapped; addData(data, true) goes straight to BaseListData
		// without this transaction.
		mJsonSqliteTable.getDatabase().beginTransaction();
		try {
			super.addData(data);
			mJsonSqliteTable.getDatabase().setTransactionSuccessful();
		} finally {
			mJsonSqliteTable.getDatabase().endTransaction();
		}
	}

	private static final String KEY_LIST_STATE = "_state";

	protected void saveListState() {
		JSONObject jsonObject = new JSONObject();
		saveListStateToJson(jsonObject);
		mJsonSqliteTable.replace(KEY_LIST_STATE, jsonObject);
	}

	/**
	 * Writes the marker field that loadCache uses to tell the state row from item rows, so an
	 * override must keep it.
	 */
	protected void saveListStateToJson(JSONObject jsonObject) {
		try {
			jsonObject.put(KEY_LIST_STATE, KEY_LIST_STATE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook that loadCache calls with the state row, for subclasses that store extra state
	 * there.
	 */
	protected void readListStateFromJson(JSONObject jsonObject) {

	};

	@Override
	public boolean interceptDataAdd(JSONObject jsonObject, T jsonItem) {
		// A failed insert vetoes the item, so it stays out of mItems; a successful insert also
		// registers this object for the item's change callbacks.
		boolean result = mJsonSqliteTable.insert(jsonItem.getPrimaryValue(), jsonItem.getOrderValue(), jsonObject) ? false
				: true;
		if (!result) {
			jsonItem.addDataChangeListener(this);
		}
		return result;
	}

	@Override
	public boolean interceptDataRemove(T jsonItem) {
		// Deletes the row and unsubscribes but never vetoes, so removeDataItem always removes the
		// item from mItems as well.
		mJsonSqliteTable.delete(jsonItem.getPrimaryValue());
		jsonItem.removeDataChangeListener(this);
		return false;
	}

	@Override
	public void setData(JSONObject data) {
		mJsonSqliteTable.getDatabase().beginTransaction();
		try {
			// The table is cleared before the parsed items are inserted, so old rows do not
			// outlive a refresh; if anything throws, setTransactionSuccessful is skipped before
			// endTransaction.
			mJsonSqliteTable.clear();
			super.setData(data);
			saveListState();
			mJsonSqliteTable.getDatabase().setTransactionSuccessful();
		} finally {
			mJsonSqliteTable.getDatabase().endTransaction();
		}
	}

	@Override
	public void saveCacheData() {
		mJsonSqliteTable.getDatabase().beginTransaction();
		try {
			// Rewrites the table from mItems; an item whose toJson fails is left out while the
			// rest are still written.
			mJsonSqliteTable.clear();
			JSONObject jsonObject = null;
			for (T data : mItems) {
				jsonObject = new JSONObject();
				try {
					data.toJson(jsonObject);
					mJsonSqliteTable.insert(data.getPrimaryValue(), jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			saveListState();
			mJsonSqliteTable.getDatabase().setTransactionSuccessful();
		} finally {
			mJsonSqliteTable.getDatabase().endTransaction();
		}
	}

	@Override
	public void loadCache() {
		mItems.clear();
		List<JSONObject> jsonItems = readSqliteTableData(mJsonSqliteTable);
		JSONObject listStateJsonObject = null;
		for (JSONObject jsonObject : jsonItems) {
			// Only the first row carrying a _state field is taken as the state row; the null
			// default of optString tells a missing field apart.
			if (listStateJsonObject == null && jsonObject.optString(KEY_LIST_STATE, null) != null) {
				listStateJsonObject = jsonObject;
				readListStateFromJson(listStateJsonObject);
				continue;
			}
			T data = createItemFromJson(jsonObject);
			if (data != null) {
				mItems.add(data);
				data.addDataChangeListener(this);
			}
		}
	}

	protected List<JSONObject> readSqliteTableData(JsonSqliteTable jsonTable) {
		return jsonTable.readAll(false, false);
	}

	@Override
	public void clearCache() {
		mJsonSqliteTable.clear();
	}

	@Override
	public void clear() {
		super.clear();
		clearCache();
	}

	/**
	 * Set while synchronize runs, so any onDataChange reached during it neither writes nor
	 * forwards.
	 */
	private boolean mSynchronizing;

	@Override
	public void onDataChange(JsonItem jsonItem) {
		if (!mSynchronizing) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonItem.toJson(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even if toJson threw, storing whatever fields were written before the failure.
			mJsonSqliteTable.update(jsonItem.getPrimaryValue(), jsonObject);
			if (mSynchronizedDatas != null) {
				for (ISynchronizableSqliteData synchronizData : mSynchronizedDatas) {
					synchronizData.synchronize(jsonItem);
				}
			}
		}
	}

	@Override
	public void synchronize(JsonItem synchronizeItem) {
		mSynchronizing = true;
		for (JsonItem jsonItem : mItems) {
			// Every entry with the same primary value is updated, not just the first one.
			if (jsonItem.getPrimaryValue().equals(synchronizeItem.getPrimaryValue())) {
				JSONObject jsonObject = new JSONObject();
				try {
					synchronizeItem.toJson(jsonObject);
					jsonItem.loadFromJson(jsonObject);
					jsonItem.onChange();
					mJsonSqliteTable.update(jsonItem.getPrimaryValue(), jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		mSynchronizing = false;
	}

	private List<ISynchronizableSqliteData> mSynchronizedDatas;

	/**
	 * Duplicates are not filtered, so a synchronizer added twice receives each change twice.
	 */
	public void addDataSynchonizer(ISynchronizableSqliteData synchonizeData) {
		if (mSynchronizedDatas == null) {
			mSynchronizedDatas = new LinkedList<ISynchronizableSqliteData>();
		}
		mSynchronizedDatas.add(synchonizeData);
	}
}
