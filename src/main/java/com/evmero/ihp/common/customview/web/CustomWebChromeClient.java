package com.evmero.ihp.common.customview.web;

import android.view.View;
import android.webkit.WebChromeClient;

/** Hands full-screen custom views (e.g. HTML5 video) to the holder, if one is set. */
public class CustomWebChromeClient extends WebChromeClient {
	private ICustomViewHolder mHolder;

	public void setCustomViewHolder(ICustomViewHolder holder) {
		mHolder = holder;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (mHolder != null) {
			mHolder.onShowCustomView(view, callback);
		} else {
			super.onShowCustomView(view, callback);
		}
	}

	@Override
	public void onHideCustomView() {
		if (mHolder != null) {
			mHolder.onHideCustomView();
		}
	}
}
