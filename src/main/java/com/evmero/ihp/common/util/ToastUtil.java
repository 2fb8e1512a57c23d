/*
 * Shows short toasts on the activity that IhpApp reports as current, and shows nothing when there
 * is none. debug adds a prefix and shows only when ENV.USER_DEBUG is set.
 */
package com.evmero.ihp.common.util;

import android.content.Context;
import android.widget.Toast;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.base.ENV;

public class ToastUtil {
    // for debug toast
    public static void debug(String toastText) {
        if (ENV.USER_DEBUG) {
            release("debug toast:" + toastText);
        }
    }

    public static void release(String toastText) {
        Context context = IhpApp.getInstance().getCurActivity();
        if (context != null)
            Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
    }

    public static void release(int stringResId) {
        Context context = IhpApp.getInstance().getCurActivity();
        if (context != null)
            Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

}
