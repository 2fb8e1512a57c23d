/*
 * Builds and shows a share dialog for one of three content kinds: info, discover and dynamic
 * items. Each static method takes the app-wide ThirdPartyManager from IhpApp, asks its
 * getWechatImpl, getWeiboImpl and getQQImpl implementations for the share targets they create for
 * the item, and puts them all in one list. That list goes to a new ShareDialog before show, and
 * the grid shows the targets in the order they were added.
 */
package com.evmero.ihp.shell.common.share;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.model.discover.DiscoverItem;
import com.evmero.ihp.model.dynamic.DynamicItem;
import com.evmero.ihp.model.info.InfoItem;
import com.evmero.ihp.thirdparty.ThirdPartyManager;

import java.util.LinkedList;
import java.util.List;

public class ShareService {

	public static void shareInfo(BaseActivity activity, InfoItem infoItem) {
		ShareDialog shareDialog = new ShareDialog(activity);
		List<IShareApp> shareItems = new LinkedList<IShareApp>();
		ThirdPartyManager thirdPartyManager = IhpApp.getInstance()
				.getThirdPartyManager();
		shareItems
				.addAll(thirdPartyManager.getWechatImpl().createInfoShareApps(
						infoItem));
		shareItems
				.addAll(thirdPartyManager.getWeiboImpl().createInfoShareApps(
						infoItem));
		shareItems
				.addAll(thirdPartyManager.getQQImpl().createInfoShareApps(
						infoItem));
		// The dialog keeps this list object itself, so it is filled completely before being handed
		// over, and the cells exist before the dialog appears.
		shareDialog.setShareItems(shareItems);
		shareDialog.show();
	}

	public static void shareDiscover(BaseActivity activity,
			DiscoverItem discoverItem) {
		ShareDialog shareDialog = new ShareDialog(activity);
		List<IShareApp> shareItems = new LinkedList<IShareApp>();
		ThirdPartyManager thirdPartyManager = IhpApp.getInstance()
				.getThirdPartyManager();
		shareItems.addAll(thirdPartyManager.getWechatImpl()
				.createDiscoverShareApps(discoverItem));
		shareItems.addAll(thirdPartyManager.getWeiboImpl()
				.createDiscoverShareApps(discoverItem));
		shareItems.addAll(thirdPartyManager.getQQImpl()
				.createDiscoverShareApps(discoverItem));
		shareDialog.setShareItems(shareItems);
		shareDialog.show();
	}

	public static void shareDynamic(BaseActivity activity,
			DynamicItem dynamicItem) {
		ShareDialog shareDialog = new ShareDialog(activity);
		List<IShareApp> shareItems = new LinkedList<IShareApp>();
		ThirdPartyManager thirdPartyManager = IhpApp.getInstance()
				.getThirdPartyManager();
		shareItems.addAll(thirdPartyManager.getWechatImpl()
				.createDynamicShareApps(dynamicItem));
		shareItems.addAll(thirdPartyManager.getWeiboImpl()
				.createDynamicShareApps(dynamicItem));
		shareItems.addAll(thirdPartyManager.getQQImpl()
				.createDynamicShareApps(dynamicItem));
		shareDialog.setShareItems(shareItems);
		shareDialog.show();
	}

}
