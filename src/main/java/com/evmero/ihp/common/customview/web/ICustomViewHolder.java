/*
 * Receives a web page's full-screen custom view and its callback, and the request to hide it.
 */
package com.evmero.ihp.common.customview.web;

import android.view.View;
import android.webkit.WebChromeClient;

public interface ICustomViewHolder {
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void onHideCustomView();
}
