/*
 * Hides or shows the soft keyboard for a view through the system InputMethodManager, and can run a
 * callback once the manager reports a result. The one-argument forms pass a null callback, and
 * then no ResultReceiver is handed to the manager.
 */
package com.evmero.ihp.common.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyboardUtil {
    
    public static void hideSoftKeyboard(View view) {
        hideSoftKeyboard(view, null);
    }

    public static void hideSoftKeyboard(View view, final Runnable runnableAfterHiden) {
        InputMethodManager imm =  (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The receiver's Handler is built on the calling thread, so the callback is posted to that
        // thread's looper. It runs only when the keyboard ends up hidden, whether it was just
        // hidden or already hidden, and not for other result codes.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0, 
                runnableAfterHiden == null ? null : new ResultReceiver(new Handler()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        if (resultCode == InputMethodManager.RESULT_HIDDEN
                                || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN ) {
                            runnableAfterHiden.run();
                        }
                    }
                });        
    }
    
    public static void showSoftKeyboard(View view) {
        showSoftKeyboard(view, null);
    }
    
    public static void showSoftKeyboard(View view, final Runnable runnableAfterShown) {
        InputMethodManager imm =  (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Mirrors the hide path: the callback runs only for a shown or already-shown result.
        imm.showSoftInput(view, 0, runnableAfterShown == null ? null : 
                       new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == InputMethodManager.RESULT_SHOWN
                        || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN ) {
                    runnableAfterShown.run();
                }
            }
        });
    }
    
}
