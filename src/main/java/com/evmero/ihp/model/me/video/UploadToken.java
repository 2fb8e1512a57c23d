/*
 * Holds a task id, upload token and qbox key as three strings and copies them to and from a JSON
 * object; a null object is ignored in both directions.
 */
package com.evmero.ihp.model.me.video;

import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadToken implements IJsonAble {

    private static final String KEY_TASK_ID = "task_id";
    private static final String KEY_UP_TOKEN = "uptoken";
    private static final String KEY_QBOX_KEY = "qbox_key";

    /**
     * These fields have no setters; only loadFromJson fills them.
     */
    private String taskId;
    private String upToken;
    private String key;

    public String getTaskId() {
        return taskId;
    }

    public String getUpToken() {
        return upToken;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        if (json != null) {
            json.put(KEY_TASK_ID, taskId);
            json.put(KEY_UP_TOKEN, upToken);
            json.put(KEY_QBOX_KEY, key);
        }
    }

    @Override
    public void loadFromJson(JSONObject json) {
        if (json != null) {
            // Missing keys become empty strings rather than null.
            taskId = json.optString(KEY_TASK_ID);
            upToken = json.optString(KEY_UP_TOKEN);
            key = json.optString(KEY_QBOX_KEY);
        }
    }
}
