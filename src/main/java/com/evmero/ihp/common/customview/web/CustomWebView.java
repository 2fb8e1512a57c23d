package com.evmero.ihp.common.customview.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.evmero.ihp.cache.AppPath;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView that turns on JavaScript, DOM storage and the app cache, exposes NativeApi to pages as
 * "native_api", and appends any registered query parameters to each page URL (not javascript:
 * URLs) passed to loadUrl, ahead of any fragment.
 */
public class CustomWebView extends WebView {

	private CustomWebViewClient mCustomWebViewClient;
	private CustomWebChromeClient mCustomWebChromeClient;
	private HashMap<String, String> mParameters;


	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomWebView(Context context) {
		super(context);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setAppCacheEnabled(true);
		getSettings().setAppCachePath(AppPath.getDataCacheDirPath(getContext()));
		
		mCustomWebViewClient = new CustomWebViewClient();
		mCustomWebChromeClient = new CustomWebChromeClient();
		setWebViewClient(mCustomWebViewClient);
		setWebChromeClient(mCustomWebChromeClient);
		addJavascriptInterface(new NativeApi(), "native_api");
		
		// Pages see the default user agent followed by "/android".
		getSettings().setUserAgentString(getSettings().getUserAgentString() + "/android");
		
		//响应Back键
		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // With no history, or for any key other than Back, the key is not consumed, so Back
			    // reaches the activity and other keys reach the page. Otherwise both down and up are
			    // consumed, and only the up event navigates, so one press goes back one page.
			    if (!canGoBack() || KeyEvent.KEYCODE_BACK != keyCode) {
			        return false;
			    }
			    if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
			    	goBack();
			    }
			    return true;
			}
		});
		
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(appendParametersToUrl(url));
	};
	
	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(appendParametersToUrl(url), additionalHttpHeaders);
	};
	
	/**
	 * A later call with the same key replaces the earlier value.
	 */
	public void addUrlParameter(String key, String value) {
		if (mParameters == null) {
			mParameters = new HashMap<String, String>();
		}
		mParameters.put(key, value);
	}
	
	/**
	 * Example: with {a=1}, "x?y=2" becomes "x?y=2&a=1" and "x" becomes "x?a=1". Keys and values
	 * are appended as given, without encoding, in HashMap order.
	 */
	private String appendParametersToUrl(String url) {
		if (mParameters != null && !url.regionMatches(true, 0, "javascript:", 0, 11)) {
			int hashIndex = url.indexOf('#');
			String fragment = hashIndex >= 0 ? url.substring(hashIndex) : "";
			StringBuilder urlBuilder = new StringBuilder(hashIndex >= 0 ? url.substring(0, hashIndex) : url);
			boolean hasParameter = urlBuilder.indexOf("?") >= 0;
			for (Map.Entry<String, String> parameter : mParameters.entrySet()) {
				urlBuilder.append(hasParameter ? "&" : "?");
				urlBuilder.append(parameter.getKey());
				urlBuilder.append("=");
				urlBuilder.append(parameter.getValue());
				hasParameter = true;
				}
			url = urlBuilder.append(fragment).toString();
		}
		return url;
	}

}
