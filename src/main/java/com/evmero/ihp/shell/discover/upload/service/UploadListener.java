/*
 * Callback through which Uploader reports each photo upload's success or failure message.
 */
package com.evmero.ihp.shell.discover.upload.service;

public interface UploadListener {
    void onUploadFail(String message);
    void onUploadSuccess();
}
