/*
 * Holds the trade page URL and a visibility code, read from and written to whatever object
 * OnlineConfig passes in.
 */
package com.evmero.ihp.model.config;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeConfig implements IJsonAble {
	/**
	 * The only code that counts as visible.
	 */
	private static final int TRADE_VISIBLE_CODE = 1;
	
	private static final String KEY_TRADE_URL = "trade_page_url";
	private static final String KEY_TRADE_VISIBLE = "trade_btn_visible";
	
	private String mTradeUrl;
	private int mTradeVisible;
	
	@Override
	public void toJson(JSONObject json) throws JSONException {
		json.put(KEY_TRADE_URL, mTradeUrl);
		json.put(KEY_TRADE_VISIBLE, mTradeVisible);
	}

	@Override
	public void loadFromJson(JSONObject json) {
		mTradeUrl = json.optString(KEY_TRADE_URL);
		mTradeVisible = json.optInt(KEY_TRADE_VISIBLE);
	}
	
	public boolean isTradeVisible() {
		// Needs an exact match: 1 shows the button, while 0, a missing key (read as 0) or 2 hide
		// it, unlike OnlineConfig's nonzero test.
		return TRADE_VISIBLE_CODE == mTradeVisible;
	}

	public String getTradeUrl() {
		return mTradeUrl;
	}
}
