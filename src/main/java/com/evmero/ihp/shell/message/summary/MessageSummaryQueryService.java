/*
 * Polls the message summaries on a main-thread Handler. Each run starts a fresh
 * GetMessageSummariesTask and reposts itself QUERY_INTERVAL later. One NotificationSummary is
 * queried per entry of Notification.TYPE_LIST, plus one SystemNotificationSummary. At most one
 * query task is alive at a time, because each run aborts the previous one first.
 */
package com.evmero.ihp.shell.message.summary;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.evmero.ihp.IhpApp;
import com.evmero.ihp.model.notification.Notification;
import com.evmero.ihp.shell.message.notification.NotificationSummary;
import com.evmero.ihp.shell.message.system.SystemNotificationSummary;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs while the home screen exists and queries the message summaries every minute. The summaries
 * write changed counts into the shared notification data, whose observers update the badges.
 */
public class MessageSummaryQueryService extends Service {
    private static final long QUERY_INTERVAL = 60 * 1000;

    /**
     * Created in onCreate, which runs on the main thread, so the polling runnable runs there too.
     */
    private Handler mHandler;
    private GetMessageSummariesTask mQueryTask;

    private final Runnable mQueryRunnable = new Runnable() {
        @Override
        public void run() {
            querySummaries();
            mHandler.postDelayed(this, QUERY_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing first keeps repeated start commands from stacking several polling loops. The
        // new post runs a query at once.
        mHandler.removeCallbacks(mQueryRunnable);
        mHandler.post(mQueryRunnable);
        // The system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    private void querySummaries() {
        if (mQueryTask != null) {
            // The previous task is aborted even when there is no token, so a pending query stops
            // after logout.
            mQueryTask.abort();
        }
        // Without a token no request is sent, but the runnable keeps rescheduling, so polling
        // resumes once a token exists.
        if (!IhpApp.getInstance().getDataManager().getUserDataManager().getUserData().hasToken()) {
            return;
        }
        List<MessageSummary> summaries = new LinkedList<MessageSummary>();
        for (String type : Notification.TYPE_LIST) {
            summaries.add(new NotificationSummary(type, type));
        }
        summaries.add(new SystemNotificationSummary(null));
        mQueryTask = new GetMessageSummariesTask(summaries);
        mQueryTask.execute();
    }

    @Override
    public void onDestroy() {
        // Both the scheduled run and any query in flight are cancelled, so nothing runs after
        // destruction.
        mHandler.removeCallbacks(mQueryRunnable);
        if (mQueryTask != null) {
            mQueryTask.abort();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
