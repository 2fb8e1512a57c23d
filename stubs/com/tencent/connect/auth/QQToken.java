// Stand-in for the QQ SDK's com.tencent.connect.auth.QQToken: the session's token and openid.
package com.tencent.connect.auth;

public class QQToken {
    private String mAccessToken;
    private String mOpenId;
    private long mExpireTime = -1;

    /**
     * appId is ignored in this stub; the QQ SDK keeps it and returns it from getAppId.
     */
    public QQToken(String appId) {
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        mAccessToken = token;
        mExpireTime = token == null ? -1 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && System.currentTimeMillis() < mExpireTime;
    }
}
