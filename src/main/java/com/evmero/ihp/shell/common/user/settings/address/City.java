/*
 * Holds one city read from a JSON object: its name, plus the area names listed as plain strings
 * under the same "sub" key that Province uses for its cities.
 */
package com.evmero.ihp.shell.common.user.settings.address;

import com.evmero.ihp.model.IJsonAble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City implements IJsonAble {
	private static final String KEY_NAME = "name";
	private static final String KEY_AREAS= "sub";
	
	private String mName;
	private List<String> mAreaList;
	
	public String getName() {
		return mName;
	}

	public List<String> getAreaList() {
		return mAreaList;
	}

	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {

	}

	@Override
	public void loadFromJson(JSONObject jsonObject) {
		mName = jsonObject.optString(KEY_NAME);
		JSONArray cityArray = jsonObject.optJSONArray(KEY_AREAS);
		// A new list is built on each load. A missing "sub" array therefore leaves an empty list
		// rather than null or stale areas, and the adapter shows zero rows for it.
		mAreaList = new ArrayList<String>();
		for (int i = 0; cityArray != null && i < cityArray.length(); i++) {
			String item = cityArray.optString(i);
			mAreaList.add(item);
		}
	}

}
