/*
 * Tracks whether the current page has finished loading, so that one deferred task can run once it
 * has. It also sends links whose scheme does not start with "http" to other apps. onPageStarted
 * clears the flag; onPageFinished sets it, then runs and drops any pending task.
 */
package com.evmero.ihp.common.customview.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evmero.ihp.base.IhpLog;

public class CustomWebViewClient extends WebViewClient {
    private static final String TAG = CustomWebViewClient.class.getName();

    /**
     * False until the first onPageFinished, and cleared again by each onPageStarted.
     */
    private boolean mPageFinish;
    private Runnable mRunAfterPageFinish;


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mPageFinish = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mPageFinish = true;
        if (mRunAfterPageFinish != null) {
            mRunAfterPageFinish.run();
            mRunAfterPageFinish = null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
       
        // Returning false lets the WebView load the URL itself, so http and https links, and
        // schemes no app could open, stay in this view.
        boolean handled = false;
        // Non-http schemes are handed to other apps
        if (!uri.getScheme().startsWith("http")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            try {
                view.getContext().startActivity(intent);
                handled = true;
            } catch (ActivityNotFoundException e) {
                IhpLog.e(TAG, null, e); // There's no app agent to handle
            }
        }
        return handled;
    }

   
    public void runAfterPageFinish(Runnable run) {
        if (mPageFinish) {
            run.run();
        }
        else {
            // Only one task is kept: a second call before the page finishes replaces the first.
            mRunAfterPageFinish  = run;
        }
    }
}
