/*
 * Holds the data object taken from a successful response.
 */
package com.evmero.ihp.net;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessResponse {
	private JSONObject mJsonData;

    public JSONObject readJsonData() {
        return mJsonData;
    }

    /**
     * Package-private, so only code in this package creates instances. The value may be null when
     * the response has no data object.
     */
    SuccessResponse(JSONObject jsonData) {
        mJsonData = jsonData;
    }

    public static class Builder {
        private JSONObject jsonData;
        private Bitmap bitmap;

        public Builder setJsonString(String jsonString) {
            try {
                // If the string is not valid JSON, the error is printed and jsonData keeps its
                // previous value.
                jsonData = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }
    }
}
