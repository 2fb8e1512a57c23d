// Stand-in for support-v4's android.support.v4.app.NotificationCompat (shadows r7's, which lacks build,
// setProgress and DEFAULT_VIBRATE): hands on to the platform's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static final int DEFAULT_VIBRATE = Notification.DEFAULT_VIBRATE;

    /**
     * Calls Notification.Builder directly, unlike support-v4, which also works on older APIs;
     * setProgress here needs API 14 and build API 16.
     */
    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setTicker(CharSequence text) {
            mBuilder.setTicker(text);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setDefaults(int defaults) {
            mBuilder.setDefaults(defaults);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            mBuilder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }
}
