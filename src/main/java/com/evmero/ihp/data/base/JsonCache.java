/*
 * Stores one JSON object as UTF-8 text in a file at a fixed path, and reads it back, overwrites it
 * or deletes it on request; with a null path every method does nothing.
 */
package com.evmero.ihp.data.base;

import com.evmero.ihp.libs.android.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCache {
	private String mCachePath;

	public JsonCache(String cachePath) {
		mCachePath = cachePath;
	}

	public void writeCache(JSONObject data) {
		if (mCachePath != null) {
			File cacheFile = new File(mCachePath);
			if (!cacheFile.exists()) {
				try {
					cacheFile.createNewFile();
				} catch (IOException e) {
					// If the file cannot be created, nothing is written.
					return;
				}
			}
			String jsonData = "";
			// A null object writes an empty string, which overwrites the previous contents.
			if (data != null) {
				jsonData = data.toString();
			}

			if (jsonData != null) {

				try {
					FileUtil.writeDataToFile(jsonData, mCachePath, "utf-8", false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null when the path is null, the file is missing, or reading or parsing fails.
	 */
	public JSONObject readCache() {
		JSONObject jsonObject = null;
		if (mCachePath != null) {
			File cacheFile = new File(mCachePath);
			if (cacheFile.exists()) {
				try {
					String cacheString = FileUtil.readFileData(mCachePath, "utf-8");
					jsonObject = new JSONObject(cacheString);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jsonObject;
	}

	public void clearCache() {
		if (mCachePath != null) {
			File cacheFile = new File(mCachePath);
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
		}
	}
}
