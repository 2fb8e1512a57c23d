/*
 * Opens the discover detail screen for the id in the URI's "pub_id" parameter, and returns false
 * without launching when that id is missing or empty.
 */
package com.evmero.ihp.shell.message.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;

public class AerialUriLoader implements UriLoader {

    private static final String KEY_AERIAL_ID = "pub_id";

    @Override
    public boolean loadUrl(Context context, Uri uri) {
        String aerialId = uri.getQueryParameter(KEY_AERIAL_ID);
        if(null == aerialId || aerialId.isEmpty()) {
            return false;
        }

        Intent intent = new Intent(context, DiscoverDetailActivity.class);
        // The detail screen reads the id under the extra key "aerial_id", not under the URI's
        // query key.
        intent.putExtra("aerial_id", aerialId);
        context.startActivity(intent);

        return true;
    }
}
