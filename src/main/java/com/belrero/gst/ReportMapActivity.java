/*
 * Shows a list of road reports, passed in as maps of strings, as markers on an AMap view, and
 * fills a top panel with the details of one report. init reads the list and an optional
 * preselected report from the intent, then starts locating. The first location result, or a
 * location failure, calls addMarker and then loadData for the preselected report. Tapping a small
 * marker goes through the info window adapter into loadData, which swaps that marker for a larger
 * icon and pans to it. addMarker fills markers and mylist together, so the same index names the
 * same report in both.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportMapActivity extends BaseMapActivity {
	MapView mMapView;
	AMap aMap;
	/**
	 * Starting zoom; animTo overwrites it with the camera's current zoom so that panning keeps the
	 * user's zoom level.
	 */
	float zoom = 10;
	/**
	 * Set only by the first location fix; afterLocation ignores later fixes while this is
	 * non-null.
	 */
	AMapLocation mLocation=null;
	ImageView imgType;
	TextView tvType;
	TextView tvRemark;
	/**
	 * Stays null when locating fails, and addMarker then leaves each distance as an empty string.
	 */
	LatLng locPoi;
	List<HashMap<String, String>> data;
	/**
	 * Only the reports that got a marker, in marker order; reports with a coordinate of zero or
	 * below are left out.
	 */
	List<HashMap<String, String>> mylist;
	List<Marker> markers;

	/**
	 * Large icons for the selected report; showMarker removes them all before adding a new one.
	 */
	List<Marker> bigMarkers;
	HashMap<String, String> selectItem;
	/**
	 * Index into mylist and markers of the selected report, or -1 before any match.
	 */
	int selectIndex = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_report_map);
		setTitle("车友分享");
		init();
		mMapView.onCreate(savedInstanceState);
	}

	private void init() {
		mMapView = (MapView) findViewById(R.id.mMapView);
		aMap = mMapView.getMap();
		imgType = (ImageView) findViewById(R.id.imgType);
		tvType = (TextView) findViewById(R.id.tvType);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		rlTop = (RelativeLayout) findViewById(R.id.rlTop);

		mylist = new ArrayList<HashMap<String, String>>();
		markers = new ArrayList<Marker>();
		bigMarkers = new ArrayList<Marker>();

		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);

		// Opens on a fixed point at zoom 10 with a 500 ms animation, until a report is selected.
		aMap.animateCamera(
				CameraUpdateFactory
						.newCameraPosition(new CameraPosition(new LatLng(
								23.144780, 113.262177), zoom, 0, 0)),
				500, null);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// "object" holds the reports to plot and "map" the one to show first; addMarker
			// iterates data, so it must be set here.
			data = (List<HashMap<String, String>>) bundle.get("object");
			selectItem=(HashMap<String, String>) bundle.get("map");
		}

		// With no preselected report, the details panel stays hidden until a marker is tapped.
		if(selectItem==null)
		{
			rlTop.setVisibility(View.GONE);
		}
		
		initBaseMapView(mMapView, true);
		// Locating ends in afterLocation or afterLocationFalse; both close this progress dialog
		// and plot the markers.
		openLocation(true);
		DialogHelper.showProgressDialog(this, "");

		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setBackgroundResource(R.drawable.btn_blue_selector);
		getRightButton().setText("我要报料");
		int padding = getResources().getDimensionPixelSize(
				R.dimen.space_size_default);
		getRightButton().setPadding(padding, 0, padding, 0);

		getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged-in users go to the report form and this screen closes; other users are
				// sent to log in and the map stays open.
				if (getCurrApplication().isLogin()) {
					openActivity(ReportActivity.class);
					finish();
				}
				else{
					openActivity(ThirdLoginActivity.class);
					showShortToast("请先登录");
				}
			}
		});
	}

	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning false lets the map handle the click itself, which is what asks
			// infoWindowAdapter for an info window.
			return false;
		}
	};

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			// The returned view is hidden, so no bubble appears; the call is used only to learn
			// which marker was tapped.
			infoWindowView = new TextView(ReportMapActivity.this);
			infoWindowView.setVisibility(View.GONE);
			try {
				// A big marker is not in markers, so indexOf gives -1, mylist.get throws, and the
				// empty catch makes that tap do nothing.
				int index = markers.indexOf(marker);
				selectItem=mylist.get(index);

				loadData(selectItem);
			} catch (Exception err) {

			}
			return infoWindowView;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	};

	View infoWindowView;
	RelativeLayout rlTop;

	private void loadData(HashMap<String,String> map) {
		rlTop.setVisibility(View.VISIBLE);
		int imgtype = getEventtypeResId(map.get("eventtype"));
		imgType.setBackgroundResource(imgtype);

		String remark = "";
		String coor_x = map.get("coor_x");
		String coor_y = map.get("coor_y");

		// The text starts with how long ago the report occurred, then adds the distance when one
		// can be found.
		remark += TimeUtil.timeAgo(map.get("occtime"));

		// Reports that went through addMarker carry a "distance" that addMarker wrote; an empty
		// value falls through to computing the distance from the current location.
		if (!TextUtils.isEmpty(map.get("distance"))) {
			remark += ",距您约" + map.get("distance") + "km";
		} else {
			double lat = ObjectHelper.Convert2Double(coor_y);
			double lon = ObjectHelper.Convert2Double(coor_x);
			if (lat > 0 && lon > 0 && mLocation != null) {
				LatLng end = new LatLng(lat, lon);
				// calculateLineDistance gives metres, so 12345 m becomes 12.345 km before rounding
				// to two places.
				double dis = NumberUtil.round(AMapUtils
						.calculateLineDistance(end, locPoi) / 1000, 2);
				remark +=",距您约"+dis+"km";
			}
		}
		tvRemark.setText(remark);
		tvType.setText(map.get("eventtype"));
		
		// Compares coordinate strings, not numbers, so "113.26" and "113.260" do not match; when
		// reports share a position, the first match wins.
		for (int i=0;i<mylist.size();i++) {
			String x = mylist.get(i).get("coor_x");
			String y = mylist.get(i).get("coor_y");
			if(x.equalsIgnoreCase(coor_x)&&y.equalsIgnoreCase(coor_y)){
				selectIndex=i;
				break;
			}
		}
		LatLng poi = new LatLng(ObjectHelper.Convert2Double(coor_y),
				ObjectHelper.Convert2Double(coor_x));
		// There is no marker swap or camera move when the report is not among the plotted ones.
		if(selectIndex!=-1){
			showMarker(selectIndex);
			animTo(poi);
		}
	}

	// Hides the selected small marker and shows a big one in its place
	private void showMarker(int index) {
		// Restores every small marker first, so the previously selected one reappears.
		for(Marker marker:markers){
			marker.setVisible(true);
		}
		
		for(Marker marker:bigMarkers){
			marker.remove();
		}
		// index must be valid for markers; loadData passes only an index found in mylist, which
		// has the same length.
		markers.get(index).setVisible(false);
		addBigMarker(index);
	}

	private Marker addBigMarker(int index) {
		HashMap<String, String> map = mylist.get(index);
		double lat = ObjectHelper.Convert2Double(map.get("coor_y"));
		double lon = ObjectHelper.Convert2Double(map.get("coor_x"));

		LatLng end = new LatLng(lat, lon);
		String disStr = map.get("distance");
		String eventtype = map.get("eventtype");

		MarkerOptions bigMarkerOption = new MarkerOptions();
		bigMarkerOption.position(end);
		bigMarkerOption.title(eventtype).snippet(disStr);
		bigMarkerOption.perspective(true);
		bigMarkerOption.draggable(true);
		// anchor(0, 1) puts the icon's bottom-left corner on the point, the same as the small
		// markers, so the swap does not shift position.
		bigMarkerOption.anchor(0, 1);
		bigMarkerOption.icon(BitmapDescriptorFactory
				.fromResource(getBigMarkerResId(eventtype)));
		Marker marker = aMap.addMarker(bigMarkerOption);
		bigMarkers.add(marker);
		return marker;
	}

	private void addMarker() {
		for (int i = 0; i < data.size(); i++) {
			HashMap<String, String> map = data.get(i);
			double lat = ObjectHelper.Convert2Double(map.get("coor_y"));
			double lon = ObjectHelper.Convert2Double(map.get("coor_x"));
			// Entries whose coordinates parse to zero or below are skipped, so they get no marker
			// and are not added to mylist.
			if (lat > 0 && lon > 0) {
				LatLng end = new LatLng(lat, lon);
				String disStr = "";
				if (locPoi != null) {
					disStr = "" + NumberUtil.round(AMapUtils
							.calculateLineDistance(locPoi, end) / 1000, 2);
				}
				String eventtype = map.get("eventtype");

				// Writes the distance back into the report map itself, empty when there is no
				// location; loadData later reads it.
				map.put("distance", disStr);

				MarkerOptions markerOption = new MarkerOptions();
				markerOption.position(end);
				markerOption.title(eventtype).snippet(disStr);
				markerOption.perspective(true);
				markerOption.draggable(true);
				markerOption.anchor(0, 1);
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(getMarkerResId(eventtype)));
				// markers and mylist grow in the same step, which keeps their indexes aligned.
				markers.add(aMap.addMarker(markerOption));

				mylist.add(map);
			}
		}
	}

	/**
	 * Maps each of eight event-type labels to the panel icon; any other label gives 0, and a null
	 * label throws.
	 */
	private int getEventtypeResId(String eventtype) {
		if (eventtype.equalsIgnoreCase("行车缓慢")) {
			return R.drawable.rb_slow_f2;
		} else if (eventtype.equalsIgnoreCase("严重拥堵")) {
			return R.drawable.rb_worse_f2;
		} else if (eventtype.equalsIgnoreCase("动弹不得")) {
			return R.drawable.rb_badly_f2;
		} else if (eventtype.equalsIgnoreCase("道路养护施工")) {
			return R.drawable.rb_constru1_f2;
		} else if (eventtype.equalsIgnoreCase("碰撞追尾")) {
			return R.drawable.rb_crash_f2;
		} else if (eventtype.equalsIgnoreCase("人员伤亡")) {
			return R.drawable.rb_hurt_f2;
		} else if (eventtype.equalsIgnoreCase("车辆故障")) {
			return R.drawable.rb_break_f2;
		} else if (eventtype.equalsIgnoreCase("维修阻断施工")) {
			return R.drawable.rb_constr2_f2;
		}
		return 0;
	}

	/**
	 * Maps the same labels as getEventtypeResId to the small marker icons.
	 */
	private int getMarkerResId(String eventtype) {
		if (eventtype.equalsIgnoreCase("行车缓慢")) {
			return R.drawable.icon_map_report_slow_f1;
		} else if (eventtype.equalsIgnoreCase("严重拥堵")) {
			return R.drawable.icon_map_report_worse_f1;
		} else if (eventtype.equalsIgnoreCase("动弹不得")) {
			return R.drawable.icon_map_report_badly_f1;
		} else if (eventtype.equalsIgnoreCase("道路养护施工")) {
			return R.drawable.icon_map_report_construct_f1;
		} else if (eventtype.equalsIgnoreCase("碰撞追尾")) {
			return R.drawable.icon_map_report_crash_f1;
		} else if (eventtype.equalsIgnoreCase("人员伤亡")) {
			return R.drawable.icon_map_report_hurt_f1;
		} else if (eventtype.equalsIgnoreCase("车辆故障")) {
			return R.drawable.icon_map_report_break_f1;
		} else if (eventtype.equalsIgnoreCase("维修阻断施工")) {
			return R.drawable.icon_map_report_control_f1;
		}
		return 0;
	}

	/**
	 * Maps the same labels again to the large icons used for the selected report.
	 */
	private int getBigMarkerResId(String eventtype) {
		if (eventtype.equalsIgnoreCase("行车缓慢")) {
			return R.drawable.icon_map_report_slow_f2;
		} else if (eventtype.equalsIgnoreCase("严重拥堵")) {
			return R.drawable.icon_map_report_worse_f2;
		} else if (eventtype.equalsIgnoreCase("动弹不得")) {
			return R.drawable.icon_map_report_badly_f2;
		} else if (eventtype.equalsIgnoreCase("道路养护施工")) {
			return R.drawable.icon_map_report_construct_f2;
		} else if (eventtype.equalsIgnoreCase("碰撞追尾")) {
			return R.drawable.icon_map_report_crash_f2;
		} else if (eventtype.equalsIgnoreCase("人员伤亡")) {
			return R.drawable.icon_map_report_hurt_f2;
		} else if (eventtype.equalsIgnoreCase("车辆故障")) {
			return R.drawable.icon_map_report_break_f2;
		} else if (eventtype.equalsIgnoreCase("维修阻断施工")) {
			return R.drawable.icon_map_report_control_f2;
		}
		return 0;
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		DialogHelper.closeProgressDialog();
		if (mLocation == null) {
			mLocation = location;
			locPoi = new LatLng(
					mLocation.getLatitude(),
					mLocation.getLongitude());
			// Only one fix is needed, so locating stops here.
			disableMyLocation();
			// Must run after locPoi is set, so that each marker gets a distance.
			addMarker();
			
			if(selectItem!=null){
				loadData(selectItem);
			}
		}
	}

	@Override
	protected void afterLocationFalse(boolean isFail) {
		super.afterLocationFalse(isFail);
		DialogHelper.closeProgressDialog();
		// Plots the markers without a location, so every distance is empty and loadData shows only
		// the time.
		disableMyLocation();
		addMarker();
		if(selectItem!=null){
			loadData(selectItem);
		}
	}

	private void animTo(LatLng ll) {
		// Keeps the current zoom and resets tilt and bearing to 0 while moving the centre over 500
		// ms.
		zoom = aMap.getCameraPosition().zoom;
		if (ll != null)
			aMap.animateCamera(
					CameraUpdateFactory
							.newCameraPosition(new CameraPosition(ll, zoom, 0,
									0)), 500, null);
	}
}
