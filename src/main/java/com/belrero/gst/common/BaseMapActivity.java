/*
 * Adds a map view to the highway base activity and serves as the map's location source. The map
 * calls activate and deactivate, which switch the inherited location client on and off. Each fix
 * passed to afterLocation is pushed to the map's listener, which draws the position marker.
 * Subclasses must call initBaseMapView with their MapView before the map's lifecycle calls are
 * forwarded.
 */
package com.belrero.gst.common;

import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.belrero.gst.BaseHighwayActivity;
import com.belrero.gst.R;

public class BaseMapActivity extends BaseHighwayActivity implements
		LocationSource {
	protected boolean isMoveToLocationOverlay = true;
	private AMap aMap;
	private MapView baseMapView;
	private MyLocationStyle baseLocationOverlay;// 自定位

	protected LocationSource.OnLocationChangedListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These null checks cover subclasses that never call initBaseMapView.
		if (baseMapView != null) {
			baseMapView.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (baseMapView != null) {
			baseMapView.onDestroy();
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		if (baseMapView != null) {
			baseMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {

		if (baseMapView != null) {
			baseMapView.onResume();
		}
		super.onResume();
	}

	public void setIsMove(boolean isMoveTo) {
		isMoveToLocationOverlay = isMoveTo;
	}

	public void initBaseMapView(MapView m, boolean isOpenLocation) {
		if (aMap == null) {
			// The map comes from the first MapView passed in. A later call with another view
			// updates baseMapView but keeps the first map.
			aMap = m.getMap();
		}
		baseMapView = m;
		baseLocationOverlay = new MyLocationStyle();
		baseLocationOverlay.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		// Transparent stroke and fill hide the accuracy circle, so only the custom marker icon is
		// drawn.
		baseLocationOverlay.strokeColor(Color.TRANSPARENT);
		baseLocationOverlay.radiusFillColor(Color.TRANSPARENT);
		aMap.setMyLocationStyle(baseLocationOverlay);
		aMap.setMyLocationType(1);// 定位模式
		// With this activity set as the location source, enabling my-location makes the map call
		// activate, which starts the location client.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置是否显示地图放大缩小button
															// ，默认true
		aMap.setMyLocationEnabled(isOpenLocation);
	}

	/**
	 * 定位完成后执行
	 */
	@Override
	protected void afterLocation(AMapLocation alocation) {
		// A fix is forwarded only after the map has activated this source and location is enabled.
		// It is then also stored on the application.
		if (enableLocation && mListener != null && alocation != null) {
			mListener.onLocationChanged(alocation);// 显示系统自定义小蓝点
			float bearing = alocation.getBearing();
			getCurrApplication().setmLocation(alocation);
		}

		super.afterLocation(alocation);
	}

	@Override
	public void activate(OnLocationChangedListener arg0) {
		// The listener is saved before location is enabled so that the first fix can already be
		// forwarded to it.
		mListener = arg0;
		enableMyLocation();
	}

	@Override
	public void deactivate() {
		disableMyLocation();
	}
}
