/*
 * Opens the in-app web page screen on the address carried in the URI's "url" parameter, with the
 * trade platform string as its title.
 */
package com.evmero.ihp.shell.message.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmero.ihp.R;
import com.evmero.ihp.common.WebPageActivity;

public class TradeUriLoader implements UriLoader {

    private static final String KEY_TRADE_URL = "url";

    @Override
    public boolean loadUrl(Context context, Uri uri) {
        // getQueryParameter returns the value percent-decoded, so an encoded target address
        // reaches the web page in plain form; a missing or empty value returns false.
        String url = uri.getQueryParameter(KEY_TRADE_URL);
        if(null == url || url.isEmpty()) {
            return false;
        }

        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("title",
                context.getResources().getString(R.string.trade_platform));
        intent.putExtra("url", url);
        context.startActivity(intent);

        return true;
    }
}
