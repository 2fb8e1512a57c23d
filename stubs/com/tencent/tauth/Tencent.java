// Stand-in for the QQ SDK's com.tencent.tauth.Tencent: a local QQ sign-in (an identity it makes and keeps) and share that completes.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the QQ SDK, whose login opens QQ or a web page to authorize, login here shows no UI and
 * contacts no server: it keeps one random openid in SharedPreferences and posts onComplete on the
 * main looper.
 */
public class Tencent {
    private static final String EXPIRES_IN = "7776000";
    private final QQToken mToken;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mToken = new QQToken(appId);
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public String getAccessToken() {
        return mToken.getAccessToken();
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public void setAccessToken(String token, String expiresIn) {
        mToken.setAccessToken(token, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void logout(Context context) {
        mToken.setAccessToken(null, "0");
        mToken.setOpenId(null);
    }

    /** Signs in the device's QQ account (its openid is made once and kept) and answers openid, access_token and expires_in. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences sp = mContext.getSharedPreferences("qq_sdk", Context.MODE_PRIVATE);
        String openId = sp.getString("openid", null);
        if (openId == null) {
            openId = hex().toUpperCase(Locale.US);
            sp.edit().putString("openid", openId).commit();
        }
        final JSONObject identity = new JSONObject();
        try {
            identity.put("ret", 0).put("openid", openId).put("access_token", hex().toUpperCase(Locale.US))
                    .put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, identity);
        return 0;
    }

    /** Hands a result intent's key_response to the listener; no response means the user cancelled. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return false;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage()));
        }
        return true;
    }

    /**
     * Both share methods ignore the activity and params and report ret 0, whereas the real SDK
     * hands the content to QQ.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    public void releaseResource() {
    }

    private void share(IUiListener listener) {
        try {
            complete(listener, new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void complete(final IUiListener listener, final JSONObject response) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
