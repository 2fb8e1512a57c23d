/*
 * Adds page counting to BaseListData: setData resets the count to page 1, and each one-argument
 * addData moves it on by one page. Both also record the list version from the response.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONObject;

public abstract class PageListData<T extends IJsonAble> extends BaseListData<T> {
	protected int mNextPage;

	protected String KEY_LIST_VER = "list_ver";
	protected String mListVersion;

	public void setData(JSONObject data) {
		mNextPage = 1;
		// optString returns an empty string when the key is absent.
		mListVersion = data.optString(KEY_LIST_VER);

		super.setData(data);

	}

	@Override
	public void addData(JSONObject data) {
		// After setData followed by two addData calls this reads 3; calling addData(data, true)
		// bypasses the count.
		mNextPage++;
		mListVersion = data.optString(KEY_LIST_VER);

		super.addData(data);
	}

	@Override
	public boolean interceptDataAdd(JSONObject jsonObject, T jsonItem) {
		return false;
	}

	@Override
	public boolean interceptDataRemove(T jsonItem) {
		return false;
	}

	@Override
	public void clear() {
		mListVersion = null;
		mNextPage = 0;
		super.clear();
	}

	public int getNextPage() {
		return mNextPage;
	}

	public String getListVersion() {
		return mListVersion;
	}

}
