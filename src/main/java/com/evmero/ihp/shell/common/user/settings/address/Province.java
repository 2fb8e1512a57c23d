/*
 * Holds one province read from JSON: its name and one City per entry of its "sub" array, each
 * filled by City.loadFromJson.
 */
package com.evmero.ihp.shell.common.user.settings.address;

import com.evmero.ihp.model.IJsonAble;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Province implements IJsonAble {
	private static final String KEY_NAME = "name";
	private static final String KEY_CITES = "sub";
	
	private String mName;
	private List<City> mCites;
	
	public String getName() {
		return mName;
	}
	public List<City> getCites() {
		return mCites;
	}
	@Override
	public void toJson(JSONObject jsonObject) throws JSONException {

	}
	@Override
	public void loadFromJson(JSONObject jsonObject) {
		mName = jsonObject.optString(KEY_NAME);
		JSONArray cityArray = jsonObject.optJSONArray(KEY_CITES);
		// Cities keep the JSON order. onItemClick relies on this when it maps a list position
		// through getCites().get(pos), and when it takes entry 0 for isMunicipalities names.
		mCites = new ArrayList<City>();
		for (int i = 0; i < cityArray.length(); i++) {
			City ct = new City();
			ct.loadFromJson(cityArray.optJSONObject(i));
			mCites.add(ct);
		}
	}
	
}
