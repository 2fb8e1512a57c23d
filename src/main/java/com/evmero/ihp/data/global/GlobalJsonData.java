/*
 * Holds the latest known VersionInfo and persists it in a JsonCache file under the key
 * latest_version. setLatestVersion saves at once, and loadCache fills the held object from the
 * file. clearCache deletes the file and reloads the object from an empty JSON object.
 */
package com.evmero.ihp.data.global;

import com.evmero.ihp.data.base.ICachable;
import com.evmero.ihp.data.base.JsonCache;
import com.evmero.ihp.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalJsonData implements ICachable {

	private static final String KEY_LATEST_VERSION = "latest_version";

	private JsonCache mJsonCache;
	
	private VersionInfo mLatestVersion = new VersionInfo();
	
	public GlobalJsonData(String cachePath) {
		mJsonCache = new JsonCache(cachePath);
	}
	
	public VersionInfo getLatestVersion() {
		return mLatestVersion;
	}
	
	public void setLatestVersion(VersionInfo latestVersion) {
		// A null argument is ignored and nothing is written.
		if(latestVersion != null) {
			mLatestVersion = latestVersion;
			saveCacheData();
		}
	}
	
	@Override
	public void loadCache() {
		JSONObject json = mJsonCache.readCache();
		if(json != null) {
			JSONObject latestVersionJson = json.optJSONObject(KEY_LATEST_VERSION);
			if(latestVersionJson != null) {
				// Fills the existing object, so a file without this key leaves the current values
				// in place.
				mLatestVersion.loadFromJson(latestVersionJson);
			}
		}
	}

	@Override
	public void saveCacheData() {
		JSONObject json = new JSONObject();
		try {
			JSONObject latestVersionJson = new JSONObject();
			mLatestVersion.toJson(latestVersionJson);
			json.put(KEY_LATEST_VERSION, latestVersionJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mJsonCache.writeCache(json);
	}

	@Override
	public void clearCache() {
		mJsonCache.clearCache();
		mLatestVersion.loadFromJson(new JSONObject());
	}

}
