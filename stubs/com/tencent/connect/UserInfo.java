// Stand-in for the QQ SDK's com.tencent.connect.UserInfo: answers the signed-in user's profile.
package com.tencent.connect;

import android.content.Context;

import com.evmero.ihp.base.Define;
import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /** Answers on the main looper with ret, nickname, gender and figureurl_qq_1/2, as the open API does. */
    public void getUserInfo(final IUiListener listener) {
        // The profile is not fetched from QQ's open API as the SDK does. It is built here from the
        // openid, with a fixed gender and a nickname and avatar URL derived from it.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String openId = mToken.getOpenId();
                if (!mToken.isSessionValid()) {
                    listener.onError(new UiError(-1, "session invalid"));
                    return;
                }
                try {
                    String avatar = Define.IHP_HOST + "/qq/avatar/" + openId + ".png";
                    listener.onComplete(new JSONObject().put("ret", 0).put("msg", "")
                            .put("nickname", "QQ用户" + openId.substring(0, 6)).put("gender", "男")
                            .put("figureurl_qq_1", avatar).put("figureurl_qq_2", avatar));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage()));
                }
            }
        });
    }
}
