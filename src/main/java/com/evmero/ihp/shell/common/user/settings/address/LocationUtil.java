/*
 * Keeps one shared Baidu LocationClient for the app and relays its fixes to at most one listener.
 * getInstance creates the client once, startMonitor and stopMonitor start and stop it, and the
 * client calls onReceiveLocation for each fix. The last accepted fix stays readable through
 * getLocation after stopping.
 */
package com.evmero.ihp.shell.common.user.settings.address;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * App-wide Baidu location client. Only a successful fix is kept and reported; failed fixes are
 * dropped, so the listener is never called without a location.
 */
public class LocationUtil implements BDLocationListener {
	private static LocationUtil sInstance;
	private LocationClient mClient;
	private BDLocation mLocation;
	private LocationResultListener mLocationResultListener;

	public interface LocationResultListener {
		void success(BDLocation location);
	}

	private LocationUtil(Context context) {
		// The application context is used so the singleton holds no Activity.
		mClient = new LocationClient(context.getApplicationContext());
		mClient.registerLocationListener(this);
	}

	public static synchronized LocationUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationUtil(context);
		}
		return sInstance;
	}

	/**
	 * This is a single slot: a new listener replaces the previous one, and null stops reports.
	 */
	public void setmLocationResultListener(LocationResultListener listener) {
		mLocationResultListener = listener;
	}

	public void startMonitor() {
		mClient.start();
	}

	public void stopMonitor() {
		mClient.stop();
	}

	/** The last successful fix, or null. */
	public BDLocation getLocation() {
		return mLocation;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Only GPS, network and offline fixes are accepted. Null and every other type return early
		// and leave the previous fix in place.
		if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
				&& location.getLocType() != BDLocation.TypeNetWorkLocation
				&& location.getLocType() != BDLocation.TypeOffLineLocation)) {
			return;
		}
		mLocation = location;
		if (mLocationResultListener != null) {
			mLocationResultListener.success(location);
		}
	}
}
