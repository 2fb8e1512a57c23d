/*
 * Tracks one video share through the upload, transcode and finished states as an id, title, state
 * code, progress, start time, the VideoInfo of the file and its UploadToken. It maps all of these
 * to and from a JSON object and nests the info and token as their own objects. setState,
 * setProgress and setToken update a record and call onChange when they take effect.
 */
package com.evmero.ihp.model.me.video;

import com.evmero.ihp.model.JsonItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频分享记录，包括正在上传的和上传完成的记录
 */
public class VideoRecord extends JsonItem {

    // ******以下为正在上传视频的行为状态*******/
    public static final int STATE_UPLOADING = 0;
    public static final int STATE_UPLOAD_PAUSED = 1;
    public static final int STATE_UPLOAD_FAILED = 2;
    public static final int STATE_TRANSCODING = 3;
    public static final int STATE_TRANSCODE_FAILED = 4;
    // ******视频分享成功的记录*******/
    public static final int STATE_FINISHED = 5;

    private static final String KEY_ID = "id";
    private static final String KEY_STATE = "state";
    private static final String KEY_PROGRESS = "progress";
    private static final String KEY_TITLE = "title";
    private static final String KEY_VIDEO_INFO = "info";
    private static final String KEY_UP_TOKEN = "token";
    private static final String KEY_START_TIME = "start_time";

    private String id;
    private int state;
    /**
     * Stored as a double; loadFromJson uses optDouble, which yields NaN when the key is missing.
     */
    private double progress;
    private String title;
    private VideoInfo info;
    private UploadToken token;
    private long startTime;

    public String getId() {
        return id;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        // Compared with !=, and NaN never equals itself, so setProgress(NaN) on a NaN progress
        // calls onChange every time.
        if (this.progress != progress) {
            this.progress = progress;
            onChange();
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        // STATE_UPLOADING always passes, so each repeated setState(STATE_UPLOADING) calls
        // onChange. Any other state calls it only when the state differs: setting 2 and then 2
        // again runs onChange once.
        if (this.state != state || state == STATE_UPLOADING) {
            this.state = state;
            onChange();
        }
    }

    public String getTitle() {
        return title;
    }

    public VideoInfo getInfo() {
        return info;
    }

    public UploadToken getToken() {
        return token;
    }

    public void setToken(UploadToken token) {
        // Compares references, so a new UploadToken with the same content still counts as a
        // change.
        if (this.token != token) {
            this.token = token;
            onChange();
        }
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String getPrimaryValue() {
        return id;
    }


    @Override
    public void toJson(JSONObject json) throws JSONException {
        if (json != null) {
            json.put(KEY_ID, id);
            json.put(KEY_STATE, state);
            json.put(KEY_PROGRESS, progress);
            json.put(KEY_TITLE, title);
            json.put(KEY_START_TIME, startTime);
            // info and token are written only when present. loadFromJson sets each back to null
            // when its key is missing, so a record without them reloads without them.
            if (info != null) {
                JSONObject infoJson = new JSONObject();
                info.toJson(infoJson);
                json.put(KEY_VIDEO_INFO, infoJson);
            }
            if (token != null) {
                JSONObject tokenJson = new JSONObject();
                token.toJson(tokenJson);
                json.put(KEY_UP_TOKEN, tokenJson);
            }
        }
    }

    @Override
    public void loadFromJson(JSONObject json) {
        if (json != null) {
            id = json.optString(KEY_ID);
            // A missing key gives state 0, which is STATE_UPLOADING, and startTime 0.
            state = json.optInt(KEY_STATE);
            progress = json.optDouble(KEY_PROGRESS);
            title = json.optString(KEY_TITLE);
            startTime = json.optLong(KEY_START_TIME);

            JSONObject infoJson = json.optJSONObject(KEY_VIDEO_INFO);
            if (infoJson == null) {
                info = null;
            } else {
                info = new VideoInfo();
                info.loadFromJson(infoJson);
            }

            JSONObject tokenJson = json.optJSONObject(KEY_UP_TOKEN);
            if (tokenJson == null) {
                token = null;
            } else {
                token = new UploadToken();
                token.loadFromJson(tokenJson);
            }
        }
    }

    /**
     * The builder sets neither state nor progress, so a built record starts at their defaults:
     * state 0 (STATE_UPLOADING) and progress 0.
     */
    public static class Builder {
        private String id;
        private String title;
        private VideoInfo info;
        private UploadToken token;
        private long startTime;

        public Builder() {
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setInfo(VideoInfo info) {
            this.info = info;
            return this;
        }

        public Builder setToken(UploadToken token) {
            this.token = token;
            return this;
        }

        public VideoRecord build() {
            // Returns null unless id, title, info and token are all set; startTime is optional and
            // stays 0 if never set. The record holds the same info and token objects as the
            // builder.
            if (id != null && title != null && info != null && token != null) {
                VideoRecord record = new VideoRecord();
                record.id = id;
                record.title = title;
                record.startTime = startTime;
                record.info = info;
                record.token = token;
                return record;
            }
            return null;
        }
    }
}
