/*
 * Uploads photos as multipart POST requests through a fixed pool of five reusable task slots, each
 * with its own progress and result notification. uploadPhoto takes the first idle slot, creating
 * its task on demand, opens either the raw photo stream or a compressed one, and executes the
 * task. The AuthedRequestTask callbacks then drive everything: onRequestBegin marks the slot busy
 * and posts a 0% notification, onProgressUpdate throttles progress notifications, and success,
 * failure or login-required free the slot, close the stream, post a final notification and tell
 * the shared UploadListener. A slot's index serves as its notification id and PendingIntent
 * request code, so its later notifications replace earlier ones.
 */
package com.evmero.ihp.shell.discover.upload.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.evmero.ihp.R;
import com.evmero.ihp.SplashActivity;
import com.evmero.ihp.base.Define;
import com.evmero.ihp.common.util.BitmapUtil;
import com.evmero.ihp.common.util.ToastUtil;
import com.evmero.ihp.net.AuthedRequestTask;
import com.evmero.ihp.net.FailedResponse;
import com.evmero.ihp.net.IhpRequest;
import com.evmero.ihp.net.SuccessResponse;
import com.evmero.ihp.shell.discover.detail.DiscoverDetailActivity;
import com.evmero.ihp.statistics.StatisticsHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class Uploader extends Binder {
    /**
     * Size of the slot array; when no slot is idle, the photo is dropped with only a debug toast.
     */
    private static final int MAX_UPLOAD_TASK = 5;
    /**
     * 1024 * 1024 = 1,048,576 bytes, passed as the size limit when a non-raw photo is compressed.
     */
    private static final long MAX_UPLOAD_FILE_SIZE = 1024 * 1024;
    private Context mContext;
    private UploadListener mUploadListener;
    private NotificationManager mNotificationManager;
    /**
     * Slots are created lazily and reused; index i is also the task's mUploadId.
     */
    private UploadTask[] mUploadingTasks = new UploadTask[MAX_UPLOAD_TASK];

    public Uploader(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void uploadPhoto(Uri uri, String imgDesc, boolean isRawPhoto) {
        int size = mUploadingTasks.length;
        // Scans from slot 0, so the lowest idle index is reused first. Example: with slots 0 and 1
        // uploading, a new photo lands in slot 2, creating its task if that slot is still null.
        for (int i=0; i<size; i++) {
            UploadTask task = mUploadingTasks[i];
            if (task == null) {
                task = new UploadTask(i);
                mUploadingTasks[i] = task;
            }

            if (task.isAvailable()) {
                task.setUploadContent(uri, imgDesc, isRawPhoto);
                // A photo that cannot be opened fails before any request is made; mUploading was
                // never set, so the slot stays available, while the failure notification and
                // listener call still happen.
                if (task.mInputStream == null) {
                    task.onUploadFailed("cannot open photo");
                    return;
                }
                task.execute();
                return;
            }
        }

        // Reached only when every slot reports busy; the photo is not queued.
        ToastUtil.debug("uploading too many photos");
    }

    /**
     * One listener is shared by all slots; setting it replaces the previous one, and null turns
     * the callbacks off.
     */
    public void setUploadListener(UploadListener l) {
        mUploadListener = l;
    }

    /**
     * One reusable upload slot; setUploadContent overwrites the previous photo's stream and text,
     * and uploadPhoto calls it only after isAvailable returns true.
     */
    private class UploadTask extends AuthedRequestTask {
        /**
         * Minimum milliseconds between progress notifications, measured against
         * SystemClock.uptimeMillis.
         */
        private static final int NOTIFICATION_MIN_GAP = 100;
        private int mUploadId;
        private InputStream mInputStream;
        private String mDescription;
        private boolean mIsRawPhoto;
        private long mLastProgressTime;
        /**
         * True from onRequestBegin until success, failure or login-required clears it; isAvailable
         * returns its inverse.
         */
        private boolean mUploading;

        private UploadTask(int id) {
            mUploadId = id;
        }

        public void setUploadContent(Uri uri, String imgDesc, boolean isRawPhoto) {
            mDescription = imgDesc;
            mIsRawPhoto = isRawPhoto;
            try {
                if (isRawPhoto) {
                    mInputStream = mContext.getContentResolver().openInputStream(uri);
                } else {
                    // Non-raw photos go through BitmapUtil with MAX_UPLOAD_FILE_SIZE as the limit,
                    // while raw photos are read unchanged from the content resolver.
                    mInputStream = BitmapUtil.getCompressedImageStream(mContext, uri, MAX_UPLOAD_FILE_SIZE);
                }
            } catch (FileNotFoundException e) {
                // A missing file leaves the stream null, which uploadPhoto checks right after this
                // call.
                mInputStream = null;
                e.printStackTrace();
            }
        }

        @Override
        public void makeRequest(IhpRequest requester) {
            requester.setUrl(Define.IHP_HOST + "/api/imghandler/upload");
            requester.setMethod(IhpRequest.Method.post);
            // The description fills both title and desc, isOrg is 1 for a raw photo and 0 for a
            // compressed one, and the part is always named upload.jpeg with type image/jpeg.
            requester.setMultiPartEntity("picture", "image/jpeg", "upload.jpeg", mInputStream,
                    new Pair<>("imgType", "normal"),
                    new Pair<>("title", mDescription),
                    new Pair<>("desc", mDescription),
                    new Pair<>("isOrg", (mIsRawPhoto ? 1 : 0)));
        }

        @Override
        public void onRequestBegin(IhpRequest requester) {
            super.onRequestBegin(requester);
            mUploading = true;
            String notificationText = mContext.getResources().getString(R.string.photo_uploading, mDescription);
            Notification notification = createUploadingNotification(0);
            notification.tickerText = notificationText;
            mNotificationManager.notify(mUploadId, notification);
            // Resetting to 0 lets the first progress update after the start pass the time gap
            // check at once.
            mLastProgressTime = 0;
        }

        @Override
        public void onProgressUpdate(int progress) {
            // Values above 100 are clamped to the bar's maximum of 100.
            if (progress > 100) {
                progress = 100;
            }

            final long now = SystemClock.uptimeMillis();
            // Shows at most one update per 100 ms gap, but 100 always goes through so the bar ends
            // full. Example: updates 40 ms and 90 ms after the last shown one are skipped, and one
            // at 150 ms is shown.
            if (progress == 100 || now - mLastProgressTime > NOTIFICATION_MIN_GAP) {
                mNotificationManager.notify(mUploadId, createUploadingNotification(progress));
                mLastProgressTime = now;
            }
        }

        private Notification createUploadingNotification(int progress) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setContentTitle(mContext.getResources().getString(R.string.photo_uploading, mDescription));
            builder.setProgress(100, progress, false);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setLargeIcon(((BitmapDrawable)mContext.getResources()
                    .getDrawable(R.drawable.ic_launcher)).getBitmap());
            return builder.build();
        }

        private Notification createUploadFinishNotification(boolean isSuccess, String pubId) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setContentTitle(
                    mContext.getResources().getString(isSuccess ? R.string.photo_upload_success: R.string.photo_upload_failed, mDescription));
            builder.setLargeIcon(((BitmapDrawable)mContext.getResources()
                    .getDrawable(R.drawable.ic_launcher)).getBitmap());
            builder.setSmallIcon(R.drawable.ic_launcher);
            Intent intent;
            // Success opens the detail screen with the response's extra_id, which is null when the
            // response had no JSON data; failure opens the splash screen.
            if (isSuccess) {
                intent = new Intent(mContext, DiscoverDetailActivity.class);
                intent.putExtra("aerial_id", pubId);
            } else {
                intent = new Intent(mContext, SplashActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The slot id as request code gives each slot its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes its extras for the next upload in that slot.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                    mUploadId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setAutoCancel(true);
            return builder.build();
        }

        /**
         * Shared failure path: a debug toast, a failure notification that replaces the slot's
         * current one, and the listener call. It neither clears mUploading nor closes the stream,
         * so callers that started a request do both first.
         */
        private void onUploadFailed(String msg) {
            ToastUtil.debug(msg);
            String notificationText = mContext.getResources().getString(R.string.photo_upload_failed, mDescription);
            Notification notification = createUploadFinishNotification(false, null);
            notification.tickerText = notificationText;
            mNotificationManager.notify(mUploadId, notification);
            if (mUploadListener != null) {
                mUploadListener.onUploadFail(msg);
            }
        }

        @Override
        public void onRequestSuccess(IhpRequest requester, SuccessResponse response) {
            mUploading = false;
            String notificationText = mContext.getResources().getString(R.string.photo_upload_success, mDescription);
            // optString does not throw when extra_id is missing from the data.
            JSONObject data = response.readJsonData();
            Notification notification = createUploadFinishNotification(true,
                    data == null ? null : data.optString("extra_id"));
            notification.tickerText = notificationText;
            mNotificationManager.notify(mUploadId, notification);
            closeStream();
            if (mUploadListener != null) {
                mUploadListener.onUploadSuccess();
            }

            // Analytics event recording a successful photo publish; the failure path records the
            // same event with false.
            MobclickAgent.onEvent(mContext, "click_publish_pic", StatisticsHelper.createResultMap(true));
        }

        @Override
        public void onRequestFail(IhpRequest requester, FailedResponse failedResponse) {
            mUploading = false;
            closeStream();
            onUploadFailed(failedResponse.getMessage());

            MobclickAgent.onEvent(mContext, "click_publish_pic", StatisticsHelper.createResultMap(false));
        }

        @Override
        protected void onLoginRequired() {
            mUploading = false;
            closeStream();
            onUploadFailed("login required");
        }

        /**
         * Close errors are only printed, and the field keeps the closed stream until
         * setUploadContent opens a new one for the slot's next photo.
         */
        private void closeStream() {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private boolean isAvailable() {
            return !mUploading;
        }
    }
}
