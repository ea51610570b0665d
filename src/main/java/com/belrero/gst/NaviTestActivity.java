/*
 * Map screen that follows the device location and turns the camera toward the direction of travel,
 * switching between "gps" and "lbs" location requests through a radio group. Each fix reaches
 * afterLocation, which stores the point in locationPois. It then works out a heading from the last
 * two stored points with getAngle and animates the camera there with animTo at the current zoom.
 * The heading lives in the direction field and changes only when a valid angle is computed, so it
 * carries over between fixes.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.belrero.gst.common.BaseMapActivity;

import java.util.ArrayList;
import java.util.List;

public class NaviTestActivity extends BaseMapActivity {

	MapView mMapView;

	RadioGroup rgbLocation;
	RadioButton rb1, rb2, rb3, rb4;

	AMap aMap;
	float initMapZoom = 15;
	boolean isFollow = false;
	AMapLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWidthOutTitle(R.layout.activity_navitest);
		init();
		mMapView.onCreate(savedInstanceState);
	}

	private void init() {
		mMapView = (MapView) findViewById(R.id.mMapView);
		rgbLocation = (RadioGroup) findViewById(R.id.rgbLocation);
		rb1 = (RadioButton) findViewById(R.id.rb1);
		rb2 = (RadioButton) findViewById(R.id.rb2);
		rb3 = (RadioButton) findViewById(R.id.rb3);
		rb4 = (RadioButton) findViewById(R.id.rb4);

		aMap = mMapView.getMap();
		initBaseMapView(mMapView, true);
		// Location starts with the "gps" request before any radio button is touched.
		mLocClient.requestLocationData("gps", 1000,
				10, myListener);

		rgbLocation
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only rb1 and rb3 issue a new request; any other choice keeps the current
						// one.
						if (checkedId == R.id.rb1) {
							mLocClient.requestLocationData(
									"gps", 1000,
									10, myListener);
						}

						else if (checkedId == R.id.rb3) {
							mLocClient.requestLocationData(
									"lbs", 1000,
									10, myListener);
						}
					}
				});
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		if (location != null) {
			mLocation = location;
			LatLng poi = new LatLng(mLocation.getLatitude(),
					mLocation.getLongitude());
			if (rb1.isChecked()) {
				mLocation.setBearing(0);
				// Every fix is appended until two points are stored. After that, a fix is kept
				// only when it lies more than 20 metres from the last stored point, so small
				// jitter does not change the heading.
				if (locationPois.size() > 1) {
					if (is20Miles(poi, locationPois.get(locationPois.size() - 1)))
						locationPois.add(poi);
					int lastIndex = locationPois.size() - 1;
					float angle = getAngle(locationPois.get(lastIndex - 1),
							locationPois.get(lastIndex));
					// getAngle returns NaN when the last two stored points coincide (0/0 in
					// doubles), and NaN < 360 is false, so the previous direction is kept.
					if (angle < 360)
						direction = angle;
					animTo(poi, 0, direction);
				} else {
					locationPois.add(poi);
				}
			} else if (rb3.isChecked()) {
				mLocation.setBearing(0);
				if (locationPois.size() > 1) {
					if (is20Miles(poi, locationPois.get(locationPois.size() - 1)))
						locationPois.add(poi);
					int lastIndex = locationPois.size() - 1;
					float angle = getAngle(locationPois.get(lastIndex - 1),
							locationPois.get(lastIndex));
					if (angle < 360)
						direction = angle;
					animTo(poi, 0, direction);
				} else {
					locationPois.add(poi);
				}
			} else if (rb4.isChecked()) {
				// rb4 follows the position with the camera bearing fixed at 0 and computes no
				// angle.
				if (locationPois.size() > 1) {
					if (is20Miles(poi, locationPois.get(locationPois.size() - 1)))
						locationPois.add(poi);
					animTo(poi, 0, 0);
				} else {
					locationPois.add(poi);
				}
			}
			// The base class receives the fix only after the camera move has been started.
			super.afterLocation(mLocation);
		}
	}

	/**
	 * True when the straight-line distance from AMapUtils.calculateLineDistance, in metres,
	 * exceeds 20.
	 */
	private boolean is20Miles(LatLng startPoi, LatLng endPoi) {
		double distance = AMapUtils.calculateLineDistance(startPoi, endPoi);
		return distance > 20;
	}

	/**
	 * Trail of accepted positions; in this class it is only appended to.
	 */
	List<LatLng> locationPois = new ArrayList<LatLng>();
	float direction = 0;

	/**
	 * Treats the latitude difference as x and the longitude difference as y and returns that
	 * vector's angle from the x axis in degrees, negative when y is negative. Example: from (0,0)
	 * to (1,1), x=1 and y=1, so the hypotenuse is √2 and acos(0.707) = π/4, giving 180/(π/(π/4)) =
	 * 45; to (1,-1) the result is -45.
	 */
	private float getAngle(LatLng l1, LatLng l2) {
		float angle = 0;
		try {
			double px2 = l2.latitude;
			double px1 = l1.latitude;
			double py2 = l2.longitude;
			double py1 = l1.longitude;
			double x = px2 - px1;
			double y = py2 - py1;
			double hypotenuse = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
			double cosAngle = x / hypotenuse;
			double rad = Math.acos(cosAngle);
			angle = (float) (180 / (Math.PI / rad));
			if (y < 0) {
				angle = -angle;
			} else if ((y == 0) && (x < 0)) {
				angle = 180;
			}
		} catch (Exception e) {

		}

		return angle;
	}

	private void animTo(LatLng ll, float zoom, float direction) {
		// A zoom of 0 means keep the map's current zoom, read from the camera position; tilt is
		// always 0 and bearing is the given direction.
		if (zoom == 0) {
			CameraPosition cp = aMap.getCameraPosition();
			initMapZoom = cp.zoom;
		} else {
			initMapZoom = zoom;
		}
		aMap.animateCamera(
				CameraUpdateFactory.newCameraPosition(new CameraPosition(ll,
						initMapZoom, 0, direction)), null);
	}

}
