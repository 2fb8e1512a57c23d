/*
 * Hands out share and login wrappers bound to whatever activity IhpApp reports as current at the
 * moment of each call.
 */
package com.evmero.ihp.thirdparty;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.BaseActivity;

public class ThirdPartyManager {

    private QQImpl mQQImpl;
    private WechatImpl mWechatImpl;
    private YoukuImpl mYoukuImpl;
    private WeiboImpl mWeiboImpl;

    private BaseActivity mActivity;

    /**
     * Each getter builds a new instance, so a helper created lazily inside one instance is not
     * reused by the next call.
     */
    public QQImpl getQQImpl () {
        return new QQImpl(IhpApp.getInstance().getCurActivity());
    }

    public WechatImpl getWechatImpl() {
        return new WechatImpl(IhpApp.getInstance().getCurActivity());
    }

    public YoukuImpl getYoukuImpl() {
        return new YoukuImpl(IhpApp.getInstance().getCurActivity());
    }

    public WeiboImpl getWeiboImpl() { return new WeiboImpl(IhpApp.getInstance().getCurActivity()); }

}
