/*
 * Signs the user in to Youku through the YoukuLogin SDK and fetches one page of their uploaded
 * videos over HTTP. A successful login stores the access token in GlobalData. isLogined treats any
 * non-empty token as signed in, and logout clears the token to an empty string. getUploadedVideos
 * builds its query from that stored token, so login must succeed first, and it blocks the calling
 * thread for the whole request.
 */
package com.evmero.ihp.libs.third.youku;

import android.app.Activity;
import android.net.Uri;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.data.global.GlobalData;
import com.evmero.ihp.libs.android.FileUtil;
import com.evmero.ihp.libs.third.LoginListener;
import com.evmero.ihp.libs.third.UserInfo;
import com.youku.login.YoukuLogin;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Youku sign-in (token kept in GlobalData) and the paged list of the user's uploaded videos, read
 * from the Youku open API at -Dyouku.api.host (default Define.IHP_HOST).
 */
public class YoukuHelper {
    private static final String CLIENT_ID = "YOUR_YOUKU_CLIENT_ID";
    /**
     * Number of videos asked for per page, sent as the count query parameter.
     */
    private static final int PAGE_SIZE = 20;
    private Activity mActivity;

    public YoukuHelper(Activity activity) {
        mActivity = activity;
    }

    private GlobalData getGlobalData() {
        return IhpApp.getInstance().getDataManager().getGlobalData();
    }

    public boolean isLogined() {
        return getGlobalData().getYoukuToken().length() > 0;
    }

    public void login(final LoginListener listener) {
        YoukuLogin.login(mActivity, CLIENT_ID, new YoukuLogin.Callback() {
            @Override
            public void onSuccess(String accessToken, String userId, String userName, String avatar) {
                // The token is stored before the listener runs, so the listener can already call
                // getUploadedVideos. The callback gives no gender, so UserInfo gets GENDER_UNKWON.
                getGlobalData().setYoukuToken(accessToken);
                listener.success(new UserInfo(userId, userName, avatar, UserInfo.GENDER_UNKWON));
            }

            @Override
            public void onFailure() {
                listener.failed();
            }
        });
    }

    public void logout() {
        YoukuLogin.logout(mActivity);
        getGlobalData().setYoukuToken("");
    }

    /** Blocking; throws on any failure. */
    public YoukuViedeoList getUploadedVideos(int page) {
        // The host comes from the youku.api.host system property when it is set, and from
        // Define.IHP_HOST otherwise. The page number and a count fixed at PAGE_SIZE go as query
        // parameters.
        String url = Uri.parse(System.getProperty("youku.api.host", Define.IHP_HOST) + "/v2/videos/by_me.json")
                .buildUpon().appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("access_token", getGlobalData().getYoukuToken())
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("count", String.valueOf(PAGE_SIZE)).build().toString();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("youku videos: HTTP " + conn.getResponseCode());
                }
                // The whole body is read into a string and parsed as one JSON object.
                return new YoukuViedeoList(new JSONObject(FileUtil.readFileData(conn.getInputStream())));
            } finally {
                // The connection is released whether parsing succeeds or throws.
                conn.disconnect();
            }
        } catch (RuntimeException e) {
            // Runtime exceptions, including the non-200 IllegalStateException above, pass through
            // unchanged. Checked ones such as IOException are wrapped below, so callers only see
            // unchecked exceptions.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
