/*
 * Combines page counting with a JsonSqliteTable mirror: each item is a row keyed by its primary
 * value, and one state row under _state holds the list version and next page. setData and addData
 * run inside a transaction and save the state row afterwards, so a later loadCache restores both
 * the items and the paging position. Item edits reach the table through onDataChange and are
 * forwarded to registered synchronizers, while synchronize pulls another list's edits into
 * matching items here.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.data.database.JsonSqliteTable;
import com.evmero.ihp.model.JsonItem;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PageSqliteListData<T extends JsonItem> extends PageListData<T> implements ICachable,
		ISynchronizableSqliteData, JsonItem.DataChangeListener {
	protected JsonSqliteTable mJsonSqliteTable;

	public PageSqliteListData(JsonSqliteTable table) {
		mJsonSqliteTable = table;
	}

	@Override
	public void addData(JSONObject data) {
		mJsonSqliteTable.getDatabase().beginTransaction();
		try {
			super.addData(data);
			// Saved after super.addData has incremented mNextPage, so the stored page matches the
			// items now in the table.
			saveListState();
			mJsonSqliteTable.getDatabase().setTransactionSuccessful();
		} finally {
			mJsonSqliteTable.getDatabase().endTransaction();
		}
	}

	private static final String KEY_LIST_STATE = "_state";
	private static final String KEY_NEXT_PAGE = "next_page";

	protected void saveListState() {
		JSONObject jsonObject = new JSONObject();
		saveListStateToJson(jsonObject);
		mJsonSqliteTable.replace(KEY_LIST_STATE, jsonObject);
	}

	/**
	 * For example, with version v2 and next page 3 the row holds _state, list_ver v2 and next_page
	 * 3.
	 */
	protected void saveListStateToJson(JSONObject jsonObject) {
		try {
			jsonObject.put(KEY_LIST_STATE, KEY_LIST_STATE);
			jsonObject.put(KEY_LIST_VER, mListVersion);
			jsonObject.put(KEY_NEXT_PAGE, mNextPage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing fields fall back to an empty version and page 0, the same page number that clear()
	 * leaves.
	 */
	protected void readListStateFromJson(JSONObject jsonObject) {
		mListVersion = jsonObject.optString(KEY_LIST_VER);
		mNextPage = jsonObject.optInt(KEY_NEXT_PAGE);
	};

	@Override
	public boolean interceptDataAdd(JSONObject jsonObject, T jsonItem) {
		// The insert also stores the order value; a failed insert vetoes the item and skips
		// registering the listener.
		boolean result = mJsonSqliteTable.insert(jsonItem.getPrimaryValue(), jsonItem.getOrderValue(), jsonObject) ? false
				: true;
		if (!result) {
			jsonItem.addDataChangeListener(this);
		}
		return result;
	}

	@Override
	public boolean interceptDataRemove(T jsonItem) {
		// Never vetoes, so the item always leaves mItems after its row is deleted.
		mJsonSqliteTable.delete(jsonItem.getPrimaryValue());
		jsonItem.removeDataChangeListener(this);
		return false;
	}

	@Override
	public void setData(JSONObject data) {
		mJsonSqliteTable.getDatabase().beginTransaction();
		try {
			// Clearing first drops stale rows; PageListData.setData then resets the page to 1 and
			// inserts each parsed item again.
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
			// Item rows are rewritten without the order value that interceptDataAdd stores; an
			// item whose toJson throws is skipped.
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
			// The first row with a _state field restores the paging state and is not turned into
			// an item.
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
		// In-memory state is reset before the table, including the state row, is emptied.
		super.clear();
		clearCache();
	}

	/**
	 * Guards onDataChange while synchronize copies data in, so those changes are neither written
	 * twice nor forwarded.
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
			mJsonSqliteTable.update(jsonItem.getPrimaryValue(), jsonObject);
			if (mSynchronizedDatas != null) {
				for (ISynchronizableSqliteData synchronizData : mSynchronizedDatas) {
					// Forwards the change so that other lists holding the same primary value
					// update their copies.
					synchronizData.synchronize(jsonItem);
				}
			}
		}
	}

	@Override
	public void synchronize(JsonItem synchronizeItem) {
		mSynchronizing = true;
		for (JsonItem jsonItem : mItems) {
			// Matches on primary value, so each equal entry is overwritten with the incoming
			// item's JSON and its row is updated.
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

	public void addDataSynchonizer(ISynchronizableSqliteData synchonizeData) {
		if (mSynchronizedDatas == null) {
			mSynchronizedDatas = new LinkedList<ISynchronizableSqliteData>();
		}
		mSynchronizedDatas.add(synchonizeData);
	}
}
