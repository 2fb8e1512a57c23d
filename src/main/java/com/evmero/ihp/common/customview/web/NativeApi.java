/*
 * Object exposed to page JavaScript; its one annotated method returns the app version string from
 * AndroidUtil.
 */
package com.evmero.ihp.common.customview.web;

import android.webkit.JavascriptInterface;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.common.util.AndroidUtil;

public class NativeApi {
	
	@JavascriptInterface
	public String getAppVersion() {
		return AndroidUtil.getAppVersion(IhpApp.getInstance());
	}
}
