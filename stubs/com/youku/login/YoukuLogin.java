// Stand-in for Youku's OAuth sign-in: signs in the device's Youku account (made once and kept) and
// answers an access token, kept until logout.
package com.youku.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.evmero.ihp.base.Define;

import java.util.UUID;

public class YoukuLogin {
    public interface Callback {
        void onSuccess(String accessToken, String userId, String userName, String avatar);

        void onFailure();
    }

    public static void login(Context context, String clientId, final Callback callback) {
        SharedPreferences sp = context.getSharedPreferences("youku_sdk", Context.MODE_PRIVATE);
        final String uid = sp.getString("uid", String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L)));
        final String token = sp.getString("access_token", UUID.randomUUID().toString().replace("-", ""));
        sp.edit().putString("uid", uid).putString("access_token", token).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, uid, "优酷用户" + uid, Define.IHP_HOST + "/youku/avatar/" + uid + ".png");
            }
        });
    }

    /** Revokes the token; the next login gets a new one. */
    public static void logout(Context context) {
        context.getSharedPreferences("youku_sdk", Context.MODE_PRIVATE).edit().remove("access_token").commit();
    }
}
