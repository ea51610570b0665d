/*
 * Shows a list of place entries as markers on an AMap map, with a bottom panel for the selected
 * entry that gives its distance, a favourite toggle and a navigation button. init reads the entry
 * list, the preselected entry and a point type from the intent extras. addMarker runs at once if
 * the application already holds a location, or else from afterLocation or afterLocationFalse after
 * a locating request. Entries with positive coordinates are appended to mylist and markers at the
 * same index, so a marker's position in markers finds its data. Selecting an entry hides its small
 * marker and draws a big one, kept in bigMarkers.
 */
package com.belrero.gst;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.common.Navi;
import com.belrero.gst.model.NaviFavMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviSearchPoisMapActivity extends BaseMapActivity {
	MapView mMapView;
	// 地图控制器对象
	AMap aMap;
	/**
	 * Starting zoom for the first camera move; animTo overwrites it with the map's current zoom.
	 */
	float zoom = 10;
	AMapLocation mLocation = null;
	LinearLayout llBottom;
	TextView tvName,tvDistance,tvAddress;
	LinearLayout llButtons;
	ToggleButton tgFav;
	Button btnMap,btnNavi;
	LatLng locPoi;
	Navi navi;
	/**
	 * Index into mylist and markers of the entry shown in the panel; it stays -1 until loadData
	 * matches an entry.
	 */
	int selectIndex = -1;
	/**
	 * Small markers, kept in the same order as mylist.
	 */
	List<Marker> markers;
	/**
	 * Highlight markers added by addBigMarker; showMarker removes them from the map before drawing
	 * a new one.
	 */
	List<Marker> bigMarkers;
	View infoWindowView;
	/**
	 * Only the entries that received a marker, so index i here matches markers.get(i).
	 */
	List<HashMap<String,String>> mylist;
	/**
	 * Full list from the intent extras, including entries whose coordinates are not positive.
	 */
	List<HashMap<String,String>> data;
	HashMap<String,String> selectItem;
	Dialog dialog;
	NaviFavDAL favDAL;
	/**
	 * Category text that picks both marker icons and is used as the marker title.
	 */
	String pointtype = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navisearch_map);
		setTitle("地址详情");
		init();
		mMapView.onCreate(savedInstanceState);
	}

	/**
	 * Returning false keeps the map's default click handling, which opens the info window and so
	 * calls infoWindowAdapter below.
	 */
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {
			return false;
		}
	};

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker arg0) {
			// The info window serves as a selection hook: a hidden TextView is returned so no
			// bubble appears, and a tap on a small marker loads its entry into the panel. Taps on
			// big markers are ignored, and any exception from the lookup is swallowed.
			infoWindowView = new TextView(NaviSearchPoisMapActivity.this);
			infoWindowView.setVisibility(View.GONE);
			try {
				if(bigMarkers.indexOf(arg0) < 0){
					int index = markers.indexOf(arg0);
					selectItem = mylist.get(index);
					loadData(selectItem);
				}
			} catch (Exception e) {
			}
			return infoWindowView;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};

	private void init() {
		mMapView = (MapView) findViewById(R.id.mMapView);
		aMap = mMapView.getMap();
		llBottom = (LinearLayout) findViewById(R.id.llBottom);
		tvName = (TextView) findViewById(R.id.tvName);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		llButtons = (LinearLayout) findViewById(R.id.llButtons);
		tgFav = (ToggleButton) findViewById(R.id.tgFav);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnNavi = (Button) findViewById(R.id.btnNavi);
		mylist = new ArrayList<HashMap<String,String>>();
		markers = new ArrayList<Marker>();
		bigMarkers = new ArrayList<Marker>();
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		// Opens on a fixed coordinate at zoom 10 over 500 ms, before any entry is shown.
		aMap.animateCamera(
				CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(23.14478,
						113.262177), zoom, 0, 0)), 500, null);
		navi = new Navi(this);
		
		Bundle mBundle = getIntent().getExtras();
		if(mBundle != null){
			// Extras keys: "object" holds the list, "map" the preselected entry and "pointtype"
			// the category.
			data = (List<HashMap<String, String>>) mBundle.get("object");
			selectItem = (HashMap<String, String>) mBundle.get("map");
			pointtype = mBundle.getString("pointtype");
		}
		initBaseMapView(mMapView,false);
		
		favDAL = new NaviFavDAL(this);
		mLocation = getCurrApplication().getmLocation();
		// Markers need a location to compute distances. Without one, a locating request is started
		// and the work waits for the location callbacks.
		if(mLocation != null){
			locPoi = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			addMarker();
			if(selectItem != null)
				loadData(selectItem);
		}else{
			openLocation(true);
			DialogHelper.showProgressDialog(this, "");
		}
		btnNavi.setOnClickListener(clickListener);
		tgFav.setOnClickListener(clickListener);
	}
	
	/**
	 * Fills the panel from one entry. Distance is the straight-line distance in km, rounded to two
	 * decimals: 12345 m gives "12.35km". It stays blank when there is no location or either
	 * coordinate is not positive. coor_y is used as latitude and coor_x as longitude.
	 */
	private void loadData(HashMap<String, String> map){
		llBottom.setVisibility(View.VISIBLE);
		llButtons.setVisibility(View.VISIBLE);
		btnMap.setVisibility(View.GONE);
		tvName.setText(map.get("name"));
		tvAddress.setText(map.get("address"));
		String disStr = "";
		String coor_x = map.get("coor_x");
		String coor_y = map.get("coor_y");
		double y = ObjectHelper.Convert2Double(coor_y);
		double x = ObjectHelper.Convert2Double(coor_x);
		if(mLocation != null && y > 0 && x > 0){
			LatLng myLoc = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			LatLng poi = new LatLng(y, x);
			Double dis = NumberUtil.round(AMapUtils.calculateLineDistance(myLoc, poi)/1000,2);
			disStr = dis+"km";
		}
		tvDistance.setText(disStr);
		// The toggle's state shows whether the entry's id is already in the favourites table.
		if(favDAL.Select(map.get("id")) != null){
			tgFav.setChecked(true);
		}else{
			tgFav.setChecked(false);
		}
		// Finds the entry's index by comparing coordinate strings case-insensitively; the first
		// match wins.
		for(int i=0; i<mylist.size(); i++){
			String x1 = mylist.get(i).get("coor_x");
			String y1 = mylist.get(i).get("coor_y");
			if(x1.equalsIgnoreCase(coor_x) && y1.equalsIgnoreCase(coor_y)){
				selectIndex = i;
				break;
			}
		}
		LatLng poi = new LatLng(ObjectHelper.Convert2Double(coor_y), ObjectHelper.Convert2Double(coor_x));
		// The highlight and camera only move when a match was found.
		if(selectIndex != -1){
			showMarker(selectIndex);
			animTo(poi);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnNavi) {
				// Navigation starts only with a current location and a destination whose two
				// coordinates are both positive.
				if (mLocation != null) {
					// 目的地
					double y = ObjectHelper.Convert2Double(selectItem
							.get("coor_y"));
					double x = ObjectHelper.Convert2Double(selectItem
							.get("coor_x"));
					if (y > 0 && x > 0) {
						LatLng end = new LatLng(y, x);
						navi.launchNavigator(true, mLocation, end);
					}
				}
			} else if (v.getId() == R.id.tgFav) {
				// The toggle adds the entry when no favourite with its id exists and deletes it
				// otherwise. The address is stored through setSeq.
				NaviFavMDL mdl = favDAL.Select(selectItem.get("id"));
				if (mdl == null) {
					mdl = new NaviFavMDL();
					mdl.setName(selectItem.get("name"));
					mdl.setPoiid(selectItem.get("id"));
					mdl.setCoor_x(selectItem.get("coor_x"));
					mdl.setCoor_y(selectItem.get("coor_y"));
					mdl.setSeq(selectItem.get("address"));
					mdl.setType(NaviSearchActivity.Type_Fav);
					if (favDAL.Insert(mdl) == true) {
						dialog = new Dialog(NaviSearchPoisMapActivity.this,
								R.style.baseCustomDialog);
						View view = LayoutInflater
								.from(NaviSearchPoisMapActivity.this).inflate(
										R.layout.dialog_navisearch_fav_success,
										null);
						dialog.setContentView(view);
						dialog.show();
						// The success dialog closes after 2000 ms, unless the activity is
						// finishing or the dialog is already gone.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (!NaviSearchPoisMapActivity.this.isFinishing() && dialog.isShowing())
									dialog.dismiss();
							}
						}, 2000);
					}
				} else {
					if (favDAL.DeleteByid(selectItem.get("id")) == true) {
						DialogHelper
								.showTost(NaviSearchPoisMapActivity.this, "取消收藏成功");
					}
				}
			}
		}
	};
	
	/**
	 * Makes every small marker visible, removes the old highlights, then hides the chosen small
	 * marker and draws a big one at the same position, so the selection shows only as the big
	 * icon.
	 */
	private void showMarker(int selectIndex){
		for (Marker mm : markers) {
			mm.setVisible(true);
		}
		for (Marker mm : bigMarkers) {
			mm.remove();
		}
		markers.get(selectIndex).setVisible(false);
		addBigMarker(selectIndex);
	}

	private Marker addBigMarker(int index) {
		HashMap<String, String> map = mylist.get(index);
		double y = ObjectHelper.Convert2Double(map.get("coor_y"));
		double x = ObjectHelper.Convert2Double(map.get("coor_x"));
		LatLng end = new LatLng(y, x);
		// Reuses the distance text that addMarker wrote into the entry.
		String distance = map.get("distance");
		MarkerOptions anOption2 = new MarkerOptions();
		anOption2.position(end);
		anOption2.title(pointtype).snippet(distance);
		anOption2.perspective(true);
		anOption2.draggable(true);
		// Anchors the icon's bottom-left corner at the coordinate.
		anOption2.anchor(0, 1);
		anOption2.icon(BitmapDescriptorFactory
				.fromResource(getBigMarkerResId(pointtype)));
		Marker marker = aMap.addMarker(anOption2);
		bigMarkers.add(marker);
		return marker;
	}
	
	/**
	 * Entries whose coordinates are not both positive get no marker. The distance text is written
	 * into the entry's own map, so the entry in data and the one in mylist share it; it is blank
	 * when locPoi is null.
	 */
	private void addMarker() {
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, String> map = data.get(i);
			double y = ObjectHelper.Convert2Double(map.get("coor_y"));
			double x = ObjectHelper.Convert2Double(map.get("coor_x"));
			if (y > 0 && x > 0) {
				LatLng end = new LatLng(y, x);
				String distance = "";
				if (locPoi != null) {
					Double dis = NumberUtil.round(AMapUtils.calculateLineDistance(locPoi,
							end)/1000, 2);
					distance = dis + "km";
				}
				map.put("distance", distance);
				MarkerOptions anOption = new MarkerOptions();
				anOption.position(end);
				anOption.title(pointtype).snippet(distance);
				anOption.perspective(true);
				anOption.draggable(true);
				anOption.anchor(0, 1);
				anOption.icon(BitmapDescriptorFactory
						.fromResource(getMarkerResId(pointtype)));
				Marker marker = aMap.addMarker(anOption);
				markers.add(marker);
				mylist.add(map);
			}
		}
	}

	/**
	 * Maps the category to a small icon resource. An unknown category leaves the result at 0.
	 */
	private int getMarkerResId(String pointType) {
		int result = 0;
		if (pointType.equalsIgnoreCase("停车场")) {
			result = R.drawable.icon_map_navisearch_park_f1;
		} else if (pointType.equalsIgnoreCase("加油站")) {
			result = R.drawable.icon_map_navisearch_gas_f1;
		} else if (pointType.equalsIgnoreCase("洗车店")) {
			result = R.drawable.icon_map_navisearch_wash_f1;
		} else if (pointType.equalsIgnoreCase("维修点")) {
			result = R.drawable.icon_map_navisearch_fix_f1;
		} else if (pointType.equalsIgnoreCase("服务区")) {
			result = R.drawable.icon_map_navisearch_service_f1;
		} else if (pointType.equalsIgnoreCase("收费站")) {
			result = R.drawable.icon_map_navisearch_station_f1;
		} else if (pointType.equalsIgnoreCase("其他") || pointType.equalsIgnoreCase("我的收藏")) {
			result = R.drawable.icon_map_navisearch_other_f1;
		}
		return result;
	}

	/**
	 * Same mapping as getMarkerResId, but returns the larger highlight icons.
	 */
	private int getBigMarkerResId(String pointType) {
		int result = 0;
		if (pointType.equalsIgnoreCase("停车场")) {
			result = R.drawable.icon_map_navisearch_park_f2;
		} else if (pointType.equalsIgnoreCase("加油站")) {
			result = R.drawable.icon_map_navisearch_gas_f2;
		} else if (pointType.equalsIgnoreCase("洗车店")) {
			result = R.drawable.icon_map_navisearch_wash_f2;
		} else if (pointType.equalsIgnoreCase("维修点")) {
			result = R.drawable.icon_map_navisearch_fix_f2;
		} else if (pointType.equalsIgnoreCase("服务区")) {
			result = R.drawable.icon_map_navisearch_service_f2;
		} else if (pointType.equalsIgnoreCase("收费站")) {
			result = R.drawable.icon_map_navisearch_station_f2;
		} else if (pointType.equalsIgnoreCase("其他") || pointType.equalsIgnoreCase("我的收藏")) {
			result = R.drawable.icon_map_navisearch_other_f2;
		}
		return result;
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		DialogHelper.closeProgressDialog();
		// Only the first fix is used, while mLocation is still null. That fix supplies the
		// distances, and disableMyLocation is then called.
		if(mLocation == null){
			mLocation = location;
			locPoi = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			disableMyLocation();
			addMarker();
			if(selectItem != null)
				loadData(selectItem);
		}
	}

	@Override
	protected void afterLocationFalse(boolean isFail) {
		// When locating fails, markers are still drawn but with blank distances, because locPoi
		// stays null.
		super.afterLocationFalse(isFail);
		DialogHelper.closeProgressDialog();
		disableMyLocation();
		addMarker();
		if(selectItem != null)
			loadData(selectItem);
	}
	
	private void animTo(LatLng ll) {
		// Reads the current zoom so that selecting an entry pans the map without changing the
		// zoom.
		zoom = aMap.getCameraPosition().zoom;
		if (ll != null) {
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(ll, zoom, 0, 0)), 500,
					null);
		}
	}

}
