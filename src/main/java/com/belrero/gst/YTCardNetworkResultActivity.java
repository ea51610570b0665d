/*
 * Shows a list of service sites taken from GlobalData.YTCard_network, with an AMap view that can
 * show the same sites as markers. init inflates a map layout and a list layout into one
 * FrameLayout, and goToMap and goToList swap between them by toggling visibility. showOverlays
 * turns each site's stored coordinates into a red marker and keeps the markers so that the next
 * call can remove them first. The caller's position arrives as lat and lon extras.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrero.gst.adapter.YTCardShopAdapter;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.YTCardShopMDL;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 粤通卡网点查询结果
 */
public class YTCardNetworkResultActivity extends BaseMapActivity {

	FrameLayout main;
	View listView, mapView;
	PullToRefreshListView lvPullList;
	YTCardShopAdapter adpter;
	/**
	 * Taken from GlobalData.YTCard_network, or set to an empty list when that is null, so list is
	 * never null after init.
	 */
	List<YTCardShopMDL> list;
	TextView tvHeader;
	Button btnTomap, btnToList;
	MapView mMapView;
	AMap aMap;
	GeoPoint point;
	/**
	 * The markers currently on the map, kept so that showOverlays can remove them before adding
	 * new ones.
	 */
	List<Marker> markers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.frame_content);
		init();
	}

	private void init() {
		Bundle bundle = this.getIntent().getExtras();
		// bundle.get returns the raw extra objects, which are converted to doubles before the
		// point is built.
		point = ObjectHelper.Convert2GeoPoint(
				ObjectHelper.Convert2Double(bundle.get("lat")),
				ObjectHelper.Convert2Double(bundle.get("lon")));
		setTitle("\ufffd\ufffd\ufffd\ufffd\u046f");
		main = (FrameLayout) findViewById(R.id.content_frame);

		mapView = LayoutInflater.from(this).inflate(R.layout.view_ytcardmap,
				null);
		mMapView = (MapView) mapView.findViewById(R.id.mapView);
		aMap = mMapView.getMap();
		// Sets only the initial zoom level; the camera is not moved to any site here.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(10));
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		btnToList = (Button) mapView.findViewById(R.id.btnToList);
		btnToList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToList();
			}
		});
		initBaseMapView(mMapView, true);

		listView = LayoutInflater.from(this).inflate(
				R.layout.activity_businessnetwork, null);
		lvPullList = (PullToRefreshListView) listView
				.findViewById(R.id.lvPullList);
		btnTomap = (Button) listView.findViewById(R.id.btnTomap);
		// Hidden from the start, so the list layout shows no map button.
		btnTomap.setVisibility(View.GONE);
		tvHeader = (TextView) listView.findViewById(R.id.tvHeader);
		btnTomap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMap();
			}
		});
		if (GlobalData.YTCard_network != null) {
			list = GlobalData.YTCard_network;
		} else {
			list = new ArrayList<YTCardShopMDL>();
		}
		tvHeader.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + list.size() + "\ufffd\ufffd");
		adpter = new YTCardShopAdapter(this, list);
		lvPullList.setAdapter(adpter);
		// Added in this order so the list layout is drawn over the map layout inside the
		// FrameLayout.
		main.addView(mapView);
		main.addView(listView);
		// Created last. showOverlays iterates it, so showOverlays must not run before init
		// completes.
		markers = new ArrayList<Marker>();
	}

	/**
	 * 显示地图
	 */
	private void goToMap() {
		listView.setVisibility(View.GONE);
		mapView.setVisibility(View.VISIBLE);
		showOverlays();
	}

	/**
	 * 显示列表
	 */
	private void goToList() {
		listView.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.GONE);
	}

	/**
	 * 以覆盖物显示数据到地图
	 */
	private void showOverlays() {
		// With an empty list, it returns at once and leaves any earlier markers in place.
		if (list != null && list.size() > 0) {
			for (Marker marker : markers) {
				marker.remove();
			}
			markers.clear();
			for (YTCardShopMDL mdl : list) {
				GeoPoint geoPoint = ObjectHelper.Convert2GeoPoint(
						mdl.getArealat(), mdl.getArealon());
				// GeoPoint stores micro-degrees as integers, so dividing by 1E06 gives degrees.
				// For example, a latitudeE6 of 23123456 becomes 23.123456.
				LatLng latLng = new LatLng(geoPoint.getLatitudeE6() / 1E06,
						geoPoint.getLongitudeE6() / 1E06);
				MarkerOptions option = new MarkerOptions();
				option.position(latLng);
				// The site name and site type are stored on the marker as its title and snippet.
				option.title(mdl.getAreaname()).snippet(mdl.getAreatype());
				option.perspective(true);
				option.draggable(true);
				option.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_map_market_red));
				markers.add(aMap.addMarker(option));
			}
		}
	}

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker arg0) {
			// Returning null keeps the map's default window frame and makes it call
			// getInfoContents for the inner view.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			View infoDetail = MapHelper.showInfoWindow(
					YTCardNetworkResultActivity.this, mMapView, marker, 4);
			return infoDetail;
		}
	};

	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {

			// Returning false leaves the click unconsumed, so the map's default marker handling
			// still runs.
			return false;
		}
	};
}
