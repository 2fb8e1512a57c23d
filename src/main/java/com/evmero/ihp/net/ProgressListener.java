/*
 * Callback that receives an integer progress percentage.
 */
package com.evmero.ihp.net;

public interface ProgressListener {
    public void onProgressUpdate(int progress);
}
