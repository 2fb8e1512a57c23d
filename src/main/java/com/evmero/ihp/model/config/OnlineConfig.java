/*
 * Holds the app's remotely supplied settings and converts them to and from one flat JSON object.
 * The trade settings are read from and written to the same top-level object as the splash list and
 * the second-hand flag. Each splash entry becomes its own object inside the splash_images array.
 * loadFromJson replaces the current state, and the getters hand out the live objects, so callers
 * see later reloads.
 */
package com.evmero.ihp.model.config;

import com.evmero.ihp.model.IJsonAble;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfig implements IJsonAble {
	private static final String KEY_SPLASH_IMGS = "splash_images";
	private static final String KEY_SECOND_HAND_VISIBLE = "secondhand_visible";
	
	/**
	 * Never reassigned; loadFromJson refills this same instance from the top-level object.
	 */
	private TradeConfig mTradeConfig = new TradeConfig();
	private List<SplashConfig> mSplashConfigs = new LinkedList<SplashConfig>();
	private int mSecondHandVisible;
	
	@Override
	public void toJson(JSONObject json) throws JSONException {
		mTradeConfig.toJson(json);
		
		JSONArray splashArrays = new JSONArray();
		for(SplashConfig stConfig : mSplashConfigs) {
			JSONObject stJson = new JSONObject();
			stConfig.toJson(stJson);
			splashArrays.put(stJson);
		}
		json.put(KEY_SPLASH_IMGS, splashArrays);
		json.put(KEY_SECOND_HAND_VISIBLE, mSecondHandVisible);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		mTradeConfig.loadFromJson(json);
		
		// Cleared first so a second load replaces the list instead of appending to it; array
		// entries that are not objects are skipped.
		mSplashConfigs.clear();
		JSONArray splashArray = json.optJSONArray(KEY_SPLASH_IMGS);
		if(splashArray != null) {
			int length = splashArray.length();
			for(int i=0; i<length; i++) {
				JSONObject splashConfigJson = splashArray.optJSONObject(i);
				if(splashConfigJson != null) {
					SplashConfig splashConfig = new SplashConfig();
					splashConfig.loadFromJson(splashConfigJson);
					mSplashConfigs.add(splashConfig);
				}
			}
		}
		
		// A missing key defaults to 1, so the section shows unless the server sends 0. For
		// example, an absent key gives true, 0 gives false and 2 gives true.
		mSecondHandVisible = json.optInt(KEY_SECOND_HAND_VISIBLE, 1);
	}

	public TradeConfig getTradeConfig() {
		return mTradeConfig;
	}
	
	public List<SplashConfig> getSplashConfigs() {
		return mSplashConfigs;
	}
	
	public boolean isSecondHandVisible() {
		return mSecondHandVisible != 0;
	}
}
