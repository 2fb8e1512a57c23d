/*
 * Runs resumable uploads of local video records through the Qiniu UploadManager and maps each
 * outcome onto the record's state. The constructor sets up a FileRecorder in the app's
 * upload-record folder and a key generator, and the manager is configured with both. upload reads
 * the file path, key and upload token from the request's record, throttles progress callbacks and
 * polls the request for cancellation. On completion it runs NotifyVideoUploadedTask, marks the
 * record paused, or marks it failed, then calls the request's result listener, unless a newer
 * request for the same record has taken over. delRecorder uses the same generator to remove a
 * record's resume file.
 */
package com.evmero.ihp.shell.discover.upload.localvideo.service;

import android.content.Context;
import android.os.Binder;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.cache.AppPath;
import com.evmero.ihp.model.me.video.VideoRecord;
import com.evmero.ihp.shell.discover.upload.localvideo.NotifyVideoUploadedTask;
import com.evmero.ihp.shell.discover.upload.localvideo.UploadRequest;
import com.evmero.ihp.shell.discover.upload.localvideo.VideoUploadEngine;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Extends Binder so that UploadQboxVideoService can return this object itself from onBind.
 */
public class QboxUploader extends Binder {
    private Context mContext;
    private Recorder mRecorder;
    private KeyGenerator mKeyGenerator;
    private UploadManager mUploadManager;

    QboxUploader(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        try {
            // If the record folder cannot be opened, the exception is only printed and mRecorder
            // stays null, so the Configuration below receives a null recorder and delRecorder does
            // nothing.
            mRecorder = new FileRecorder(AppPath.getVideoUploadRecordFold(IhpApp.getInstance()));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        
        // The same key and file always give the same record name, which is what lets delRecorder
        // find the entry written during put. Example: key "v1" and path "/a/b.mp4" give
        // "v1_._4pm.b/a/".
        mKeyGenerator = new KeyGenerator() {
            @Override
            public String gen(String key, File file) {
                // record key: upload key plus the reversed file path
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }
        };
        mUploadManager = new UploadManager(new Configuration.Builder()
            .recorder(mRecorder, mKeyGenerator)
        .build());
    }


    public void upload(final UploadRequest request) {
        final VideoRecord record = request.getRecord();
        // Without a token or file info there is no path, key or upload token, so the call returns
        // without changing state or notifying any listener.
        if (record == null || record.getToken() == null|| record.getInfo() == null) {
            return;
        }
        record.setState(VideoRecord.STATE_UPLOADING);
        // Params and MIME type are left null and CRC checking is off; only the progress handler
        // and the cancellation signal are supplied.
        UploadOptions uploadOption = new UploadOptions(null, null, false, 
                new UpProgressHandler() {
                    private double lastProgress = 0d;

                        @Override
                        public void progress(String key, double percent) {
                            // Skips updates that moved less than one percentage point since the
                            // last reported one, but always passes the final 1.0. Example: after
                            // 0.305, a report of 0.312 is skipped and 0.316 is passed on.
                            if (percent - lastProgress < 0.01 && percent != 1.0) {
                                return;
                            }
                             
                            lastProgress = percent;
                            record.setProgress(percent);
                            if (request.getProgressListener() != null) {
                                request.getProgressListener().onProgressUpdate(record, percent);
                            }
                        }
                    
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // The manager polls this, so flagging the UploadRequest as cancelled is
                        // how an upload is stopped; the outcome then arrives in complete as a
                        // cancelled response.
                        return request.isCanceld();
                    }
                });
        mUploadManager.put(record.getInfo().getPath(), record.getToken().getKey(),
                record.getToken().getUpToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                            JSONObject res) {
                        // A null info skips everything, including the result listener.
                        if (info != null) {
                            if (info.isOK()) {
                               // A successful transfer moves the record to transcoding and runs
                               // NotifyVideoUploadedTask with true.
                               record.setState(VideoRecord.STATE_TRANSCODING);
                               new NotifyVideoUploadedTask(record, true).execute();
                            } else if (info.isCancelled()) {
                                  // Asks the engine which request it now holds for this record, so
                                  // a stale cancellation cannot overwrite the newer upload's state
                                  // or fire the old request's listener.
                                  UploadRequest current = VideoUploadEngine.getInstance().getRequest(record);
                                  if (current != null && current != request) {
                                      // a newer upload of this record has started
                                      return;
                                  }
                                  // A cancellation counts as a pause rather than a failure, so no
                                  // notify task runs here.
                                  record.setState(VideoRecord.STATE_UPLOAD_PAUSED);
                            } else {
                                record.setState(VideoRecord.STATE_UPLOAD_FAILED);
                                new NotifyVideoUploadedTask(record, false).execute();
                            }

                            UploadRequest.ResultListener l = request.getResultListener();
                            if (l != null) {
                                l.onResult(record);
                            }
                        }
                    }
                }, uploadOption);
    }

    /**
     * Rebuilds the record name exactly as the KeyGenerator did during put, so key and filePath
     * must match the ones used for that upload.
     */
    public void delRecorder(String key, String filePath) {
        if (mRecorder != null && mKeyGenerator != null) {
            mRecorder.del(mKeyGenerator.gen(key, new File(filePath)));
        }
    }
}
