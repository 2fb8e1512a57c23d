/*
 * Opens the user info screen for the URI's "user_id" parameter and passes the id under the same
 * extra key; it returns false without launching when the id is missing or empty.
 */
package com.evmero.ihp.shell.message.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmero.ihp.shell.common.user.UserInfoActivity;

public class UserUriLoader implements UriLoader {

    private static final String KEY_USER_ID = "user_id";

    @Override
    public boolean loadUrl(Context context, Uri uri) {
        String userId = uri.getQueryParameter(KEY_USER_ID);
        // Only presence and non-emptiness are checked; the format of the id is not.
        if(null == userId || userId.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
        return true;
    }
}
