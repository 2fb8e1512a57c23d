/*
 * Receives WeChat SDK callbacks by passing each incoming intent to the SDK, which calls onReq or
 * onResp. A successful share notifies and clears the static share listener, and then the activity
 * finishes. A successful login exchanges the auth code for an access token and open id on a
 * background thread, then fetches the user profile. It reports a UserInfo or a failure to
 * WechatHelper's login listener, and doFinish posts finish() to the main-thread handler.
 */
package com.evmero.ihp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evmero.ihp.libs.third.ShareListener;
import com.evmero.ihp.libs.third.UserInfo;
import com.evmero.ihp.libs.third.WechatHelper;
import com.evmero.ihp.libs.utils.StringUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    /**
     * Created in onCreate before the first intent is handled; each intent is handled through it.
     */
    private IWXAPI api;

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Static and set from outside; onResp calls it on a share success and then clears it, so each
     * listener is notified at most once.
     */
    public static ShareListener mShareListener;

    private static final String TAG = WXEntryActivity.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);
        handStartIntent(getIntent());
        // The handler binds to the main thread here, which is where doFinish later posts finish()
        // from the network thread.
        mHandler = new Handler();
        log("WXEntryActivity create");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log("WXEntryActivity new intent");
        // setIntent comes first because handStartIntent reads getIntent(); without it the SDK
        // would parse the old intent again.
        setIntent(intent);
        handStartIntent(intent);
    }

    private void handStartIntent(Intent intent) {
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        log("result" + "---" + resp.openId + "----" + resp.transaction);
        // Any nonzero error code skips both branches and just finishes, so neither listener is
        // told.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendAuth.Resp) {
                    // finishing is left to doFinish once the login completes
                    getLoginInfo((SendAuth.Resp) resp);
                    return;
                } else if (resp instanceof SendMessageToWX.Resp) {
                    if (mShareListener != null) {
                        mShareListener.success();
                        mShareListener = null;
                    }
                }
                break;
            default:
                break;
        }
        finish();

    }

    private void getLoginInfo(final SendAuth.Resp resp) {
        log("open id " + resp.openId + "code " + resp.code + "country "
                + resp.country);
        if (resp.errCode == 0) {
            // The token and profile requests are blocking HTTP calls, so they run on a new thread
            // rather than the main thread.
            new Thread(new Runnable() {
                public void run() {
                    getAccessToken(getCodeRequest(resp.code));
                }
            }).start();
        }
    }

    private Handler mHandler;

    /**
     * Runs on the network thread: the login listener is called there, and only finish() is moved
     * to the main thread through mHandler.
     */
    private void doFinish(final UserInfo userInfo) {
        if (userInfo != null) {
            Log.d(TAG, "login wechat success!");
            if (WechatHelper.mLoginListener != null) {
                WechatHelper.mLoginListener.success(userInfo);
            }
        } else {
            Log.d(TAG, "login wechat failed !");
            if (WechatHelper.mLoginListener != null) {
                WechatHelper.mLoginListener.failed();
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                Log.d(TAG, "call the finish !");
                WXEntryActivity.this.finish();
            }
        });
    }

    /**
     * POSTs the code-exchange URL; a failed request or a body without access_token or openid
     * reports failure through doFinish(null), otherwise it continues to the profile request.
     */
    private void getAccessToken(String url) {
        String result = httpReq(new HttpPost(url));
        if (result == null) {
            doFinish(null);
            return;
        }
        String access_token = null;
        String open_id = null;
        try {
            log("get token " + result);
            JSONObject json = new JSONObject(result);
            access_token = (String) json.get("access_token");
            open_id = (String) json.get("openid");
            log("access_token " + access_token + "open id " + open_id);
        } catch (JSONException e) {
            e.printStackTrace();
            doFinish(null);
            return;
        }
        String get_user_info_url = getUserInfoURL(access_token, open_id);
        getUserInfo(get_user_info_url);
    }

    // API接口2：通过OpenID获取用户基本信息
    private void getUserInfo(String get_user_info_url) {
        String userInfoRe = httpReq(new HttpGet(get_user_info_url));

        // httpReq returns null for a non-200 status or a caught exception; only a body that passes
        // the non-empty check is parsed.
        if (StringUtil.isNotEmptyString(userInfoRe)) {
            loginSuccess(userInfoRe);
        } else {
            doFinish(null);
        }
    }

    private void loginSuccess(String userInfoRe) {
        JSONObject json;

        try {
            log("user info json " + userInfoRe);
            json = new JSONObject(userInfoRe);
            String openid = json.getString("openid");
            String nickname = json.getString("nickname");
            String headimgurl = json.getString("headimgurl");
            int sex = json.getInt("sex");
            // Only a sex value of 2 maps to "F"; 1, 0 or any other value becomes "M".
            String gender = 2 == sex ? "F" : "M";
            UserInfo userInfo = new UserInfo(openid, nickname, headimgurl, gender);
            doFinish(userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            doFinish(null);
        }
    }

    // code换取access_token
    private static final String GetCodeRequest =
            System.getProperty("wechat.api.host", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";

    /**
     * Fills APPID, SECRET and CODE by plain text replacement, each value URL-encoded first, so a
     * code "a b" is inserted as "a+b"; the host can be overridden with the system property
     * wechat.api.host.
     */
    private static String getCodeRequest(String code) {
        String result = GetCodeRequest;
        result = result.replace("APPID", urlEnodeUTF8(WECHAT_APP_ID));
        result = result.replace("SECRET", urlEnodeUTF8(WECHAT_APP_SECRET));
        result = result.replace("CODE", urlEnodeUTF8(code));
        return result;
    }

    /**
     * 第二步：通过access_token进行接口调用，获取用户基本数据资源或帮助用户实现基本操作。
     */
    private static final String GetUserInfo =
            System.getProperty("wechat.api.host", "https://api.weixin.qq.com") + "/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    /**
     * replace is case-sensitive, so the parameter name openid is kept and only the upper-case
     * OPENID placeholder is swapped for the encoded id.
     */
    private static String getUserInfoURL(String access_token, String openid) {
        String result = GetUserInfo;
        result = result.replace("ACCESS_TOKEN", urlEnodeUTF8(access_token));
        result = result.replace("OPENID", urlEnodeUTF8(openid));
        return result;
    }

    // 为了支持中文，对参数进行UTF-8编码
    private static String urlEnodeUTF8(String str) {
        // If encoding throws, the exception is printed and the input is returned as given.
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        log("url result:" + result);
        return result;
    }

    // 发送http请求
    private static String httpReq(HttpRequestBase httpMethod) {
        // Returns the whole body with line breaks dropped, or null when the status is not 200 or
        // an exception is caught; each call uses a fresh client, whose connections are shut down
        // in finally.
        String result = null;
        HttpClient httpClient = new DefaultHttpClient();

        try {
            HttpResponse response = httpClient.execute(httpMethod);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream is = response.getEntity().getContent();
                // InputStreamReader decodes with the platform default charset here.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String temp = null;
                while ((temp = br.readLine()) != null) {
                    sb.append(temp);
                }
                is.close();
                result = sb.toString();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

    private static void log(String log) {
    }


}
