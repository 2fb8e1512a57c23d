/*
 * Backs JSON data with a file cache: loadCache feeds the file's JSON to setData, saveCacheData
 * writes what toJson produces, and loadFromJson reuses the same setData path.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCacheData<T> extends JsonData<T> implements ICachable, IJsonAble {
	private JsonCache mJsonCache;

	public JsonCacheData(String cachePath) {
		mJsonCache = new JsonCache(cachePath);
	}

	@Override
	public void clear() {
		// Only deletes the file; the in-memory data is left to the subclass.
		clearCache();
	}

	@Override
	public void loadCache() {
		JSONObject cacheObject = mJsonCache.readCache();
		if (cacheObject != null) {
			setData(cacheObject);
		}
	}

	@Override
	public void loadFromJson(JSONObject jsonObject) {
		setData(jsonObject);
	}

	@Override
	public void saveCacheData() {
		JSONObject jsonObject = new JSONObject();
		try {
			toJson(jsonObject);
		} catch (JSONException e1) {
		}
		// A toJson failure is ignored above, so the partly filled object is still written.
		mJsonCache.writeCache(jsonObject);
	}

	@Override
	public void clearCache() {
		mJsonCache.clearCache();
	}
}
