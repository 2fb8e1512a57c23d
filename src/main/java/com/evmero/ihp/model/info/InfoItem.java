/*
 * Holds one news entry (id, title, summary, time, like state and count, image, detail and share
 * links, and a read flag) and maps it to and from a JSON object. loadFromJson and toJson use the
 * same ten keys. setIsLiked and setIsRead call onChange only on a real change, while setLikeCount
 * calls it on every call.
 */
package com.evmero.ihp.model.info;

import com.evmero.ihp.model.JsonItem;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoItem extends JsonItem {

    private static final String KEY_ID = "news_id";
    private static final String KEY_TITLE = "news_title";
    private static final String KEY_SHARE_URL = "share_url";
    private static final String KEY_DESCRIPTION = "news_desc";
    private static final String KEY_CREATED_TIME = "created_at";
    private static final String KEY_LIKE_COUNT = "likes_count";
    private static final String KEY_IS_LIKED = "is_liked";
    private static final String KEY_THUMB_URL = "thumbnail_url";
    private static final String KEY_DETAIL_URL = "news_url";
    private static final String KEY_IS_READ = "is_read";
    
    private String mId;
    private String mTitle;
    private String mShareUrl;
    private String mSummary;
    private String mCreatedTime;
    private int mLikeCount;
    /**
     * Raw is_liked integer; only 1 counts as liked, and toJson writes it back as a number.
     */
    private int mIsLiked;
    private String mImageUrl;
    private String mDetailUrl;
    /**
     * Unlike the like flag, the read flag is stored and written as a boolean. It is read with
     * optBoolean, which gives false when the key is missing.
     */
    private boolean mIsRead;

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDetailUrl() {
        return mDetailUrl;
    }

    public String getShareUrl() {
        return mShareUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public int getLikeCount() {
        return mLikeCount;
    }

    public void setLikeCount(int likeCount) {
        mLikeCount = likeCount;
        onChange();
    }

    public void setIsLiked(boolean isLiked) {
        // Compares through isLiked, so a stored value other than 0 or 1 counts as not liked: with
        // 3 stored, setIsLiked(false) leaves 3 in place.
        if (isLiked != isLiked()) {
            mIsLiked = isLiked ? 1 : 0;
            onChange();
        }
    }

    public boolean isLiked() {
        return mIsLiked == 1;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setIsRead(boolean isRead) {
        if (mIsRead != isRead) {
            mIsRead = isRead;
            onChange();
        }
    }

    public String getId() {
        return mId;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put(KEY_ID, mId);
        json.put(KEY_TITLE, mTitle);
        // The summary and image URL go out under news_desc and thumbnail_url, the same keys
        // loadFromJson reads them from.
        json.put(KEY_DESCRIPTION, mSummary);
        json.put(KEY_CREATED_TIME, mCreatedTime);
        json.put(KEY_LIKE_COUNT, mLikeCount);
        json.put(KEY_IS_LIKED, mIsLiked);
        json.put(KEY_THUMB_URL, mImageUrl);
        json.put(KEY_DETAIL_URL, mDetailUrl);
        json.put(KEY_SHARE_URL, mShareUrl);
        json.put(KEY_IS_READ, mIsRead);
    }

    @Override
    public void loadFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing string keys become empty strings and missing numbers become 0, so every field is
        // overwritten on each load.
        mId = json.optString(KEY_ID);
        mTitle = json.optString(KEY_TITLE);
        mSummary = json.optString(KEY_DESCRIPTION);
        mCreatedTime = json.optString(KEY_CREATED_TIME);
        mLikeCount = json.optInt(KEY_LIKE_COUNT);
        mIsLiked = json.optInt(KEY_IS_LIKED);
        mImageUrl = json.optString(KEY_THUMB_URL);
        mDetailUrl = json.optString(KEY_DETAIL_URL);
        mShareUrl = json.optString(KEY_SHARE_URL);
        mIsRead = json.optBoolean(KEY_IS_READ);
    }

    @Override
    public String getPrimaryValue() {
        return mId;
    }
}
