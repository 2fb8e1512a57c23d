/*
 * Builds QQ and Qzone share entries for info, discover and dynamic items, and forwards login. All
 * of this goes through one QQHelper, created lazily for the activity given at construction. Each
 * create method returns a list of two IShareApp objects, QQ first and Qzone second. Their doShare
 * turns the item into a ShareEntry, hands it to the helper and then logs an analytics event.
 * Discover items are split by a visitor into photo and video cases, which differ only in the title
 * string and the ShareEntry factory.
 */
package com.evmero.ihp.thirdparty;

import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.libs.third.LoginListener;
import com.evmero.ihp.libs.third.QQHelper;
import com.evmero.ihp.libs.third.ShareEntry;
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

public class QQImpl {

    /**
     * Supplies resources and the analytics context, and is passed to the helper when the helper is
     * first created.
     */
    private BaseActivity mActivity;
    private QQHelper mQQHelper;

    public QQImpl (BaseActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Creates the helper on first use and reuses it afterwards, so a QQImpl that never shares or
     * logs in never builds one.
     */
    private QQHelper getQQHelper() {
        if(null == mQQHelper) {
            mQQHelper = new QQHelper(mActivity);
        }
        return mQQHelper;
    }

    /**
     * Both entries capture the same item reference, so a share uses the item's state at the moment
     * doShare runs, not when the list was built.
     */
    public List<IShareApp> createInfoShareApps(final InfoItem infoItem) {

        IShareApp shareToQQ = new IShareApp(R.drawable.share_to_qq, R.string.share_qq) {
            @Override
            public void doShare() {
                getQQHelper().shareWebpageToQQ(ShareEntry.initByInfoItem(infoItem));
                // The event is sent only after the share call returns, so an exception thrown by
                // the helper skips the logging.
                MobclickAgent.onEvent(mActivity, "click_sharetoqqfriend_on_information");
            }
        };

        IShareApp shareToQzone = new IShareApp(R.drawable.share_to_qzone, R.string.share_qzone) {
            @Override
            public void doShare() {
                getQQHelper().shaeWebpageToQzone(ShareEntry.initByInfoItem(infoItem));
                MobclickAgent.onEvent(mActivity, "click_sharetoqqspace_on_information");
            }
        };

        List<IShareApp> shareApps = new LinkedList<>();
        shareApps.add(shareToQQ);
        shareApps.add(shareToQzone);

        return shareApps;
    }

    /**
     * Titles are format strings filled with getUpper().getName(): aerial_share_title for photos
     * and aerial_video_share_title for videos.
     */
    public List<IShareApp> createDiscoverShareApps(final DiscoverItem discoverItem) {

        IShareApp shareToQQ = new IShareApp(R.drawable.share_to_qq, R.string.share_qq) {
            @Override
            public void doShare() {
                // acceptVisitor routes the item to the photo or the video branch; the event below
                // is logged after it returns, whichever branch ran.
                discoverItem.acceptVisitor(new IDiscoverItemVisitor() {
                    @Override
                    public void visitPhotoItem(DiscoverPhotoItem photoItem) {
                        String title = mActivity.getResources().getString(R.string.aerial_share_title, photoItem.getUpper().getName());
                        getQQHelper().shareWebpageToQQ(ShareEntry.initByDiscoverPhotoItem(title, photoItem));
                    }

                    @Override
                    public void visitVideoItem(DiscoverVideoItem videoItem) {
                        String title = mActivity.getResources().getString(R.string.aerial_video_share_title, videoItem.getUpper().getName());
                        getQQHelper().shareWebpageToQQ(ShareEntry.initByDiscoverVideoItem(title, videoItem));
                    }
                });
                MobclickAgent.onEvent(mActivity, "clicck_sharetoqqfriend_on_home");
            }
        };

        // Mirrors the QQ entry, but every branch calls shaeWebpageToQzone on the helper and logs
        // the space event instead.
        IShareApp shareToQzone = new IShareApp(R.drawable.share_to_qzone, R.string.share_qzone) {
            @Override
            public void doShare() {
                discoverItem.acceptVisitor(new IDiscoverItemVisitor() {
                    @Override
                    public void visitPhotoItem(DiscoverPhotoItem photoItem) {
                        String title = mActivity.getResources().getString(R.string.aerial_share_title, photoItem.getUpper().getName());
                        getQQHelper().shaeWebpageToQzone(ShareEntry.initByDiscoverPhotoItem(title, photoItem));
                    }

                    @Override
                    public void visitVideoItem(DiscoverVideoItem videoItem) {
                        String title = mActivity.getResources().getString(R.string.aerial_video_share_title, videoItem.getUpper().getName());
                        getQQHelper().shaeWebpageToQzone(ShareEntry.initByDiscoverVideoItem(title, videoItem));
                    }
                });

                MobclickAgent.onEvent(mActivity, "click_sharetoqqspace_on_home");
            }
        };

        List<IShareApp> shareApps = new LinkedList<>();
        shareApps.add(shareToQQ);
        shareApps.add(shareToQzone);

        return shareApps;
    }

    /**
     * Both entries use the same fixed dynamic_share_title rather than a per-item title; the item's
     * own fields go in through ShareEntry.initByDynamicItem.
     */
    public List<IShareApp> createDynamicShareApps(final DynamicItem dynamicItem) {

        IShareApp shareToQQ = new IShareApp(R.drawable.share_to_qq, R.string.share_qq) {
            @Override
            public void doShare() {
                // The title is looked up each time a share runs, from the activity's current
                // resources.
                String dynamicTitle = mActivity.getResources().getString(R.string.dynamic_share_title);
                getQQHelper().shareWebpageToQQ(ShareEntry.initByDynamicItem(dynamicTitle, dynamicItem));
                MobclickAgent.onEvent(mActivity, "click_sharetoqqfriend_on_topic");
            }
        };

        IShareApp shareToQzone = new IShareApp(R.drawable.share_to_qzone, R.string.share_qzone) {
            @Override
            public void doShare() {
                String dynamicTitle = mActivity.getResources().getString(R.string.dynamic_share_title);
                getQQHelper().shaeWebpageToQzone(ShareEntry.initByDynamicItem(dynamicTitle, dynamicItem));
                MobclickAgent.onEvent(mActivity, "click_sharetoqqspace_on_topic");
            }
        };

        List<IShareApp> shareApps = new LinkedList<>();
        shareApps.add(shareToQQ);
        shareApps.add(shareToQzone);

        return shareApps;
    }

    /**
     * Login uses the same lazily created helper, so a helper built here is reused by later shares
     * from this instance.
     */
    public void login(LoginListener listener) {
        getQQHelper().login(listener);
    }
}
