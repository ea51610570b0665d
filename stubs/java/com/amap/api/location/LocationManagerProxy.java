// Stand-in for the AMap location SDK's LocationManagerProxy: delivers fixes of a position set by the start or a test.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	// The device position (default: central Guangzhou); a fix names its Place.
	public static double latitude = 23.13, longitude = 113.27;
	private static final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	// Moves the device; listeners that requested updates get the new fix.
	public static void setPosition(double lat, double lng) {
		latitude = lat;
		longitude = lng;
		for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners))
			deliver(l);
	}

	private static AMapLocation currentFix() {
		AMapLocation loc = new AMapLocation("lbs");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		loc.setTime(System.currentTimeMillis());
		// no streets are known: the street is the place itself
		Place p = Place.nearest(latitude, longitude);
		loc.setPlace(p.city, p.cityCode, p.district, p.city + p.district, p.address());
		return loc;
	}

	private static void deliver(final AMapLocationListener l) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listeners.contains(l))
					l.onLocationChanged(currentFix());
			}
		});
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
		deliver(listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
	}
}
