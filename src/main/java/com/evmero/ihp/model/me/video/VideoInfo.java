/*
 * Describes a video file by media id, name, path, width, height, duration and size, and copies
 * these values to and from a JSON object. A VideoInfo has no setters, so it gets its values either
 * from Builder or from loadFromJson. Builder returns null unless the size is positive and
 * FileUtil.checkFileExists accepts the path.
 */
package com.evmero.ihp.model.me.video;

import com.evmero.ihp.libs.android.FileUtil;
import com.evmero.ihp.model.IJsonAble;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo implements IJsonAble {

    private static final String KEY_MEDIA_ID = "mediaId";
    private static final String KEY_FILE_NAME = "filename";
    private static final String KEY_FILE_PATH = "path";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_SIZE = "size";

    /**
     * Exported under the JSON key mediaId and returned by getMediaId.
     */
    private int meidaId;
    private String fileName;
    private String path;
    private int width;
    private int height;
    private int duration;
    private int size;

    public int getMediaId() {
        return meidaId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // A null object is skipped silently here and in loadFromJson.
        if (json != null) {
            json.put(KEY_MEDIA_ID, meidaId);
            json.put(KEY_FILE_NAME, fileName);
            json.put(KEY_FILE_PATH, path);
            json.put(KEY_WIDTH, width);
            json.put(KEY_HEIGHT, height);
            json.put(KEY_DURATION, duration);
            json.put(KEY_SIZE, size);
        }

    }

    @Override
    public void loadFromJson(JSONObject json) {
        if (json != null) {
            // Missing numeric keys become 0 and missing strings become empty strings.
            meidaId = json.optInt(KEY_MEDIA_ID);
            fileName = json.optString(KEY_FILE_NAME);
            path = json.optString(KEY_FILE_PATH);
            width = json.optInt(KEY_WIDTH);
            height = json.optInt(KEY_HEIGHT);
            duration = json.optInt(KEY_DURATION);
            size = json.optInt(KEY_SIZE);
        }
    }

    /**
     * Collects values through chained setters; unset numbers stay 0 and unset strings stay null.
     */
    public static class Builder {

        private int mediaId;
        private String fileName;
        private String path;
        private int width;
        private int height;
        private int duration;
        private int size;

        public Builder() {
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setDuration(int durantion) {
            this.duration = durantion;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setMediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public VideoInfo build() {
            // Both checks must pass. With size 0, && stops before FileUtil.checkFileExists is
            // called and null is returned. A positive size with a path that checkFileExists
            // rejects also gives null, so callers must handle a null result. Width, height,
            // duration and media id are not checked, so 0 is accepted for them.
            if (size > 0 && FileUtil.checkFileExists(path)) {
                VideoInfo info = new VideoInfo();
                info.meidaId = mediaId;
                info.duration = duration;
                info.fileName = fileName;
                info.width = width;
                info.height = height;
                info.path = path;
                info.size = size;
                // The builder's values are copied field by field, so later builder calls do not
                // change this instance.
                return info;
            }
            return null;
        }
    }
}
