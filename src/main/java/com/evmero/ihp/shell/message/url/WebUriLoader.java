/*
 * Fallback handler that opens the in-app web page screen on the full URI string and always reports
 * success.
 */
package com.evmero.ihp.shell.message.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmero.ihp.common.WebPageActivity;

public class WebUriLoader implements UriLoader {

    @Override
    public boolean loadUrl(Context context, Uri uri) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("url", uri.toString());
        context.startActivity(intent);
        return true;
    }
}
