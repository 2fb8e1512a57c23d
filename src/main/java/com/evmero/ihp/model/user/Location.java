/*
 * Holds a place as province, city and area strings plus longitude and latitude doubles. It
 * round-trips them through a JSON object, and toJson writes coordinates only when they hold real
 * numbers.
 */
package com.evmero.ihp.model.user;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements IJsonAble {

	private static final String KEY_PROVINCE = "province";
	private static final String KEY_CITY = "city";
	private static final String KEY_AREA = "area";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_LATITUDE = "latitude";
	
	private String mProvince;
	private String mCity;
	private String mArea;
	/**
	 * Stays NaN after loadFromJson when the key is absent or unparsable, since optDouble returns
	 * NaN then.
	 */
	private double mLongitude;
	private double mLatitude;
	
	public String getProvince() {
		return mProvince;
	}
	
	public String getCity() {
		return mCity;
	}
	
	public String getArea() {
		return mArea;
	}
	
	public double getLongitude() {
		return mLongitude;
	}
	
	public double getLatitude() {
		return mLatitude;
	}
	
	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_PROVINCE, mProvince);
		json.put(KEY_CITY, mCity);
		json.put(KEY_AREA, mArea);
		// org.json's put rejects NaN with a JSONException, so a coordinate that was missing on
		// load is left out on write instead.
		if (!Double.isNaN(mLongitude)) {
			json.put(KEY_LONGITUDE, mLongitude);
		}
		if (!Double.isNaN(mLatitude)) {
			json.put(KEY_LATITUDE, mLatitude);
		}
	}

	@Override
	public void loadFromJson(JSONObject json) {
		// Expects a non-null object. Missing strings parse to "", while missing coordinates parse
		// to NaN.
		mProvince = json.optString(KEY_PROVINCE);
		mCity = json.optString(KEY_CITY);
		mArea = json.optString(KEY_AREA);
		mLongitude = json.optDouble(KEY_LONGITUDE);
		mLatitude = json.optDouble(KEY_LATITUDE);
	}
}
