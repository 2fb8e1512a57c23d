/*
 * Keeps one OnlineConfig in memory for JsonCacheData, which is built with the given cache path.
 * setData, toJson and getData all act on that same instance.
 */
package com.evmero.ihp.data.global;

import com.evmero.ihp.data.base.JsonCacheData;
import com.evmero.ihp.model.config.OnlineConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData extends JsonCacheData<OnlineConfig> {
	
	private OnlineConfig mOnlineConfig = new OnlineConfig();
	
	public ConfigData(String cachePath) {
		super(cachePath);
	}
	
	@Override
	public void toJson(JSONObject json) throws JSONException {
		mOnlineConfig.toJson(json);
	}

	@Override
	public void setData(JSONObject json) {
		mOnlineConfig.loadFromJson(json);
	}

	@Override
	public OnlineConfig getData() {
		return mOnlineConfig;
	}
}
