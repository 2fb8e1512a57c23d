/*
 * Holds advertisements in memory in the order they arrive, with no database behind them.
 */
package com.evmero.ihp.data.discover;

import com.evmero.ihp.model.discover.Advertisement;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local ads list.
 */
public class AdvertisementData {
	private List<Advertisement> mAdvertisements;

	public AdvertisementData() {
		mAdvertisements = new LinkedList<Advertisement>();
	}

	/**
	 * A null array is ignored, and elements that are not JSON objects are skipped. Each call
	 * appends, so calling it twice with the same array adds those ads twice.
	 */
	public void add(JSONArray jsons) {
		if (jsons != null) {
			int size = jsons.length();
			for (int i = 0; i < size; i++) {
				JSONObject json = jsons.optJSONObject(i);
				if (json != null) {
					Advertisement advertisement = new Advertisement();
					advertisement.loadFromJson(json);
					mAdvertisements.add(advertisement);
				}
			}
		}
	}

	public void remove(Advertisement advertisement) {
		if (advertisement != null) {
			mAdvertisements.remove(advertisement);
		}
	}

	/**
	 * Returns the live list, so a caller's changes to it alter this data.
	 */
	public List<Advertisement> getAdvertisements() {
		return mAdvertisements;
	}

	public void clear() {
		mAdvertisements.clear();
	}
}
