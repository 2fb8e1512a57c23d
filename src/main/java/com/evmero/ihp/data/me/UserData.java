/*
 * Holds the signed-in account, its token and the user profile, and persists them as one JSON cache
 * while telling listeners about login and profile changes. Any change to the wrapped user saves
 * the cache and then sends a change notification, which reaches both the parent's observers and
 * every user state listener. login and logout write the cache before they notify, so listeners
 * already see the stored state updated.
 */
package com.evmero.ihp.data.me;

import com.evmero.ihp.data.base.JsonCacheData;
import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.model.JsonItem;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData extends JsonCacheData {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_AVATAR = "avatar";

    /**
     * Created once in the constructor and never reassigned; login passes the new user to its set
     * method instead of replacing the object, so the change listener stays attached.
     */
    private IhpUser mUser;
    private String mAccount;
    private String mToken;
    private List<UserStateListener> mUserStateListeners;

    public UserData(String userDataPath) {
        super(userDataPath);
        mUserStateListeners = new LinkedList<>();
        mUser = new IhpUser();
        mUser.addDataChangeListener(new JsonItem.DataChangeListener() {
            @Override
            public void onDataChange(JsonItem jsonItem) {
                saveCacheData();
                notifyDataChanged();
            }
        });
    }

    @Override
    public void setData(JSONObject data) {
        // A null object leaves every field as it was.
        if (data != null) {
            // optString yields an empty string for a missing key, so hasToken is then false.
            mToken = data.optString(KEY_TOKEN);
            mAccount = data.optString(KEY_ACCOUNT);
            mUser.loadFromJson(data);
            // The top-level avatar key is only a fallback, used when the user JSON gave no avatar;
            // for example, an empty avatar URL takes the value stored under avatar.
            if (mUser.getAvatarUrl() == null
                    || mUser.getAvatarUrl().length() <= 0) {
                mUser.setAvatarUrl(data.optString(KEY_AVATAR));
            }
        }
    }

    @Override
    public Object getData() {
        return null;
    }

    public String getToken() {
        return mToken;
    }

    public boolean hasToken() {
        return mToken != null && mToken.length() > 0;
    }

    public String getUserId() {
        return mUser.getUserId();
    }

    public String getAccount() {
        return mAccount;
    }

    public void setNickname(String nickname) {
        mUser.setName(nickname);
    }

    public String getNickname() {
        return mUser.getName();
    }

    public void setAvatarUrl(String avatarUrl) {
        mUser.setAvatarUrl(avatarUrl);
    }

    public void setGender(String gender) {
        mUser.setGender(gender);
    }

    public String getGender() {
        return mUser.getGender();
    }

    public IhpUser getUser() {
        return mUser;
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();
        for (UserStateListener listener : mUserStateListeners) {
            listener.onUserInfoChange(this);
        }
    }

    @Override
    public void toJson(JSONObject jData) throws JSONException {
        jData.put(KEY_ACCOUNT, mAccount);
        jData.put(KEY_TOKEN, mToken);
        mUser.toJson(jData);
    }

    public void addUserStateListener(UserStateListener listener) {
        if (listener != null) {
            mUserStateListeners.add(listener);
        }
    }

    public void removeUserStateListener(UserStateListener listener) {
        if (listener != null) {
            mUserStateListeners.remove(listener);
        }
    }

    public void logout() {
        // Only the token is cleared; the account and profile stay cached, but hasToken and
        // isMySelf turn false.
        mToken = null;
        saveCacheData();
        for (UserStateListener listener : mUserStateListeners) {
            listener.onLoginStateChange(false);
        }
    }

    public void login(String account, String token, IhpUser user) {
        // A null or empty account keeps the previous one, while the token is always replaced, even
        // by null.
        if (account != null && account.length() > 0) {
            mAccount = account;
        }
        mToken = token;
        mUser.set(user);
        saveCacheData();
        for (UserStateListener listener : mUserStateListeners) {
            listener.onLoginStateChange(true);
        }
    }

    /**
     * True only with a token, a known own id and an equal id on the given user, so after logout it
     * is false for every user.
     */
    public boolean isMySelf(IhpUser user) {
        return user != null && mUser.getUserId() != null
                && hasToken() && mUser.getUserId().equals(user.getUserId());
    }
}
