/*
 * Holds one thread entry (id, time, description, follow and comment counters, owner, image
 * resources and a few preview comments) and converts it to and from org.json objects under fixed
 * keys. loadFromJson fills the fields from a JSON object, and toJson writes most of them back
 * under the same keys. set copies another item by running that round trip. The follow and comment
 * setters call onChange only when the value really changes, and a listener registered on the owner
 * routes the owner's changes into this item's onChange.
 */
package com.evmero.ihp.model.dynamic;

import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;
import com.evmero.ihp.model.discover.Comment;
import com.evmero.ihp.model.discover.DiscoverPhoto;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicItem extends JsonItem {

    /**
     * Value of is_picked that marks the item as essence; any other number reads as not essence,
     * including the 0 that optInt gives for a missing key.
     */
    private static final int ESSENCE_CODE = 1;

    private static final String KEY_ID = "thread_id";
    private static final String KEY_TIME = "created_at";
    private static final String KEY_DESCRIPTION = "desc";
    private static final String KEY_DESCRIPTION_SEARCH = "highlight";
    private static final String KEY_FOLLOW_COUNT = "follows_count";
    private static final String KEY_IS_FOLLOWED = "is_followed";
    private static final String KEY_COMMENT_COUNT = "comments_count";
    private static final String KEY_THUMB_COMMENTS = "comments";
    private static final String KEY_IS_ESSENCE = "is_picked";
    private static final String KEY_IMAGE_THUMBNAIL = "thumbnail_url";

    private static final String KEY_TYPE = "type";
    private static final String KEY_SHARE_URL = "share_url";
    private static final String KEY_OWNER = "owner";
    private static final String KEY_RESOURCE = "resources";

    private static final String TYPE_IMG = "img";
    private static final String TYPE_VIDEO = "video";

    /**
     * Stored as the raw is_followed integer so toJson can write it back unchanged; only 1 counts
     * as followed.
     */
    private int mIsFollowed;
    private int mFollowCount;
    private int mCommentCount;
    private String mId;
    private String mTime;
    private String mDescription;
    private String mDescriptionSearch;
    private int mIsEssence;
    private boolean mIsSearch;
    /**
     * These lists are created once and refilled in place by loadFromJson. The getters hand out
     * these same lists, so a caller's edits change the item without onChange.
     */
    private List<Comment> mThumbComments = new LinkedList<Comment>();
    private IhpUser mOwner = new IhpUser();
    private String mShareUrl;
    private List<DiscoverPhoto> mImages = new LinkedList<DiscoverPhoto>();
    private String mImageThumbUrl;

    public DynamicItem() {
        super();
        // A change reported by the owner object also runs this item's onChange.
        mOwner.addDataChangeListener(new DataChangeListener() {
            @Override
            public void onDataChange(JsonItem data) {
                onChange();
            }
        });
    }

    public IhpUser getOwner() {
        return mOwner;
    }

    public List<DiscoverPhoto> getImages() {
        return mImages;
    }

    public String getTime() {
        return mTime;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDescriptionSearch() {
        return mDescriptionSearch;
    }

    public String getId() {
        return mId;
    }

    public int getFollowCount() {
        return mFollowCount;
    }

    public void setFollowCount(int followCount) {
        if (mFollowCount != followCount) {
            mFollowCount = followCount;
            onChange();
        }
    }

    public boolean isFollowed() {
        return mIsFollowed == 1;
    }

    public void setFollowed(boolean isFollowed) {
        // Compares through isFollowed rather than the raw field. If is_followed held 2,
        // isFollowed() is false, so setFollowed(false) does nothing and 2 is kept, while
        // setFollowed(true) stores 1.
        if (isFollowed() != isFollowed) {
            mIsFollowed = isFollowed ? 1 : 0;
            onChange();
        }
    }

    public void setCommentCount(int commentCount) {
        if (mCommentCount != commentCount) {
            mCommentCount = commentCount;
            onChange();
        }
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public List<Comment> getThumbComments() {
        return mThumbComments;
    }

    public String getImageThumbUrl() {
        return mImageThumbUrl;
    }

    public String getShareUrl(){
        return mShareUrl;
    }

    public boolean isEssence() {
        return ESSENCE_CODE == mIsEssence;
    }

    public void setIsSearch(boolean isSearch) {
        this.mIsSearch = isSearch;
    }

    public boolean isSearch() {
        return mIsSearch;
    }

    @Override
    public String getPrimaryValue() {
        return mId;
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put(KEY_ID, mId);
        json.put(KEY_TIME, mTime);
        json.put(KEY_DESCRIPTION, mDescription);
        json.put(KEY_FOLLOW_COUNT, mFollowCount);
        json.put(KEY_IS_FOLLOWED, mIsFollowed);
        json.put(KEY_COMMENT_COUNT, mCommentCount);
        json.put(KEY_IS_ESSENCE, mIsEssence);
        // The owner is nested as its own object under the owner key, which is where loadFromJson
        // reads it from.
        JSONObject ownerJson = new JSONObject();
        mOwner.toJson(ownerJson);
        json.put(KEY_OWNER, ownerJson);
        json.put(KEY_IMAGE_THUMBNAIL, mImageThumbUrl);
        json.put(KEY_SHARE_URL, mShareUrl);

        JSONArray array = new JSONArray();
        for (DiscoverPhoto photo : mImages) {
            JSONObject imageJson = new JSONObject();
            // Each photo is tagged with type img before its own fields are added, because
            // loadFromJson keeps only resources whose type is img; without the tag the images
            // would be dropped on reload.
            imageJson.put(KEY_TYPE, TYPE_IMG);
            photo.toJson(imageJson);
            array.put(imageJson);
        }
        json.put(KEY_RESOURCE, array);

        // The comments key is written only when there are comments. loadFromJson treats a missing
        // array as an empty list, so both forms reload the same.
        if (mThumbComments.size() > 0) {
            array = new JSONArray();
            for (Comment comment : mThumbComments) {
                JSONObject commentJson = new JSONObject();
                comment.toJson(commentJson);
                array.put(commentJson);
            }
            json.put(KEY_THUMB_COMMENTS, array);
        }
    }

    @Override
    public void loadFromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing keys give empty strings and zeros through optString and optInt, so a reload
        // overwrites old values rather than keeping them.
        mId = json.optString(KEY_ID);
        mTime = json.optString(KEY_TIME);
        mDescription = json.optString(KEY_DESCRIPTION);
        mDescriptionSearch = json.optString(KEY_DESCRIPTION_SEARCH);
        mFollowCount = json.optInt(KEY_FOLLOW_COUNT);
        mIsFollowed = json.optInt(KEY_IS_FOLLOWED);
        mCommentCount = json.optInt(KEY_COMMENT_COUNT);
        mIsEssence = json.optInt(KEY_IS_ESSENCE);
        // The owner is reloaded in place, so the listener added in the constructor stays attached.
        mOwner.loadFromJson(json.optJSONObject(KEY_OWNER));
        mImageThumbUrl = json.optString(KEY_IMAGE_THUMBNAIL);
        mShareUrl = json.optString(KEY_SHARE_URL);

        // Both lists are cleared first so that reloading replaces entries rather than appending to
        // them; array entries that are not objects are skipped.
        mThumbComments.clear();
        JSONArray array = json.optJSONArray(KEY_THUMB_COMMENTS);
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemJson = array.optJSONObject(i);
                if (itemJson != null) {
                    Comment comment = new Comment();
                    comment.loadFromJson(itemJson);
                    mThumbComments.add(comment);
                }
            }
        }

        mImages.clear();
        array = json.optJSONArray(KEY_RESOURCE);
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemJson = array.optJSONObject(i);
                if (itemJson != null) {
                    String type = itemJson.optString(KEY_TYPE);
                    // Resources of any other type, such as video, are left out of mImages.
                    if (TYPE_IMG.equals(type)) {
                        DiscoverPhoto photo = new DiscoverPhoto();
                        photo.loadFromJson(itemJson);
                        mImages.add(photo);
                    }
                }
            }
        }
    }

    /**
     * Copies item into this one by serializing it and loading the result, so only fields that
     * toJson writes are copied: the highlight text becomes an empty string and mIsSearch keeps
     * this item's value. If toJson throws, the stack trace is printed and whatever was put before
     * the failure is still loaded. onChange runs afterwards whether or not any value differed.
     */
    public void set(DynamicItem item) {
        JSONObject json = new JSONObject();
        try {
            item.toJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadFromJson(json);
        onChange();
    }
}
