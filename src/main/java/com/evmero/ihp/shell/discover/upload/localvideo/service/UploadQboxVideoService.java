/*
 * Bound service that lazily creates one QboxUploader on the first bind and returns that same
 * instance to every later bind.
 */
package com.evmero.ihp.shell.discover.upload.localvideo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UploadQboxVideoService extends Service {

    private QboxUploader mUploader;

    @Override
    public IBinder onBind(Intent intent) {
        if (mUploader == null) {
            mUploader = new QboxUploader(this);
        }

        return mUploader;
    }
}
