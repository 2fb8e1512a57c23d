/*
 * Holds a user's profile, platform, follow state and counters, read from JSON by loadFromJson and
 * written back under the same keys by toJson. setFollowing and set notify the listeners inherited
 * from JsonItem, while the plain field setters do not. set copies another user through JSON, so
 * only fields that toJson writes survive the copy.
 */
package com.evmero.ihp.model;

import com.evmero.ihp.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IhpUser extends JsonItem {
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NICKNAME = "nickname";
    /**
     * The search-highlighted nickname comes only from the highlight key, which loadFromJson reads
     * but toJson never writes, so a copy made through set leaves getNameSearch empty.
     */
    private static final String KEY_NICKNAME_SEARCH = "highlight";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_DISTRICT = "location";
    private static final String KEY_BIND_PHONE = "binding_mobile";
    private static final String KEY_DRONE = "drone_name";
    private static final String KEY_IS_VIP = "is_vip";
    private static final String KEY_PLATFORM = "platform_name";
    private static final String KEY_FLAGS = "flags";
    private static final String KEY_FOLLOWING_COUNT = "followed_count";
    private static final String KEY_FOLLOWED_COUNT = "followers_count";
    /**
     * Key and field names differ here: is_my_follower is stored in mIsFollowed and is_followed in
     * mIsFollowing, which backs isFollowing and setFollowing.
     */
    private static final String KEY_IS_FOLLOWED = "is_my_follower";
    private static final String KEY_IS_FOLLOWING = "is_followed";
    private static final String KEY_AERIAL_COUNT = "pub_count";
    private static final String KEY_DYNAMIC_COUNT = "thread_count";
    
    private static final String PLATFORM_IHANGPAI = "ihp";
    private static final String PLATFORM_QQ = "qq";
    private static final String PLATFORM_WX = "wx";
    private static final String PLATFORM_WEIBO = "weibo";
    private static final String PLATFORM_YOUKU = "youku";
    
    private static final int FLAG_OFFICIAL = 1;
    
    public static final String GENDER_FEMALE = "F";
    public static final String GENDER_MALE = "M";
    public static final String GENDER_UNKNOWN = "U";

    private static final int VIP_CODE = 1;
    
    private String mUserId;
    private String mName;
    private String mNameSearch;
    private String mDrone;
    private String mAvatarUrl;
    private String mGender;
    private String mDistrict;
    private String mBindPhone;
    private int mFlag;
    private int mIsVip;
    private String mPlatform;
    private int mFollowingCount;
    private int mFollowedCount;
    private int mIsFollowed;
    private int mIsFollowing;
    private int mAerialCount;
    private int mDynamicCount;
    
    public String getUserId() { return mUserId; }
    public String getName() { return mName; }
    public String getNameSearch() { return mNameSearch; }
    public void setName(String nickname) { mName = nickname; }
    public String getAvatarUrl() { return mAvatarUrl; }
    public void setAvatarUrl(String url) { mAvatarUrl = url; }
    public String getGender() { return mGender; }
    public void setGender(String gender) { mGender = gender; }
    public String getBindPhone() { return mBindPhone; }
    public void setBindPhone(String phoneNum) { mBindPhone = phoneNum; }
    public String getDrone() { return mDrone; }
    public void setDrone(String drone) { mDrone = drone; }
    public void setDistrict(String district) { mDistrict = district; }
    public String getDistrict() { return mDistrict; }
    /**
     * The VIP and official checks need the stored int to equal exactly 1, not just have that bit
     * set: is_vip 2 or flags 3 both read as false, and a missing key loads as 0.
     */
    public boolean isVip() { return VIP_CODE == mIsVip; }
    public boolean isOfficial() { return FLAG_OFFICIAL == mFlag; }
    /**
     * A user counts as third party only when a platform name is present and differs from the ihp
     * value: null or empty gives false, ihp gives false, qq gives true.
     */
    public boolean isThirdParty() {
        return mPlatform != null && !mPlatform.isEmpty() && !mPlatform.equals(PLATFORM_IHANGPAI);
    }
    public int getFollowingCount() { return mFollowingCount; }
    public int getFollowersCount() { return mFollowedCount; }
    public boolean isFollowed() { return 1 == mIsFollowed; }
    public boolean isFollowing() { return 1 == mIsFollowing; }
    
    /**
     * Stores the flag as 1 or 0 and notifies listeners only when the value actually changes, so
     * repeated calls with the same value stay silent.
     */
    public void setFollowing(boolean following) {
    	if (following != isFollowing()) {
    		mIsFollowing = following ? 1 : 0;
            onChange();
    	}
    }
    
    public int getAerialCount() { return mAerialCount; }
    public int getDynamicCount() { return mDynamicCount; }
    
    public int getDefaultAvatar() {
        return R.drawable.avatar_default_unknown;
    }
    
    @Override
    public String getPrimaryValue() { return mUserId; }
    
    @Override
    public void toJson(JSONObject out) throws JSONException {
        // A null target is ignored; null string fields are passed to put, which in org.json drops
        // the key, and loadFromJson then reads such a key back as an empty string.
        if (out != null) {
            out.put(KEY_USER_ID, mUserId);
            out.put(KEY_NICKNAME, mName);
            out.put(KEY_AVATAR_URL, mAvatarUrl);
            out.put(KEY_GENDER, mGender);
            out.put(KEY_BIND_PHONE, mBindPhone);
            out.put(KEY_DISTRICT, mDistrict);
            out.put(KEY_DRONE, mDrone);
            out.put(KEY_IS_VIP, mIsVip);
            out.put(KEY_PLATFORM, mPlatform);
            out.put(KEY_FLAGS, mFlag);
            out.put(KEY_FOLLOWING_COUNT, mFollowingCount);
            out.put(KEY_FOLLOWED_COUNT, mFollowedCount);
            out.put(KEY_IS_FOLLOWED, mIsFollowed);
            out.put(KEY_IS_FOLLOWING, mIsFollowing);
            out.put(KEY_AERIAL_COUNT, mAerialCount);
            out.put(KEY_DYNAMIC_COUNT, mDynamicCount);
        }
    }

    @Override
    public void loadFromJson(JSONObject json) {
        // A null object leaves the user unchanged; otherwise every field is overwritten, with
        // missing keys becoming empty strings or 0, so a partial JSON object clears the fields it
        // does not mention.
        if (json != null) {
            mUserId = json.optString(KEY_USER_ID);
            mName = json.optString(KEY_NICKNAME);
            mNameSearch = json.optString(KEY_NICKNAME_SEARCH);
            mAvatarUrl = json.optString(KEY_AVATAR_URL);
            mGender = json.optString(KEY_GENDER);
            mDistrict = json.optString(KEY_DISTRICT);
            mBindPhone = json.optString(KEY_BIND_PHONE);
            mDrone = json.optString(KEY_DRONE);
            mIsVip = json.optInt(KEY_IS_VIP);
            mPlatform = json.optString(KEY_PLATFORM);
            mFlag = json.optInt(KEY_FLAGS);
            mFollowingCount = json.optInt(KEY_FOLLOWING_COUNT);
            mFollowedCount = json.optInt(KEY_FOLLOWED_COUNT);
            mIsFollowed = json.optInt(KEY_IS_FOLLOWED);
            mIsFollowing = json.optInt(KEY_IS_FOLLOWING);
            mAerialCount = json.optInt(KEY_AERIAL_COUNT);
            mDynamicCount = json.optInt(KEY_DYNAMIC_COUNT);
        }
    }
    
    /**
     * Copies another user's data by round-tripping it through a fresh JSONObject, then fires
     * onChange once even if nothing differed; a null user throws NullPointerException, and the
     * other user's listeners are not copied.
     */
    public void set(IhpUser user) {
        JSONObject data = new JSONObject();
        try {
            user.toJson(data);
        } catch (JSONException e) {
            // If serialization fails part way, the keys written so far are still loaded below.
            e.printStackTrace();
        }
        this.loadFromJson(data);
        onChange();
    }
}
