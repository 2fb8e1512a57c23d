/*
 * Each public method builds a WeChat request and sends it through the IWXAPI created and
 * registered in the constructor. Every share ends in send, which adds a JPEG thumbnail, picks chat
 * or Moments, and stores a ShareListener tagged with the share type and id just before sending.
 */
package com.evmero.ihp.libs.third;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evmero.ihp.model.IhpUser;
import com.evmero.ihp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Drives WeChat login and sharing. Results come back through WXEntryActivity: a login to
 * mLoginListener, a share to the ShareListener set before the request is sent.
 */
public class WechatHelper {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final int THUMB_SIZE = 150;

    /**
     * Static, so it stays reachable until WeChat's reply arrives in another activity; each login
     * replaces the previous listener.
     */
    public static LoginListener mLoginListener;
    private IWXAPI mApi;

    public WechatHelper(Activity activity) {
        mApi = WXAPIFactory.createWXAPI(activity, WECHAT_APP_ID, false);
        mApi.registerApp(WECHAT_APP_ID);
    }

    public void loginWx(LoginListener listener) {
        mLoginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for the user's profile. The state value is returned in
        // the response.
        req.scope = "snsapi_userinfo";
        req.state = "ihp_login";
        mApi.sendReq(req);
    }

    public void shareWebPage(boolean toMoments, String url, String title, String description, Bitmap thumb,
            String id, String shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        send(msg, thumb, toMoments, id, shareType);
    }

    /** Without a cached image the photo's page is shared instead. */
    public void shareImageToSession(String id, Bitmap image, String shareUrl) {
        if (image == null) {
            // The page shared in this case has no title, description or thumbnail.
            shareWebPage(false, shareUrl, null, null, null, id, ShareEntry.SHARE_TYPE_PUBLISH);
            return;
        }
        send(new WXMediaMessage(new WXImageObject(image)), image, false, id, ShareEntry.SHARE_TYPE_PUBLISH);
    }

    /** The photo's author is named in the description. */
    public void shareImageToMoments(Bitmap image, String id, IhpUser upper) {
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(image));
        msg.description = upper == null ? null : upper.getName();
        send(msg, image, true, id, ShareEntry.SHARE_TYPE_PUBLISH);
    }

    private void send(WXMediaMessage msg, Bitmap thumb, boolean toMoments, String id, String shareType) {
        if (thumb != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Scales the thumbnail to 150 px wide, keeping the aspect ratio, so a 600 by 400 image
            // becomes 150 by 100. Math.max keeps a very wide image at least 1 px high.
            Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
                    Math.max(1, thumb.getHeight() * THUMB_SIZE / thumb.getWidth()), true)
                    .compress(Bitmap.CompressFormat.JPEG, 80, out);
            msg.thumbData = out.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the share type followed by the current time in milliseconds, so
        // requests sent in different milliseconds get different ids.
        req.transaction = shareType + System.currentTimeMillis();
        req.message = msg;
        req.scene = toMoments ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Stored before sendReq so it is in place when the reply comes; the next share overwrites
        // it.
        WXEntryActivity.mShareListener = new ShareListener(
                toMoments ? ShareListener.SHARE_TO_WX_MOMENT : ShareListener.SHARE_TO_WX_SESSION, shareType, id);
        mApi.sendReq(req);
    }
}
