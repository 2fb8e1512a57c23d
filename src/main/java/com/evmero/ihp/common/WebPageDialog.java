/*
 * Full-screen dialog that loads a URL into the shared web page layout, with a back button that
 * dismisses it and a title that can serve as a hidden click target. While a page loads, a separate
 * progress dialog is shown, and key events it receives are handed back to this dialog. Dismissing
 * hides the progress dialog and destroys the web view, so an instance can't be shown again after
 * dismiss.
 */
package com.evmero.ihp.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmero.ihp.R;
import com.evmero.ihp.common.customview.ChangeServerClickListener;
import com.evmero.ihp.common.customview.web.CustomWebView;
import com.evmero.ihp.common.customview.web.CustomWebViewClient;
import com.evmero.ihp.common.dialog.FullScreenDialog;
import com.evmero.ihp.common.dialog.IhpProgressDialog;

public class WebPageDialog extends FullScreenDialog {
    private CustomWebView mWebView;
    private IhpProgressDialog mProgressDialog;
    private TextView mTitleView;
    
    /**
     * The int title is a string resource id, resolved through the context.
     */
    public WebPageDialog(Context context, String url, int title) {
        this(context, url, context.getString(title));
    }
    
    public WebPageDialog(Context context, String url, String title) {
        super(context);
         init(url, title);
    }
    
    /**
     * Trace and change-server listeners share the title's single click slot, so enabling one
     * replaces the other, and disabling either removes whichever is set.
     */
    public void setTraceEnabled(boolean enabled) {
        if (enabled) {
            mTitleView.setOnClickListener(new TraceClickListener());
        } else {
            mTitleView.setOnClickListener(null);
        }
    }
    
    public void setChangeServerEnabled(boolean enabled) {
        if (enabled) {
            mTitleView.setOnClickListener(new ChangeServerClickListener());
        } else {
            mTitleView.setOnClickListener(null);
        }
    }
    
    private void init(String url, String title) {

        setContentView(R.layout.web_page_layout);
        findViewById(R.id.title_bar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        mTitleView = (TextView) findViewById(R.id.title_bar_text);
        mTitleView.setText(title);
        mWebView = (CustomWebView) findViewById(R.id.webview_page_content);
        mWebView.setWebViewClient(new CustomWebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
            }
            
        });
        mWebView.loadUrl(url);
    }
    
    @Override
    public void dismiss() {
        // The progress dialog is a separate window, so it is dismissed as well; otherwise it could
        // stay on screen after this dialog closes.
        super.dismiss();
        hideProgressDialog();
        mWebView.stopLoading();
        mWebView.destroy();
    }
    
    private void showProgressDialog() {
        // Created lazily on the first page start and reused for every later load.
        if (mProgressDialog == null) {
            mProgressDialog = new IhpProgressDialog(getContext());
            mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The result of this dialog's key handling decides whether the progress dialog
                    // counts the key as consumed.
                    return WebPageDialog.this.dispatchKeyEvent(event);
                }
            });
        }
        mProgressDialog.show();
    }
    
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    
}
