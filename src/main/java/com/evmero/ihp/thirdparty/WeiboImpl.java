/*
 * Builds share targets that post a piece of content to Weibo, with one factory method each for
 * info items, discover items and dynamic items, and each method returns a single-entry list. Each
 * entry's doShare gathers a title, a summary, the image loader's cached bitmap, a share URL, the
 * item id and a type tag, passes them to the shared WeiboHelper, and then logs an analytics event.
 * The helper is created on the first share and reused by every later share from the same instance.
 */
package com.evmero.ihp.thirdparty;

import android.app.Activity;

import com.evmero.ihp.R;
import com.evmero.ihp.image.IhpImageLoader;
import com.evmero.ihp.libs.third.WeiboHelper;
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

public class WeiboImpl {

	private Activity mActivity;
	private WeiboHelper mWeiboHelper;

	public WeiboImpl(Activity context) {
		this.mActivity = context;
	}

	/**
	 * Builds the helper the first time it is needed, so constructing a WeiboImpl does no helper
	 * setup. Every share from this instance then goes through the same helper.
	 */
	private WeiboHelper getWeiboHelper() {
		if (mWeiboHelper == null) {
			mWeiboHelper = new WeiboHelper(mActivity);
		}
		return mWeiboHelper;
	}

	public List<IShareApp> createInfoShareApps(final InfoItem infoItem) {
		List<IShareApp> apps = new LinkedList<IShareApp>();
		apps.add(new IShareApp(R.drawable.share_to_weibo, R.string.share_weibo) {

			@Override
			public void doShare() {
				// The bitmap is whatever the image loader has cached for the item's image URL. The
				// fifth argument is empty here, and "news" is the type tag sent along with the id.
				getWeiboHelper().shareURL(infoItem.getTitle(),
						infoItem.getSummary(),
						IhpImageLoader.getInstance().getCachedBitmap(
								infoItem.getImageUrl()),
						infoItem.getShareUrl(), "", infoItem.getId(), "news");
				MobclickAgent.onEvent(mActivity,
						"click_sharetoweibo_on_information");
			}
		});
		return apps;
	}

	public List<IShareApp> createDiscoverShareApps(final DiscoverItem discoverItem) {
		List<IShareApp> apps = new LinkedList<IShareApp>();
		apps.add(new IShareApp(R.drawable.share_to_weibo, R.string.share_weibo) {

			@Override
			public void doShare() {
				// The visitor picks the branch from the item's concrete type. Videos format the
				// uploader's name into the video share title and use the video thumbnail. Photos
				// format it into the photo share title and use the photo thumbnail.
				discoverItem.acceptVisitor(new IDiscoverItemVisitor() {

					@Override
					public void visitVideoItem(
							DiscoverVideoItem aDiscoverVideoItem) {
						getWeiboHelper().shareURL(
								mActivity.getResources().getString(R.string.aerial_video_share_title, aDiscoverVideoItem.getUpper().getName()), 
								aDiscoverVideoItem.getAttachInfo().getTitle(),
								IhpImageLoader.getInstance().getCachedBitmap(aDiscoverVideoItem.getVideo().getThumbUrl()), 
								aDiscoverVideoItem.getAttachInfo().getShareUrl(),
								null, 
								aDiscoverVideoItem.getId(), 
								"publish");
						
					}

					@Override
					public void visitPhotoItem(
							DiscoverPhotoItem aDiscoverPhotoItem) {
						getWeiboHelper().shareURL(mActivity.getResources().getString(R.string.aerial_share_title, aDiscoverPhotoItem.getUpper().getName()), 
								 aDiscoverPhotoItem.getAttachInfo().getTitle(),
                                 IhpImageLoader.getInstance().getCachedBitmap(aDiscoverPhotoItem.getPhoto().getThumbUrl()), 
                                 aDiscoverPhotoItem.getAttachInfo().getShareUrl(),
                                 null, 
                                 aDiscoverPhotoItem.getId(), 
                                 "publish");
					}
				});

				// The event is logged after the visitor returns, so it fires for both the video
				// and the photo branch.
				MobclickAgent.onEvent(mActivity, "click_sharetoweibo_on_home");
			}
		});
		return apps;
	}
	
	public List<IShareApp> createDynamicShareApps(final DynamicItem dynamicItem) {
        List<IShareApp> apps = new LinkedList<IShareApp>();
        apps.add(new IShareApp(R.drawable.share_to_weibo, R.string.share_weibo) {

            @Override
            public void doShare() {
            	// The title is a fixed resource string rather than item text. The description
            	// becomes the body, and "thread" is the type tag.
            	getWeiboHelper().shareURL(mActivity.getResources().getString(R.string.dynamic_share_title), 
            			 dynamicItem.getDescription(),
                         IhpImageLoader.getInstance().getCachedBitmap(dynamicItem.getImageThumbUrl()),
                         dynamicItem.getShareUrl(),
                         "", 
                         dynamicItem.getId(), 
                         "thread");
                MobclickAgent.onEvent(mActivity, "click_sharetoweibo_on_topic");
            }
        });
        return apps;
    }

}
