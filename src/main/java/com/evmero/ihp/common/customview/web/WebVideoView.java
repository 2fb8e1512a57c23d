/*
 * Web view that plays video through a bundled HTML page. init loads video.html, and setVideoUrl
 * waits for that page to finish before passing the URL to the page's setUrl script call.
 * FullScreenVideoHolder shows full-screen video from the page in a dialog, switching the activity
 * to landscape while it is up and back to portrait when it is hidden. The view stops loading and
 * destroys itself when detached.
 */
package com.evmero.ihp.common.customview.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evmero.ihp.common.dialog.NoStatusBarDialog;

public class WebVideoView extends WebView {
    private static final String TAG = WebVideoView.class.getSimpleName();
    
    
    private CustomWebViewClient mWebViewClient;
    private CustomWebChromeClient mWebChromeClient;
    private String mVideoUrl;
    private ICustomViewHolder mFullScreenHolder;
    
    
    public WebVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public WebVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebVideoView(Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        mWebViewClient = new CustomWebViewClient();
        setWebViewClient(mWebViewClient);
        mWebChromeClient = new CustomWebChromeClient();
        mWebChromeClient.setCustomViewHolder(new FullScreenVideoHolder(getContext()));
        setWebChromeClient(mWebChromeClient);
        
        // setVideoUrl's script runs only after this page finishes, through the client's
        // runAfterPageFinish.
        loadUrl("file:///android_asset/video.html");
    }
    
    public void setVideoUrl(final String url) {
        mWebViewClient.runAfterPageFinish(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:setUrl('" + escapeJsString(url) + "')");
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // A null URL stays null, and string concatenation turns the script into setUrl('null').
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Errors from stopping or destroying are only logged, so the detach still reaches super.
        try {
            stopLoading();
            destroy();
        }
        catch (Exception e) {
            Log.w(TAG, e);
        }
        super.onDetachedFromWindow();
    }
    
    /**
     * Holds at most one full-screen dialog at a time; its context must be an Activity for the
     * orientation changes to work.
     */
    private static class FullScreenVideoHolder implements ICustomViewHolder {
        private Context mContext;
        private Dialog mDialog;
        private WebChromeClient.CustomViewCallback mCallback;
        
        public FullScreenVideoHolder(Context context) {
            this.mContext = context;
        }
        
        @Override
        public void onShowCustomView(View view, final WebChromeClient.CustomViewCallback callback) {
            // Dismissing an open dialog fires its listener later, after mCallback already holds
            // the new callback, so each listener notifies the callback it was shown with.
            if (mDialog != null)
                mDialog.dismiss();
            mDialog = new NoStatusBarDialog(mContext);
            mCallback = callback;
            
            mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // onHideCustomView clears mCallback before this listener runs, so a hide
                    // requested by the WebView is not reported back to it. A dismissal by the
                    // user, such as Back, does call onCustomViewHidden.
                    if (mCallback != null && callback != null)
                        callback.onCustomViewHidden();
                }
            });
            mDialog.show();
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        @Override
        public void onHideCustomView() {
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Set to null after dismissing, so a later show does not dismiss this dialog again.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            mCallback = null;
        }
    }

}
