package com.evmero.ihp.shell.message.url;

import android.net.Uri;
import android.os.Bundle;

import com.evmero.ihp.base.BaseActivity;

public class DispatchUrlActivity extends BaseActivity {

    private static final String IHP_NATIVE_SCHEME = "ihangpai";
    private static final String IHP_NATIVE_HOST = "ihp.app";
    private static final String IHP_NATIVE_PATH = "/openapp";

    private static final String KEY_TYPE = "type";
    private static final String TYPE_AERIAL = "pub";
    private static final String TYPE_USER = "user";
    private static final String TYPE_TRADE = "trade";
    private static final String TYPE_DYNAMIC = "thread";
    private static final String TYPE_SEARCH_USER = "search_user";
    private static final String TYPE_SEARCH_AERIAL = "search_pub";
    private static final String TYPE_SEARCH_DYNAMIC = "search_thread";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // The loader's boolean result is ignored, so the activity finishes right after this
        // whether or not a screen was started.
        loadUrl(uri);
        // This activity does not need view.
        finish();
    }

    private void loadUrl(Uri uri) {
        UriLoader urlLoader = createUrlLoader(uri);
        if(null == urlLoader) {
            return;
        }
        urlLoader.loadUrl(this, uri);
    }

    private UriLoader createUrlLoader(Uri uri) {
        if(null == uri) {
            return null;
        }

        if(!isNativeUri(uri)) {
            return new WebUriLoader();
        }

        String type = uri.getQueryParameter(KEY_TYPE);
        if(null == type) {
            return new WebUriLoader();
        }

        switch (type) {
            case TYPE_AERIAL:
                return new AerialUriLoader();
            case TYPE_USER:
                return new UserUriLoader();
            case TYPE_TRADE:
                return new TradeUriLoader();
            case TYPE_DYNAMIC:
                return new DynamicUriLoader();
            case TYPE_SEARCH_USER:
                return new UserSearchUriLoader();
            case TYPE_SEARCH_AERIAL:
                return new AerialSearchUriLoader();
            case TYPE_SEARCH_DYNAMIC:
                return new DynamicSearchUriLoader();
            default:
                return new WebUriLoader();
        }
    }

    /**
     * All three parts must match through case-sensitive equals, so a path of "/openapp/" or one
     * with extra segments makes the URI non-native.
     */
    private boolean isNativeUri(Uri uri) {

        if(!IHP_NATIVE_SCHEME.equals(uri.getScheme())) {
            return false;
        }

        if(!IHP_NATIVE_HOST.equals(uri.getHost())) {
            return false;
        }

        if(!IHP_NATIVE_PATH.equals(uri.getPath())) {
            return false;
        }

        return true;
    }

}
