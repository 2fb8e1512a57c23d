/*
 * Shows a web page with a back button and a title, both taken from the launching intent's title
 * and url extras. A progress indicator shows while a page loads and hides when it finishes. When
 * the append_token extra is true or absent and the URL is http or https on the same host as
 * Define.IHP_HOST, the user's token is added as a url parameter before the load. The web view is
 * paused in onStop, resumed in onStart and destroyed on finish.
 */
package com.evmero.ihp.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.R;
import com.evmero.ihp.base.BaseActivity;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.base.IhpLog;
import com.evmero.ihp.common.customview.web.CustomWebView;
import com.evmero.ihp.common.customview.web.CustomWebViewClient;

public class WebPageActivity extends BaseActivity {
    private static final String TAG = WebPageActivity.class.getName();
    public static final String INTENT_TITLE = "title";
    public static final String INTENT_URL = "url";
    public static final String INTENT_APPEND_TOKEN = "append_token";
    
    private CustomWebView mWebView;
    private String mTitle;
    private String mUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read first: the title view and shouldAppendToken both use the fields
        // set here.
        resolveIntent(getIntent());
        setContentView(R.layout.web_page_layout);
        findViewById(R.id.title_bar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        TextView titleView = (TextView) findViewById(R.id.title_bar_text);
        titleView.setText(mTitle);
        
        mWebView = (CustomWebView) findViewById(R.id.webview_page_content);
        mWebView.setWebViewClient(new CustomWebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }
            
        });
        if (shouldAppendToken()) {
            mWebView.addUrlParameter("token",
                    IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().getToken());
        }
        mWebView.loadUrl(mUrl);
    }

    private boolean shouldAppendToken() {
        // The extra defaults to true, so a caller must pass false to keep the token off pages on
        // the app's own host.
        return getIntent().getBooleanExtra(INTENT_APPEND_TOKEN, true) && isIhpUrl(mUrl);
    }

    private boolean isIhpUrl(String url) {
        if (url == null || Define.IHP_HOST == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        if (scheme == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        String targetHost = target.getHost();
        String ihpHost = Uri.parse(Define.IHP_HOST).getHost();
        return targetHost != null && ihpHost != null && targetHost.equalsIgnoreCase(ihpHost);
    }

    private void resolveIntent(Intent intent) {
        mTitle = intent.getStringExtra(INTENT_TITLE);
        mUrl = intent.getStringExtra(INTENT_URL);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Errors from pausing the web view are logged and swallowed so onStop still completes.
        try {
            mWebView.onPause();
        }
        catch (Exception e) {
            IhpLog.e(TAG, null, e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWebView.onResume();
    }
    
    @Override
    public void finish() {
        super.finish();
        // The web view is stopped and destroyed after super.finish, so nothing may use it once
        // finish has run.
        mWebView.stopLoading();
        mWebView.destroy();
    }
}
