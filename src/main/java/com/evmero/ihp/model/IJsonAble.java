/*
 * Contract for models that write to and load from JSON objects.
 */
package com.evmero.ihp.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonAble {
    public void toJson(JSONObject out) throws JSONException;
    public void loadFromJson(JSONObject json);
}
