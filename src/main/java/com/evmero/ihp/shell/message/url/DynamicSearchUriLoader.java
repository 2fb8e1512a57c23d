/*
 * Starts the dynamic combo search screen with the URI's "wd" parameter as its text extra, and
 * returns true once it has started it.
 */
package com.evmero.ihp.shell.message.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evmero.ihp.shell.common.search.dynamic.DynamicComboSearchActivity;

public class DynamicSearchUriLoader implements UriLoader {

    private static final String KEY_SEARCH_WORD = "wd";

    @Override
    public boolean loadUrl(Context context, Uri uri) {
        String word = uri.getQueryParameter(KEY_SEARCH_WORD);
        // An empty "wd" value still launches the search; only a missing parameter returns false.
        if (null == word) {
            return false;
        }
        Intent intent = new Intent(context, DynamicComboSearchActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, word);
        context.startActivity(intent);
        return true;
    }
}
