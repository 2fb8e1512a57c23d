/*
 * Builds WeChat session and Moments share entries for info, discover and dynamic items, and
 * forwards WeChat login. All of this goes through one WechatHelper, created lazily for the
 * constructor's activity. Each create method returns two IShareApp objects, session first and
 * Moments second; their doShare calls the helper and then logs an analytics event. Thumbnails are
 * looked up with getCachedBitmap by URL at share time, and the helper receives whatever that
 * lookup returns. Discover photos are shared as images, while discover videos, info items and
 * dynamic items go out as web pages.
 */
package com.evmero.ihp.thirdparty;

import android.graphics.Bitmap;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.libs.third.LoginListener;
import com.evmero.ihp.libs.third.WechatHelper;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.model.discover.DiscoverPhotoItem;
import com.evmero.ihp.model.discover.DiscoverVideoItem;
import com.evmero.ihp.model.discover.IDiscoverItemVisitor;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.model.info.InfoItem;
import com.evmero.ihp.shell.common.share.IShareApp;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class WechatImpl {

    /**
     * Supplies resources and the analytics context, and is passed to WechatHelper when the helper
     * is first needed.
     */
    private BaseActivity mActivity;
    private WechatHelper mWechatHelper;

    public WechatImpl(BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Same lazy pattern as for login: the first share or login builds the helper, and later calls
     * on this instance reuse it.
     */
    private WechatHelper getWechatHelper() {
        if(null == mWechatHelper) {
            mWechatHelper = new WechatHelper(mActivity);
        }
        return mWechatHelper;
    }

    public List<IShareApp> createInfoShareApps(final InfoItem infoItem) {
        IShareApp shareToWeChat = new IShareApp(R.drawable.share_to_wechat, R.string.share_wechat) {
            @Override
            public void doShare() {
                // Arguments in order: the flag, share URL, title, summary, cached thumbnail, item
                // id and the "news" type tag. The flag is false in this R.string.share_wechat
                // entry and true in the Moments entry. Apart from the analytics event, it is the
                // only difference between the two entries.
                getWechatHelper().shareWebPage(
                        false,
                        infoItem.getShareUrl(),
                        infoItem.getTitle(),
                        infoItem.getSummary(),
                        IhpImageLoader.getInstance().getCachedBitmap(infoItem.getImageUrl()),
                        infoItem.getId(), "news");
                MobclickAgent.onEvent(mActivity, "click_sharetowechatfriend_on_information");
            }
        };
        IShareApp shareToMoment = new IShareApp(R.drawable.share_to_wechat_circle, R.string.share_wechat_circle) {
            @Override
            public void doShare() {
                getWechatHelper().shareWebPage(
                        true,
                        infoItem.getShareUrl(),
                        infoItem.getTitle(),
                        infoItem.getSummary(),
                        IhpImageLoader.getInstance().getCachedBitmap(infoItem.getImageUrl()),
                        infoItem.getId(), "news");
                MobclickAgent.onEvent(mActivity, "click_sharetomoments_on_information");
            }
        };

        // A new LinkedList is built on each call, so a caller may change its list without
        // affecting any other list.
        List<IShareApp> shareApps = new LinkedList<>();
        shareApps.add(shareToWeChat);
        shareApps.add(shareToMoment);

        return shareApps;
    }

    public List<IShareApp> createDiscoverShareApps(final DiscoverItem discoverItem) {
        IShareApp shareToWecaht = new IShareApp(R.drawable.share_to_wechat, R.string.share_wechat) {
            @Override
            public void doShare() {

                discoverItem.acceptVisitor(new IDiscoverItemVisitor() {
                    @Override
                    public void visitPhotoItem(DiscoverPhotoItem photoItem) {
                        // A photo goes to the session as an image, with the item id, the cached
                        // photo thumbnail and the share URL; a video goes out as a web page
                        // instead.
                        getWechatHelper().shareImageToSession(photoItem.getId(),
                                IhpImageLoader.getInstance().getCachedBitmap(photoItem.getPhoto().getThumbUrl()),
                                photoItem.getShareUrl());
                    }

                    @Override
                    public void visitVideoItem(DiscoverVideoItem videoItem) {
                        // The title is aerial_video_share_title formatted with
                        // getUpper().getName(), the summary is the attached info's title, and the
                        // type tag is "publish".
                        getWechatHelper().shareWebPage(false,
                                videoItem.getAttachInfo().getShareUrl(),
                                mActivity.getResources().getString(R.string.aerial_video_share_title, videoItem.getUpper().getName()),
                                videoItem.getAttachInfo().getTitle(),
                                IhpImageLoader.getInstance().getCachedBitmap(videoItem.getVideo().getThumbUrl()),
                                videoItem.getId(),
                                "publish");
                    }
                });

                // Logged after whichever visitor branch ran, so photo and video shares are logged
                // under one event name.
                MobclickAgent.onEvent(mActivity, "click_sharetowechatfriend_on_home");

            }
        };

        IShareApp shareToWecahtCircle = new IShareApp(R.drawable.share_to_wechat_circle, R.string.share_wechat_circle) {
            @Override
            public void doShare() {
                discoverItem.acceptVisitor(new IDiscoverItemVisitor() {
                    @Override
                    public void visitPhotoItem(DiscoverPhotoItem photoItem) {
                        // On the Moments photo path the helper receives getUpper() itself instead
                        // of a share URL.
                        Bitmap shareBitmap = IhpImageLoader.getInstance().getCachedBitmap(photoItem.getPhoto().getThumbUrl());
                        getWechatHelper().shareImageToMoments(shareBitmap, photoItem.getId(), photoItem.getUpper());
                    }

                    @Override
                    public void visitVideoItem(DiscoverVideoItem videoItem) {
                        // For Moments, the attached info title becomes the page title and the
                        // summary is left empty. The session entry, by contrast, used a formatted
                        // title and put this text in the summary.
                        getWechatHelper().shareWebPage(
                                true,
                                videoItem.getAttachInfo().getShareUrl(),
                                videoItem.getAttachInfo().getTitle(),
                                "",
                                IhpImageLoader.getInstance().getCachedBitmap(videoItem.getVideo().getThumbUrl()),
                                videoItem.getId(),
                                "publish");
                    }
                });
                MobclickAgent.onEvent(mActivity, "click_sharetomoments_on_home");
            }
        };

        List<IShareApp> shareApps = new LinkedList<>();
        shareApps.add(shareToWecaht);
        shareApps.add(shareToWecahtCircle);

        return shareApps;
    }


    public List<IShareApp> createDynamicShareApps(final DynamicItem dynamicItem) {

        IShareApp shareToWeChat = new IShareApp(R.drawable.share_to_wechat, R.string.share_wechat) {
            @Override
            public void doShare() {

                // Session share: the fixed dynamic_share_title string is the title, the item's
                // description is the summary, and the type tag is "thread".
                getWechatHelper().shareWebPage(false,
                        dynamicItem.getShareUrl(),
                        mActivity.getResources().getString(R.string.dynamic_share_title),
                        dynamicItem.getDescription(),
                        IhpImageLoader.getInstance().getCachedBitmap(dynamicItem.getImageThumbUrl()),
                        dynamicItem.getId(),
                        "thread");

                MobclickAgent.onEvent(mActivity, "click_sharetowechatfriend_on_topic");

            }
        };

        IShareApp shareToMoment = new IShareApp(R.drawable.share_to_wechat_circle, R.string.share_wechat_circle) {
            @Override
            public void doShare() {
                // Moments uses the item's description as the title and leaves the summary empty,
                // as in the discover video case.
                getWechatHelper().shareWebPage(
                        true,
                        dynamicItem.getShareUrl(),
                        dynamicItem.getDescription(),
                        "",
                        IhpImageLoader.getInstance().getCachedBitmap(dynamicItem.getImageThumbUrl()),
                        dynamicItem.getId(),
                        "thread");
                MobclickAgent.onEvent(mActivity, "click_sharetomoments_on_topic");
            }
        };

        List<IShareApp> shareApps = new LinkedList<>();
        shareApps.add(shareToWeChat);
        shareApps.add(shareToMoment);

        return shareApps;

    }

    /**
     * Login calls loginWx on the same lazily created helper, so a helper built here is reused by
     * later shares from this instance.
     */
    public void login(final LoginListener listener) {
        getWechatHelper().loginWx(listener);
    }
}
