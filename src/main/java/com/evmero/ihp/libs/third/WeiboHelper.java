/*
 * Builds a Weibo message around a web page and shares it through a WbShareHandler registered once
 * in the constructor. Each share gets its own ShareListener, tagged with the share type and id.
 * The callback reports success or failure to that listener, and a cancel reports nothing.
 */
package com.evmero.ihp.libs.third;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evmero.ihp.libs.utils.StringUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Shares web pages to Weibo; a completed share is reported to the share statistics.
 */
public class WeiboHelper {
    private WbShareHandler mShareHandler;

    public WeiboHelper(Activity activity) {
        mShareHandler = new WbShareHandler(activity);
        mShareHandler.registerApp();
    }

    /** text, when not empty, is posted with the page. */
    public void shareURL(String title, String description, Bitmap thumb, String url, String text,
            String id, String shareType) {
        WebpageObject page = new WebpageObject();
        // The page object carries the shared item's id as its identify value.
        page.identify = id;
        page.title = title;
        page.description = description;
        page.actionUrl = url;
        if (thumb != null) {
            page.setThumbImage(thumb);
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.mediaObject = page;
        // Without text, the message carries only the page.
        if (StringUtil.isNotEmptyString(text)) {
            message.textObject = new TextObject();
            message.textObject.text = text;
        }
        final ShareListener listener = new ShareListener(ShareListener.SHARE_TO_WEIBO, shareType, id);
        mShareHandler.shareMessage(message, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                listener.success();
            }

            @Override
            public void onWbShareCancel() {
            }

            @Override
            public void onWbShareFail() {
                listener.failed();
            }
        });
    }
}
