// Stand-in for support-v4's android.support.v4.app.ActivityOptionsCompat (absent from r7): hands on to ActivityOptions.
package android.support.v4.app;

import android.app.ActivityOptions;
import android.os.Bundle;
import android.view.View;

public class ActivityOptionsCompat {
    private final ActivityOptions mOptions;

    private ActivityOptionsCompat(ActivityOptions options) {
        mOptions = options;
    }

    /**
     * Skips support-v4's API 16 check, below which its toBundle gives null.
     */
    public static ActivityOptionsCompat makeScaleUpAnimation(View source, int startX, int startY, int width, int height) {
        return new ActivityOptionsCompat(ActivityOptions.makeScaleUpAnimation(source, startX, startY, width, height));
    }

    public Bundle toBundle() {
        return mOptions.toBundle();
    }
}
