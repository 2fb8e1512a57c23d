// Minimal stand-in for the Weibo share SDK's com.sina.weibo.sdk.share.WbShareHandler: a share
// completes on the main looper, and its result goes straight to the callback (the real SDK brings
// it back through the activity's new intent).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private boolean mRegistered;

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        mRegistered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, final WbShareCallback callback) {
        final boolean ok = mRegistered && message.mediaObject != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onWbShareSuccess();
                } else {
                    callback.onWbShareFail();
                }
            }
        });
    }
}
