/*
 * Contract for dispatched-URI handlers: launch something for the URI and return whether it did.
 */
package com.evmero.ihp.shell.message.url;

import android.content.Context;
import android.net.Uri;

public interface UriLoader {

    boolean loadUrl(Context context, Uri uri);

}
