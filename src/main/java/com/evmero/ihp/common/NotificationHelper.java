/*
 * Builds and posts an auto-cancelling notification whose tap opens the caller's intent in a new
 * task. The app name fills in for a null or empty title, and a null vibration pattern selects the
 * system default vibration. The shorter overload always passes that null pattern.
 */
package com.evmero.ihp.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.evmero.ihp.R;
import com.evmero.ihp.SplashActivity;

public class NotificationHelper {
	public static void send(Context ctx, 
								int notificationId,
								String title,
								String content, 
								long[] vibrate,
								Intent intent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
		
        builder.setSmallIcon(R.drawable.ic_launcher);
        // The cast expects the launcher icon resource to be a bitmap drawable; its bitmap becomes
        // the large icon.
        BitmapDrawable drawable = (BitmapDrawable) ctx.getResources().getDrawable(R.drawable.ic_launcher);
        builder.setLargeIcon(drawable.getBitmap());
        builder.setTicker(content);
        if(title == null || title.isEmpty()) {
            title = ctx.getResources().getString(R.string.app_name);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        if (vibrate == null) {
    		builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
    	} else {
    		// A non-null pattern is used as given, as alternating off and on durations in
    		// milliseconds.
    		builder.setVibrate(vibrate);
    	}
        builder.setAutoCancel(true);
        // The caller's intent is changed in place: it gains the wake_app and start proof extras and
        // these flags.
        intent.putExtra("wake_app",true);
        // The extra holds a PendingIntent that launches SplashActivity, with request code 0 and no
        // flags.
        intent.putExtra(SplashActivity.INTENT_START_PROOF, PendingIntent.getActivity(ctx, 0,
                new Intent(ctx, SplashActivity.class), 0));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The notification id doubles as the request code, so each id gets its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces an earlier one with the same id so the new extras take
        // effect.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx,
        		notificationId,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager nfM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an id that is already shown replaces that notification.
        nfM.notify(notificationId, builder.build());
	}
	
	public static void send(Context ctx, int notificationId, String title, String content, Intent intent) {
		send(ctx, notificationId, title, content, null, intent);
	}
}
