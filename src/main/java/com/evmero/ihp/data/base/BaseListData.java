/*
 * Holds a list of items parsed from the array under KEY_LIST in a JSON response, and tracks
 * whether another page is likely. setData replaces the list, addData appends or prepends, and
 * addDataItem and removeDataItem change single entries. All of these pass each item through
 * interceptDataAdd or interceptDataRemove first, which subclasses override to veto an entry or
 * mirror it elsewhere. createItemFromJson turns one JSON object into an item and may return null
 * to skip it.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.model.IJsonAble;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表数据
 */
public abstract class BaseListData<T extends IJsonAble> extends JsonData<List<T>> {
	/**
	 * Field name of the item array; it is protected and non-final, so a subclass may assign
	 * another key.
	 */
	protected String KEY_LIST = "list";

	protected List<T> mItems = new LinkedList<T>();

	protected boolean mHasMoreData = true;

	public abstract int getPageSize();

	@Override
	public void setData(JSONObject data) {
		// Cleared first, so a response with no array reports no more data.
		mHasMoreData = false;
		JSONArray list = data.optJSONArray(KEY_LIST);
		if (list != null) {
			// A full page means more may follow: with a page size of 20, 20 items gives true and
			// 13 gives false.
			mHasMoreData = list.length() >= getPageSize();

			List<T> itemList = new LinkedList<T>();
			int length = list.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = list.optJSONObject(i);
				T item = createItemFromJson(jsonObject);
				if (item != null) {
					if (!interceptDataAdd(jsonObject, item)) {
						itemList.add(item);
					}
				}
			}
			// Assigned as a new list, so a List obtained earlier from getData keeps the old items.
			mItems = itemList;
		}
	}

	public void addData(JSONObject data, boolean addFirstOrLast/*true添加到开头*/) {
		if (!addFirstOrLast) {
			mHasMoreData = false;
		}
		JSONArray list = data.optJSONArray(KEY_LIST);
		if (list != null) {
			// Only appends change the more-data flag; prepending (addFirstOrLast true) leaves it
			// as it was.
			if (!addFirstOrLast) {
				mHasMoreData = list.length() >= getPageSize();
			}

			List<T> itemList = new LinkedList<T>();
			int length = list.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = list.optJSONObject(i);
				if (jsonObject != null) {
					T item = createItemFromJson(jsonObject);
					if (item != null) {
						if (!interceptDataAdd(jsonObject, item)) {
							itemList.add(item);
						}
					}
				}
			}
			// Index 0 inserts the whole batch at the front in its received order; mItems.size()
			// appends it.
			mItems.addAll(addFirstOrLast ? 0 : mItems.size(), itemList);
		}
	}

	public void addData(JSONObject data) {
		addData(data, false);
	}

	/**
	 * 添加一条item到pos位置
	 */
	public T addDataItem(JSONObject jsonObject, int pos) {
		T item = createItemFromJson(jsonObject);
		return addDataItem(item, jsonObject, pos);
	}

	public T addDataItem(T item, int pos) {
		T result = null;
		JSONObject jsonObject = new JSONObject();
		try {
			item.toJson(jsonObject);
			result = addDataItem(item, jsonObject, pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when interceptDataAdd vetoes the item; otherwise returns the item, now inserted
	 * at pos.
	 */
	public T addDataItem(T item, JSONObject jsonObject, int pos) {
		if (!interceptDataAdd(jsonObject, item)) {
			mItems.add(pos, item);
		} else {
			item = null;
		}
		return item;
	}

	public boolean removeDataItem(T item) {
		boolean result = false;
		if (!interceptDataRemove(item)) {
			mItems.remove(item);
			result = true;
		}
		return result;
	}

	public boolean interceptDataAdd(JSONObject jsonObject, T jsonItem) {
		return false;
	}

	public boolean interceptDataRemove(T jsonItem) {
		return false;
	}

	protected abstract T createItemFromJson(JSONObject jsonObject);

	public boolean hasMoreData() {
		return mHasMoreData;
	}

	@Override
	public List<T> getData() {
		return mItems;
	}

	@Override
	public void clear() {
		if (mItems != null) {
			mItems.clear();
		}
		mHasMoreData = false;
	}
}
