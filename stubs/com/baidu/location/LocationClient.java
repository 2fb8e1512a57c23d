// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient, as a device whose position is the
// setting -Dihp.location="province,city[,district[,longitude,latitude]]"; unset, every fix fails (TypeCriteriaException).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mStarted;

    /**
     * The context is ignored in this stub, while the Baidu SDK's client uses it to reach its
     * location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    /** Reports one fix on the main looper. */
    public void start() {
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
    }

    private static BDLocation locate() {
        BDLocation location = new BDLocation();
        String setting = System.getProperty("ihp.location");
        if (setting == null || setting.trim().isEmpty()) {
            return location;
        }
        String[] parts = setting.split(",", -1);
        location.locType = BDLocation.TypeNetWorkLocation;
        location.province = parts[0].trim();
        location.city = parts.length > 1 ? parts[1].trim() : "";
        location.district = parts.length > 2 ? parts[2].trim() : "";
        if (parts.length > 4) {
            location.longitude = Double.parseDouble(parts[3].trim());
            location.latitude = Double.parseDouble(parts[4].trim());
        }
        return location;
    }
}
