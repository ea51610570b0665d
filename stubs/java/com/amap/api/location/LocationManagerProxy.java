// Stand-in for the AMap location SDK's LocationManagerProxy: delivers fixes of a position set by the start or a test.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	// The device position (default: central Guangzhou).
	public static double latitude = 23.13, longitude = 113.27;
	public static String city = "广州市", address = "广东省广州市越秀区中山五路";
	private static final String cityCode = "020", district = "越秀区", street = "中山五路";
	private static final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	// Moves the device; listeners that requested updates get the new fix.
	public static void setPosition(double lat, double lng, String cityName, String addr) {
		latitude = lat;
		longitude = lng;
		city = cityName;
		address = addr;
		for (AMapLocationListener l : new ArrayList<AMapLocationListener>(listeners))
			deliver(l);
	}

	private static AMapLocation currentFix() {
		AMapLocation loc = new AMapLocation("lbs");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		loc.setTime(System.currentTimeMillis());
		loc.setPlace(city, cityCode, district, street, address);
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
