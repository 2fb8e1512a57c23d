/*
 * Bound service that lazily creates one Uploader on first bind and hands the same instance to
 * every later client.
 */
package com.evmero.ihp.shell.discover.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UploadPhotoService extends Service {

    private Uploader mUploader;

    @Override
    public IBinder onBind(Intent intent) {
        if (mUploader == null) {
            mUploader = new Uploader(this);
        }

        return mUploader;
    }
}
