/*
 * Opens the dynamic detail screen for the id in the URI's "thread_id" parameter, and returns false
 * without launching when that id is absent or empty.
 */
package com.evmero.ihp.shell.message.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmero.ihp.shell.dynamic.detail.DynamicDetailActivity;

public class DynamicUriLoader implements UriLoader {

    private static final String KEY_DYNAMIC_ID = "thread_id";

    @Override
    public boolean loadUrl(Context context, Uri uri) {
        String dynamicId = uri.getQueryParameter(KEY_DYNAMIC_ID);
        if(null == dynamicId || dynamicId.isEmpty()) {
            return false;
        }

        Intent intent = new Intent(context, DynamicDetailActivity.class);
        // The extra key differs from the query key: the id travels as "dynamic_id".
        intent.putExtra("dynamic_id", dynamicId);
        context.startActivity(intent);

        return true;
    }
}
