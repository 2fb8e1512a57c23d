/*
 * Wraps the Tencent SDK for QQ login and for sharing to QQ chats and Qzone on behalf of one
 * BaseActivity. To log in, login registers this helper as the activity-result handler and starts
 * authorisation, and onResult passes the returned data to qqLoginListener. That listener stores
 * the token and openid and then fetches the profile, and handLoginResult closes the progress
 * dialog and reports to the LoginListener. Each share method builds a Bundle and creates a
 * ShareListener for statistics, then posts the SDK call to the main thread; qqShareListener calls
 * the ShareListener on completion. The Tencent instance is static, so every helper shares it.
 */
package com.evmero.ihp.libs.third;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.common.dialog.IhpProgressDialog;
import com.evmero.ihp.libs.utils.StringUtil;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QQHelper implements BaseActivity.ActivityResultHandler {

    private static final String TAG = QQHelper.class.getSimpleName();
    private BaseActivity mActivity;
    /**
     * This is static, so it is shared by all helpers. The static initOpenidAndToken depends on a
     * constructor having created it first.
     */
    public static Tencent mTencent;
    private static final String APP_NAME = "爱航拍";
    private com.tencent.connect.UserInfo mInfo;
    private IhpProgressDialog mProgressDialog;
    /**
     * Each of these listeners has a single slot, so a newer login or share replaces the earlier
     * one and only the latest receives callbacks.
     */
    private LoginListener mLoginListener;
    private ShareListener mShareListener;

    /**
     * This value becomes Qzone's req_type. It is never reassigned, so the targetUrl branch in
     * shaeWebpageToQzone always runs.
     */
    private int shareType = 1; // 分享类型：图文信息
    private int mExtarFlag = 0x00000000;

    public QQHelper(BaseActivity activity) {
        // Only the first helper creates the instance; later helpers reuse it.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplication());
        }
        this.mActivity = activity;
    }

    /**
     * The dialog is created lazily once per helper, so the dismiss in handLoginResult hits the
     * same dialog that login showed.
     */
    private IhpProgressDialog getProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new IhpProgressDialog(mActivity);
        }
        return mProgressDialog;
    }

    public void login(LoginListener loginListener) {
        mLoginListener = loginListener;
        // An existing session is logged out so that authorisation always runs again.
        if (mTencent.isSessionValid()) {
            mTencent.logout(mActivity);
            updateUserInfo();
        }
        mTencent.login(this.mActivity, "all", qqLoginListener);
        // The code 10100 is the one onResult checks, so the login result is routed back through
        // this helper.
        mActivity.setmActivityResultHandler(10100, this);
        getProgressDialog().show();
    }

    /**
     * A null user means failure. The dialog is dismissed whether or not a listener is set.
     */
    private void handLoginResult(UserInfo user) {
        getProgressDialog().dismiss();
        if (mLoginListener != null) {
            if (user == null) {
                mLoginListener.failed();
            } else {
                mLoginListener.success(user);
            }
        }
    }

    /**
     * Cancel and error fall through to BaseLoginListener, which reports failure. Completion only
     * stores the credentials, so success is reported after the second, profile request in
     * updateUserInfo.
     */
    IUiListener qqLoginListener = new BaseLoginListener() {

        @Override
        public void onComplete(Object response) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            JSONObject json = (JSONObject) response;
            initOpenidAndToken(json);

            updateUserInfo();
        }
    };

    IUiListener qqShareListener = new IUiListener() {

        @Override
        public void onCancel() {
            log("share cancel");
        }

        @Override
        public void onComplete(Object response) {
            log("share success");
            if (mShareListener != null) {
                mShareListener.success();
            }
        }

        @Override
        public void onError(UiError e) {
            log("share error");
        }

    };

    private void log(String log) {
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The code 10100 matches the one registered in login. The data reaches the SDK only when
        // resultCode is 10101.
        if (requestCode == 10100) {
            if (resultCode == 10101) {
                Tencent.handleResultData(data, qqLoginListener);
                log("-->onActivityResult handle logindata");
            }
            if (data != null) {
                log("result data " + data.toString());
            }

            log("open id  " + mTencent.getQQToken().getOpenId());
            log("qq access token " + mTencent.getAccessToken());
        } else if (requestCode == 10103 || requestCode == 10104) {
            // -1 is Activity.RESULT_OK. Other result codes are dropped, so no share statistic is
            // sent for them.
            if (resultCode == -1) {
                Tencent.handleResultData(data, qqShareListener);
            }
        }
    }


    /**
     * This does nothing when there is no valid session.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new BaseLoginListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject json = (JSONObject) response;
                    try {
                        log("user info " + json.toString());
                        // getString throws JSONException when a key is missing, so a profile
                        // without any of these three fields is reported as a failed login.
                        String awater = json.getString("figureurl_qq_2");// 大图像url path
                        String gender = json.getString("gender");
                        String nickname = json.getString("nickname");
                        // Maps the Chinese gender labels: for example, "女" becomes "F", and any
                        // other value, including an empty one, becomes "U".
                        if ("男".equals(gender)) {
                            gender = UserInfo.GENDER_MALE;
                        } else if ("女".equals(gender)) {
                            gender = UserInfo.GENDER_FEMALE;
                        } else {
                            gender = UserInfo.GENDER_UNKWON;
                        }
                        // The openid comes from the shared instance, where initOpenidAndToken
                        // stored it.
                        UserInfo user = new UserInfo(mTencent.getOpenId(), nickname, awater, gender);
                        handLoginResult(user);
                    } catch (JSONException e) {
                        handLoginResult(null);
                    }
                }
            };

            mInfo = new com.tencent.connect.UserInfo(mActivity, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    /**
     * The token, expiry and openid are stored only when all three are non-empty. A missing key
     * throws, and the exception is swallowed, which leaves the earlier credentials in place.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a pure image share (req_type 5) using thumbUrl as a local file path. The statistic is
     * recorded under the QQ session destination.
     */
    public void shareImageToQQ(ShareEntry shareEntry) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", shareEntry.thumbUrl);
        params.putString("appName", APP_NAME);
        params.putInt("req_type", 5);
        params.putInt("cflag", mExtarFlag);
        mShareListener = new ShareListener(ShareListener.SHARE_TO_QQ_SESSION, shareEntry.shareType, shareEntry.id);
        doShareToQQ(params);
    }

    /**
     * An empty summary is replaced by a default text in the caller's own entry. Type 1 makes
     * shareToQQ send the title, link, summary and thumbUrl as a remote image url.
     */
    public void shareWebpageToQQ(ShareEntry shareEntry) {
        if (StringUtil.isEmptyString(shareEntry.summary)) {
            shareEntry.summary = "分享了一篇来自爱航拍社区（http://www.community-site.example）的文章";
        }
        mShareListener = new ShareListener(ShareListener.SHARE_TO_QQ_SESSION, shareEntry.shareType, shareEntry.id);
        shareToQQ(1, shareEntry);
    }

    /**
     * An empty or null thumbUrl leaves the image list empty. The statistic uses SHARE_TO_WX_ZONE,
     * whose value is "qq_zone".
     */
    public void shaeWebpageToQzone(ShareEntry entry) {
        final Bundle params = new Bundle();
        params.putInt("req_type", shareType);
        params.putString("title", entry.title);
        params.putString("summary", entry.summary);
        if (shareType != 6) {
            params.putString("targetUrl", entry.shareUrl);
        }
        ArrayList<String> imageUrls = new ArrayList<String>();
        if (entry.thumbUrl != null && entry.thumbUrl.length() > 0)
            imageUrls.add(entry.thumbUrl);
        params.putStringArrayList("imageUrl", imageUrls);

        mShareListener = new ShareListener(ShareListener.SHARE_TO_WX_ZONE, entry.shareType, entry.id);
        doShareToQzone(params);
    }

    /**
     * The SDK call is posted to the main handler so that it runs on the main thread whatever
     * thread called the share method. mTencent is checked again when the call runs.
     */
    private void doShareToQzone(final Bundle params) {
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQzone(mActivity, params, qqShareListener);
                }
            }
        });
    }

    private void shareToQQ(int shareType, ShareEntry shareEntry) {
        final Bundle params = new Bundle();
        // 5 = pure image share: no title, target url or summary
        if (shareType != 5) {
            params.putString("title", shareEntry.title);
            params.putString("targetUrl", shareEntry.shareUrl);
            params.putString("summary", shareEntry.summary);
        }

        // Type 5 picks the local key. For example, the type 1 call from shareWebpageToQQ puts
        // thumbUrl under "imageUrl".
        params.putString(shareType == 5 ? "imageLocalUrl" : "imageUrl", shareEntry.thumbUrl);
        params.putString("appName", APP_NAME);
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);

        doShareToQQ(params);
    }

    private void doShareToQQ(final Bundle params) {
        ThreadManager.getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(mActivity, params, qqShareListener);
                }
            }
        });
    }

    /**
     * The instance is static, so this releases it for every helper.
     */
    public void dispose() {
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    /**
     * Cancel and error report a failed login. onComplete is empty so that subclasses supply the
     * success path.
     */
    private class BaseLoginListener implements IUiListener {

        @Override
        public void onCancel() {
            handLoginResult(null);
        }

        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
            handLoginResult(null);
        }
    }
}
