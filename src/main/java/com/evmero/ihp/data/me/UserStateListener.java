/*
 * Callbacks for login or logout and for changes to the stored user profile.
 */
package com.evmero.ihp.data.me;

public interface UserStateListener {
    void onLoginStateChange(boolean islogin);

    void onUserInfoChange(UserData userData);
}
