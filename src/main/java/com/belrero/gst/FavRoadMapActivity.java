/*
 * Shows one highway on an AMap map, with layers for toll stations, interchanges, service areas,
 * incidents, construction and CCTV cameras that can each be switched on or off. The road comes
 * from the launching intent's "roadoldid" extra, or from GlobalData when another road is picked
 * later. Each layer follows the same path: a popup-menu toggle calls a load method, an AsyncTask
 * or a thread reads records from the web services, the local DAL tables or both, and the UI thread
 * adds markers to a per-layer list. Most of these marker lists keep the same order as a parallel
 * data list, and a marker tap goes through the info window adapter, which finds the record by the
 * marker's index and opens a dialog instead of an info window. The toll layer waits for the first
 * location fix, because distance snippets and route searches start from mLocation.
 */
package com.belrero.gst;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.Navi;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.dialog.ShowCCTVsDialog;
import com.belrero.gst.map.amap.ITollOverlayBtnClick;
import com.belrero.gst.model.CctvMDL;
import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.StationMDL;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.CctvWS;
import com.belrero.gst.webservice.LineWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the map screen, the activity is also a drive-route search listener. Its fields
 * hold the state that the toggles, the marker-tap handlers and the background tasks share.
 */
public class FavRoadMapActivity extends BaseMapActivity implements
		View.OnClickListener, RouteSearch.OnRouteSearchListener {

	public static List<StationMDL> roadLineStation;
	List<EventMDL> roadLineEvent;
	List<RoadPoiMDL> roadLineServiceArea;
	List<EventMDL> construction;
	List<RoadOldMDL> roads;
	MapView mapView;
	AMap aMap;
	Button btnMenu, btnLocation, btnQiZhong, btnzup, btnzdown;
	PopupWindow popMenu;
	ToggleButton btnService, btnToll, btnEvent, btnConstruction, btnCCTV,
			btnWeather, btnConn, btnVMS;
	ProgressBar pbWeather, pbToll, pbCCTV, pbCon, pbVMS, pbEvent, pbServer,
			pbConn;
	TextView roadname;
	/**
	 * Marker lists, one per layer. Their order is filled in step with a matching data list
	 * (stations, roadLineEvent, construction, serviceArea, dataList), so indexOf on a marker gives
	 * the record's position.
	 */
	List<Marker> cctvMarkers,tollMarkers, eventMarkers, conMarkers,
			serverMarkers, connMarkers;
	/**
	 * Last location fix from afterLocation. The load methods do nothing while it is null, and it
	 * is the start point for every distance snippet and route search.
	 */
	AMapLocation mLocation;
	GeoPoint[] points2;
	Polyline polyline;
	RoadPoiMDL naviStation;
	Navi mapNavi;
	View servicedetail, eventdetail;
	View infoWindowView;

	List<CCTV> dataList;
	RoadPoiMDL startStation, endStation;
	String ShortName, StartEnd;
	List<GeoPoint> points;
	Polyline driveline;
	RouteSearch routeSearch;
	List<DevicePoiMDL> cctvList;
	int index = 0;
	String roadOldid;
	boolean isFav;
	AlertDialog dialog;
	/**
	 * Direction value sent with every station query made from this screen.
	 */
	String direction = "1";
	/**
	 * Makes loadData set the title and call loadData(roadOldid, isFav) only on its first run.
	 */
	boolean isFirst = true;
	/**
	 * Zoom used for the first camera move. The zoom buttons and animTo refresh it from the camera
	 * before they use it.
	 */
	private float initMapZoom = 10;
	List<RoadPoiMDL> stations;
	loadStationTask loadstation = null;
	drawRouteLineTask drawlineTask = null;
	loadEventTask loadEventtask = null;
	loadEventTask loadConstructTask = null;
	loadServiceAreaTask loadServiceAreatask = null;
	loadCCTVTask loadCCTVtask = null;
	DriveRouteResult driveRouteResult = null;
	DrivingRouteOverlay drivingRouteOverlay;
	/**
	 * Lets onDriveRouteSearched draw only the first result after loadStation resets it to false.
	 */
	boolean isShow = false;
	/**
	 * Makes the first location fix start the toll-station load, and later fixes not.
	 */
	boolean isFirstStation = true;
	Polyline line;
	List<RoadPoiMDL> conns;
	CctvMDL cctv;
	/**
	 * Marker tapped most recently. A tap on empty map hides its info window.
	 */
	Marker curMarker = null;
	Map<String, String> map;
	String poiid;
	List<DevicePoiMDL> cctvDevicePois;
	String teamid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init looks up views from this layout, so the content view must be set before it runs.
		setBaseHighwayContentView(R.layout.activity_amapcommon);
		init();
		// mapView is only assigned inside init, so the map's lifecycle can be forwarded only after
		// init.
		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the menu popup so it does not stay anchored to a paused window.
		closePopMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the tasks that are still RUNNING; a task that is pending or finished is
		// left as it is.
		if (drawlineTask != null
				&& drawlineTask.getStatus() == AsyncTask.Status.RUNNING) {
			drawlineTask.cancel(true);
		}
		if (loadEventtask != null
				&& loadEventtask.getStatus() == AsyncTask.Status.RUNNING) {
			loadEventtask.cancel(true);
		}
		if (loadConstructTask != null
				&& loadConstructTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadConstructTask.cancel(true);
		}
		if (loadServiceAreatask != null
				&& loadServiceAreatask.getStatus() == AsyncTask.Status.RUNNING) {
			loadServiceAreatask.cancel(true);
		}
		if (loadCCTVtask != null
				&& loadCCTVtask.getStatus() == AsyncTask.Status.RUNNING) {
			loadCCTVtask.cancel(true);
		}

	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras() must return a bundle, so the launching intent has to carry extras that
		// include "roadoldid".
		roadOldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");
		RoadOldDAL dal = new RoadOldDAL(this);
        // If no local row matches the id, ShortName stays null and the title is set from that
        // null.
        RoadOldMDL road = dal.Select(ObjectHelper.Convert2Int(roadOldid));
        if (road!=null) {
        	ShortName = road.getNewCode()+road.getShortName();
		}
		
		setTitle(ShortName);
		loadData(roadOldid, isFav);
		loadFav(roadOldid, isFav);
		mapView = (MapView) findViewById(R.id.mapView);
		aMap = mapView.getMap();
		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnQiZhong = (Button) findViewById(R.id.btnQiZhong);
		btnzup = (Button) findViewById(R.id.btnzup);
		btnzdown = (Button) findViewById(R.id.btnzdown);
		// The map toolbar's btnQiZhong button has no use on this screen.
		btnQiZhong.setVisibility(View.GONE);
		initBaseMapView(mapView, true);
		// Starts at zoom 10 until the toll markers move the camera to fit the road.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));
		// The marker lists are created here, before any toggle or task can add to them.
		tollMarkers = new ArrayList<Marker>();
		conMarkers = new ArrayList<Marker>();
		eventMarkers = new ArrayList<Marker>();
		serverMarkers = new ArrayList<Marker>();
		cctvMarkers = new ArrayList<Marker>();
		connMarkers = new ArrayList<Marker>();
		conns=new ArrayList<RoadPoiMDL>();
		// Marker taps only record curMarker. The info window adapter does the real work when AMap
		// asks it for a window.
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng arg0) {
				// curMarker is null until the first marker tap.
				if (curMarker != null)
					curMarker.hideInfoWindow();
			}
		});
		btnLocation.setOnClickListener(this);
		btnzup.setOnClickListener(this);
		btnzdown.setOnClickListener(this);
		// initPopWindow assigns the toggle buttons and progress bars, which clearData, loadData
		// and every task use, so it must run before any of them.
		initPopWindow();
		btnMenu.setOnClickListener(this);
		mapNavi = new Navi(this);
	}

	@Override
	public void roadFav() {
		// Refreshes the favourite button from the shared GlobalData flag.
		setFavButton(GlobalData.Highway_IsAlreadyFav);
	}

	private void clearData() {
		// The toggles are set before the lists are emptied, so a listener fired by setChecked
		// still works on the old markers. For example, checking btnToll shows the old toll
		// markers, and the next loop hides them again.
		btnToll.setChecked(true);
		btnConstruction.setChecked(false);
		btnEvent.setChecked(false);
		btnCCTV.setChecked(false);
		btnService.setChecked(false);
		// Markers are only made invisible here. They stay on the map, and the lists just stop
		// tracking them.
		for (Marker marker : tollMarkers) {
			marker.setVisible(false);
		}
		for (Marker marker : conMarkers) {
			marker.setVisible(false);
		}
		for (Marker marker : eventMarkers) {
			marker.setVisible(false);
		}

		for (Marker marker : serverMarkers) {
			marker.setVisible(false);
		}
		for (Marker marker : cctvMarkers) {
			marker.setVisible(false);
		}

		// With the lists empty, the next check of each toggle finds size 0 and loads the new
		// road's data.
		tollMarkers.clear();
		conMarkers.clear();
		eventMarkers.clear();
		serverMarkers.clear();
		cctvMarkers.clear();
		// drivingRouteOverlay stays null unless something assigns it.
		if (drivingRouteOverlay != null)
			drivingRouteOverlay.removeFromMap();
	}

	private void loadStation() {
		if (mLocation != null) {
			// Re-arms onDriveRouteSearched so the next route result can be drawn.
			isShow = false;
			loadstation = new loadStationTask();
			// Arguments are the road id and the fixed direction "1". The task fills stations and
			// then calls addTollToMap.
			loadstation.execute(roadOldid, "1");
		}
	}

	private void addTollToMap() {
		// Rebuilt from stations each time, so the marker index matches the station index.
		// GetStations already kept only toll stations with positive coordinates, so every entry
		// gets a marker.
		tollMarkers.clear();
		for (RoadPoiMDL roadPoiMDL : stations) {
			if (roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.收费站.getCode())) {
				double lat = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
				double lon = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
				String disString = "";
				if (lat > 0 && lon > 0) {
					LatLng end = new LatLng(lat, lon);
					if (mLocation != null) {
						LatLng start = new LatLng(mLocation.getLatitude(),
								mLocation.getLongitude());
						// Straight-line distance in metres divided by 1000 and passed to
						// NumberUtil.round with 2; for example 12345 m becomes 12.345 before
						// rounding. The snippet stays empty when there is no location fix.
						disString += NumberUtil.round(
								AMapUtils.calculateLineDistance(start, end)
										/ (float) 1000, 2);
					}
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(end);
					markerOption.title(roadPoiMDL.getName()).snippet(disString);
					markerOption.perspective(true);
					markerOption.draggable(true);
					markerOption.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ic_mapstation));
					tollMarkers.add(aMap.addMarker(markerOption));
				}
			}
			
		}
		// At least two markers are needed to build bounds. The camera is fitted to the first and
		// last toll station with 10 px of padding, so the road's whole length is in view.
		if (tollMarkers != null && tollMarkers.size() >= 2) {
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(tollMarkers.get(0).getPosition())
					.include(tollMarkers.get(tollMarkers.size() - 1).getPosition()).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));

		}
	}
	private void loadRoadConn() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The local table is read on a worker thread to keep database work off the UI
				// thread.
				final List<RoadPoiMDL> allstations = new RoadPoiDAL(FavRoadMapActivity.this).SelectTypeByRoadid(roadOldid, PoiTypeEnum.互通立交.getCode());
				// The markers and the shared lists are changed on the UI thread, where taps read them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// conns is refilled from scratch and ends up holding only the interchanges
						// that got a marker.
						conns.clear();
						for (RoadPoiMDL roadPoiMDL : allstations) {
							addPoisMarkerToMap(roadPoiMDL, conns);
						}
					}
				});
			}
		}).start();
		
	
	}
	/**
	 * Adds one marker for a road point and chooses the icon and marker list by the point's type.
	 * The point is appended to pois only when it has a marker, so pois and the marker list stay in
	 * the same order.
	 */
	private void addPoisMarkerToMap(RoadPoiMDL roadPoiMDL , List<RoadPoiMDL> pois) {
		String disString = "";
		
		// A null or non-numeric coordinate reads as 0, so the point gets no marker.
		double lat = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
		double lon = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
		if (lat > 0 && lon > 0) {
			LatLng end = new LatLng(lat, lon);
			if (mLocation != null) {
				LatLng start = new LatLng(mLocation.getLatitude(),
						mLocation.getLongitude());
				double distance = NumberUtil.round(
						AMapUtils.calculateLineDistance(start, end)
								/ (float) 1000, 2);
				disString += distance;
			}
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(end);
			markerOption.title(roadPoiMDL.getName()).snippet(disString);
			markerOption.perspective(true);
			markerOption.draggable(true);
			// The type code picks the layer: 收费站 goes to tollMarkers, 互通立交 goes to connMarkers,
			// and any other type goes to serverMarkers.
			if (roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.收费站.getCode())) {
				// substring(0, 2) needs a name at least two characters long, and those first two
				// characters are drawn onto the icon.
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(getTextBitmap(roadPoiMDL.getName().substring(0, 2), R.drawable.icon_station)));
				Marker marker = aMap.addMarker(markerOption);
				if (!tollMarkers.contains(marker)) {
					tollMarkers.add(marker);
				}
			}else if (roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.互通立交.getCode())) {
				markerOption.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_conn));
				Marker marker = aMap.addMarker(markerOption);
				// Unlike the other two branches, this one adds the marker without a contains
				// check.
				connMarkers.add(marker);
			} else {
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(getTextBitmap(roadPoiMDL.getName().substring(0, 2), R.drawable.icon_service)));
				Marker marker = aMap.addMarker(markerOption);
				if (!serverMarkers.contains(marker)) {
					serverMarkers.add(marker);
				}
			}
			pois.add(roadPoiMDL);
		}
	}
	/**
	 * Inflates the station marker layout, sets the caption, optionally sets the background, and
	 * renders the view to a bitmap for use as a marker icon.
	 */
	private Bitmap getTextBitmap(String title, int resId) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_item_map_stationmarker, null, false);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvName);
		LinearLayout llIcon = (LinearLayout) view.findViewById(R.id.llIcon);
		tvTitle.setText(title);
		// A resId of 0 keeps the layout's own background.
		if(resId != 0)
			llIcon.setBackgroundResource(resId);
		
		return ImageUtil.getBitmapFromView(view);
	}
	private void loadConstruction() {
		if (mLocation != null) {
			// The spinner replaces the toggle while the request runs, and the task's onPostExecute
			// swaps them back.
			pbCon.setVisibility(View.VISIBLE);
			btnConstruction.setVisibility(View.GONE);
			conMarkers.clear();
			loadConstructTask = new loadEventTask();
			// Construction and incidents share loadEventTask, and the event type code in the
			// second argument decides which list and which spinner the result fills. The third
			// argument "0" is the page index.
			loadConstructTask.execute(roadOldid,
					EventTypeEnum.计划施工.getCode(), "0");
		}
	}

	private void loadEvent() {
		if (mLocation != null) {
			pbEvent.setVisibility(View.VISIBLE);
			btnEvent.setVisibility(View.GONE);
			eventMarkers.clear();
			loadEventtask = new loadEventTask();
			// Same task as for construction, but with the 重大事件 code, so the results go to
			// eventMarkers and roadLineEvent.
			loadEventtask.execute(roadOldid, EventTypeEnum.重大事件.getCode(), "0");
		}
	}

	private void loadServer() {
		if (mLocation != null) {

			// The progress swap for this layer happens in the task's onPreExecute, not here.
			loadServiceAreatask = new loadServiceAreaTask();
			loadServiceAreatask.execute(roadOldid, direction);
		}
	}

	private void loadCCTV() {
		if (mLocation != null) {

			loadCCTVtask = new loadCCTVTask();
			loadCCTVtask.execute(roadOldid, direction);
		}
	}

	/**
	 * 初始化折叠菜单
	 */
	private void initPopWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.pop_mapmenu, null);
		popMenu = new PopupWindow(v, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The popup is three quarters of the screen width left after one large margin, using
		// integer maths. For example, (1080 - 40) * 3 / 4 = 780 px.
		int width = (DensityHelper.getScreenWidth(FavRoadMapActivity.this) - getResources().getDimensionPixelSize(R.dimen.space_size_large))
				* 3 / 4;
		popMenu.setWidth(width);
		popMenu.setHeight(getResources().getDimensionPixelSize(R.dimen.space_navi_popmenu_height));
		if (popMenu != null) {
			btnService = (ToggleButton) v.findViewById(R.id.btnMapService);
			btnToll = (ToggleButton) v.findViewById(R.id.btnToll);
			btnEvent = (ToggleButton) v.findViewById(R.id.btnEvent);
			btnConstruction = (ToggleButton) v
					.findViewById(R.id.btnConstruction);
			btnCCTV = (ToggleButton) v.findViewById(R.id.btnCCTV);
			btnWeather = (ToggleButton) v.findViewById(R.id.btnWeather);
			btnConn = (ToggleButton) v.findViewById(R.id.btnConn);
			btnVMS = (ToggleButton) v.findViewById(R.id.btnVMS);

			pbWeather = (ProgressBar) v.findViewById(R.id.pbWeather);
			pbEvent = (ProgressBar) v.findViewById(R.id.pbEvent);
			pbCon = (ProgressBar) v.findViewById(R.id.pbConstruction);
			pbToll = (ProgressBar) v.findViewById(R.id.pbToll);
			pbServer = (ProgressBar) v.findViewById(R.id.pbServer);
			pbCCTV = (ProgressBar) v.findViewById(R.id.pbCCTV);
			pbConn = (ProgressBar) v.findViewById(R.id.pbConn);
			pbVMS = (ProgressBar) v.findViewById(R.id.pbVMS);
			// Weather and VMS stay invisible, and they get no check listener.
			btnWeather.setVisibility(View.INVISIBLE);
			pbWeather.setVisibility(View.INVISIBLE);
			btnVMS.setVisibility(View.INVISIBLE);
			pbVMS.setVisibility(View.INVISIBLE);
			// btnToll is checked before its listener is attached, so this first check does not
			// start loadStation. The first location fix does that instead.
			btnToll.setChecked(true);
			btnService.setOnCheckedChangeListener(changeListener);
			btnCCTV.setOnCheckedChangeListener(changeListener);
			btnToll.setOnCheckedChangeListener(changeListener);
			btnConstruction.setOnCheckedChangeListener(changeListener);
			btnEvent.setOnCheckedChangeListener(changeListener);
			btnConn.setOnCheckedChangeListener(changeListener);
		}
	}

	/**
	 * 打开折叠菜单
	 */
	private void openPopMenu() {
		popMenu.setAnimationStyle(R.style.popup_animation);
		popMenu.update();
		int[] location = new int[2];
		this.btnMenu.getLocationOnScreen(location);
		// The popup drops down from the menu button's lower-left corner with no offset.
		popMenu.showAsDropDown(btnMenu, 0, 0);
	}

	private View.OnClickListener naviClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Navigation needs a tapped station with both coordinates and a current location fix;
			// without them the button does nothing.
			if (naviStation != null
					&& !ObjectHelper.isEmpty(naviStation.getCoor_x())
					&& !ObjectHelper.isEmpty(naviStation.getCoor_y())
					&& mLocation != null) {
				mapNavi.launchNavigator(true, mLocation, naviStation);
			}
		}
	};

	/**
	 * 显示收费站信息，并绘制导航路线
	 * 
	 * @param station
	 */
	private void showTollDetail(RoadPoiMDL station, String distance) {
		// Remembered so that naviClick knows which station to navigate to.
		naviStation = station;
		DialogHelper.showTollDialog(this, station, distance, true, new ITollOverlayBtnClick() {
			
			@Override
			public void onBtnClick(LatLng point) {
				// Each button press makes a new RouteSearch with its own listener, so the result
				// is drawn as the green driveline and not through the activity's own
				// onDriveRouteSearched.
				RouteSearch mRouteSearch = new RouteSearch(
						FavRoadMapActivity.this);
				mRouteSearch
						.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

							@Override
							public void onWalkRouteSearched(
									WalkRouteResult arg0, int arg1) {
							}

							@Override
							public void onDriveRouteSearched(
									DriveRouteResult result, int rCode) {
								// rCode 0 together with at least one path is the only case that
								// draws a line. On any other result the previous driveline stays.
								if (rCode == 0 && result != null
										&& result.getPaths() != null
										&& result.getPaths().size() > 0) {
									// Only one driveline is kept: the earlier route is removed
									// before the new one is added.
									if (driveline != null) {
										driveline.remove();
									}
									DriveRouteResult driveRouteResult = result;
									List<DrivePath> drivePath = driveRouteResult
											.getPaths();
									PolylineOptions polylineOptions = new PolylineOptions();
									polylineOptions.color(getResources()
											.getColor(R.color.lightgreen));
									polylineOptions.width(12);
									// Every step of every path is joined into one polyline, in
									// order.
									for (int i = 0; i < drivePath.size(); i++) {
										for (int j = 0; j < drivePath.get(i)
												.getSteps().size(); j++) {
											List<LatLonPoint> lines = drivePath
													.get(i).getSteps().get(j)
													.getPolyline();
											for (int n = 0; n < lines.size(); n++) {
												polylineOptions.add(new LatLng(
														lines.get(n)
																.getLatitude(),
														lines.get(n)
																.getLongitude()));
											}
										}
									}
									driveline = aMap.addPolyline(polylineOptions);
								}
							}

							@Override
							public void onBusRouteSearched(
									BusRouteResult arg0, int arg1) {
							}
						});

				// mLocation is used without a null check here. The toll markers that lead to this
				// dialog are only created after a location fix.
				LatLonPoint startPoint = new LatLonPoint(mLocation.getLatitude(),
						mLocation.getLongitude());
				LatLonPoint endPoint = new LatLonPoint(point.latitude,
						point.longitude);
				RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
						startPoint, endPoint);
				// A driving query from the current location to the tapped station, sent
				// asynchronously.
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
						fromAndTo, 0, null, null, "");
				mRouteSearch.calculateDriveRouteAsyn(query);

				// Fits the camera to the current location and the station, with 10 px of padding,
				// while the route is still being calculated.
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(new LatLng(mLocation.getLatitude(),
								mLocation.getLongitude()))
						.include(new LatLng(point.latitude, point.longitude))
						.build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
			}
		},naviClick);
	}

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker arg0) {
			// AMap calls this on each marker tap. Each matched branch opens its own dialog and
			// returns a hidden empty TextView, so no map info window appears.
			if (tollMarkers.contains(arg0)) {
				infoWindowView = new TextView(FavRoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// Works because addTollToMap adds one toll marker per entry of stations, in the
				// same order.
				RoadPoiMDL station=stations.get(tollMarkers.indexOf(arg0));
				showTollDetail(station,arg0.getSnippet());
			} else if (eventMarkers.contains(arg0)) {
				infoWindowView = new TextView(FavRoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// The marker index doubles as the list index; roadLineEvent holds only the events
				// that received a marker.
				DialogHelper.ShowEventDialog(FavRoadMapActivity.this,roadLineEvent.get(eventMarkers.indexOf(arg0)),arg0.getSnippet());
				
			} else if (conMarkers.contains(arg0)) {
				infoWindowView = new TextView(FavRoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// construction is built the same way as roadLineEvent, so the conMarkers index
				// finds its event.
				DialogHelper.ShowEventDialog(FavRoadMapActivity.this,construction.get(conMarkers.indexOf(arg0)),arg0.getSnippet());
			} else if (serverMarkers.contains(arg0)) {
				infoWindowView = new TextView(FavRoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// This uses the same index pairing: serviceArea holds only the service areas that
				// got a marker.
				DialogHelper.showServerDialog(FavRoadMapActivity.this,serviceArea.get( serverMarkers.indexOf(arg0)),arg0.getSnippet());
				
			} else if (cctvMarkers.contains(arg0)) {
				infoWindowView = new TextView(FavRoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// dataList and cctvMarkers are filled in the same loop, so the index matches.
				// tempcctv is shared with loadCCTVUrlTask, which reads it in the background.
				tempcctv = dataList.get(cctvMarkers.indexOf(arg0));
				new loadCCTVUrlTask().execute("");
				
			}else if (conns.contains(arg0)) {
				infoWindowView = new TextView(FavRoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
			}
			
			// When no branch matches, this returns the view from an earlier tap, or null before
			// the first one.
			return infoWindowView;
		}

		@Override
		public View getInfoContents(Marker arg0) {

			// Returning null leaves the default content, but getInfoWindow has already supplied
			// the view.
			return null;
		}

	};

	/**
	 * Linear search of the broken-camera array by its "deviceid" string. It returns false for an
	 * empty array.
	 */
	private boolean isBreakCCTV(String deviceId, JSONArray array) {
		boolean result = false;
		for (int i = 0; i < array.length(); i++) {
			if (JsonUtil.GetString((JSONObject) array.opt(i), "deviceid")
					.equals(deviceId)) {
				result = true;
				break;
			}
		}
		return result;
	}


	/**
	 * Turns a station-list reply into local RoadPoiMDL rows, keeping only toll stations with
	 * positive coordinates, in reply order.
	 */
	private List<RoadPoiMDL> GetStations(JSONObject result) {
		List<RoadPoiMDL> datas = null;
		try {
			JSONArray jsonArray = result.getJSONArray("data");
			datas = new ArrayList<RoadPoiMDL>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					RoadPoiDAL dal = new RoadPoiDAL(FavRoadMapActivity.this);
					// Each "poiid" is looked up in the local table. An item that throws, for
					// example because it has no row, is skipped by the inner catch.
					RoadPoiMDL data = dal.Select(jsonObject2.getInt("poiid"));
					if (data.getPointType().equalsIgnoreCase(PoiTypeEnum.收费站.getCode())) {
						double lat=ObjectHelper.Convert2Double(data.getCoor_y());
						double lon=ObjectHelper.Convert2Double(data.getCoor_x());
						if (lat>0&&lon>0) {
							datas.add(data);
						}
					}
					

				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null reply or one without a "data" array gives an empty list rather than null.
			datas = new ArrayList<RoadPoiMDL>();
		}
		return datas;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		 case R.id.btnzup:						
			 // Reads the live camera zoom first, so pinch zooms are taken into account. For
			 // example, 12.4 becomes 13.4, animated over 1000 ms.
			 initMapZoom=aMap.getCameraPosition().zoom;
			   initMapZoom++;
			   aMap.animateCamera(CameraUpdateFactory.zoomTo(initMapZoom), 1000, null);
								break;
		case R.id.btnzdown:
			initMapZoom=aMap.getCameraPosition().zoom;
			   initMapZoom--;
			   aMap.animateCamera(CameraUpdateFactory.zoomTo(initMapZoom), 1000, null);
			break;
		case R.id.btnLocation:
			// Without a location fix this button does nothing.
			if (mLocation != null) {

				initMapZoom=aMap.getCameraPosition().zoom;
				LatLng point = new LatLng(mLocation.getLatitude(),
						mLocation.getLongitude());
				animTo(point);

			}
			break;
		case R.id.btnMenu:
			// The same button opens and closes the layer menu.
			if (popMenu.isShowing()) {
				popMenu.dismiss();
			} else {
				openPopMenu();
			}
			break;

		}
	}

	private void closePopMenu() {
		if (popMenu.isShowing()) {
			popMenu.dismiss();
		}
	}

	/**
	 * 变换地图中心点
	 * 
	 * @param ll
	 */
	private void animTo(LatLng ll) {
		// Keeps the current zoom and only moves the camera to the new centre, animated over 1000
		// ms.
		initMapZoom=aMap.getCameraPosition().zoom;
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition(ll, initMapZoom, 0, 30)), 1000, null);
	}

	public void setLocation() {

	}

	@Override
	public void listSelected(RoadOldMDL road) {
		// Reached when a road is picked from a list. loadData compares the pick with the current
		// road and reloads if it differs.
		loadData();
	}

	CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Each layer works the same way: checking loads data the first time, while the list is
			// empty, and after that only shows the markers; unchecking hides them. Every case
			// except btnConn also closes the menu on check.
			switch (buttonView.getId()) {
			case R.id.btnMapService:
				if (isChecked) {
					if (serverMarkers.size() <= 0) {
						loadServer();
					} else {
						for (Marker marker : serverMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					for (Marker marker : serverMarkers) {
						marker.setVisible(false);
					}

				}
				break;
			case R.id.btnToll:
				if (isChecked) {
					if (tollMarkers.size() <= 0) {
						loadStation();
					} else {
						if(line!=null)
						{
							line.setVisible(true);
						}
						for (Marker marker : tollMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					// Turning off tolls also deletes the green route to a station, because that
					// route comes from a toll dialog.
					if (driveline != null) {
						driveline.remove();
					}
					if(line!=null)
					{
						line.setVisible(false);
					}
					for (Marker marker : tollMarkers) {
						marker.setVisible(false);
					}

				}
				break;
			case R.id.btnEvent:
				if (isChecked) {
					if (eventMarkers.size() <= 0) {
						loadEvent();
					} else {
						for (Marker marker : eventMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					for (Marker marker : eventMarkers) {
						marker.setVisible(false);
					}

				}
				break;

			case R.id.btnConstruction:
				if (isChecked) {
					if (conMarkers.size() <= 0) {
						loadConstruction();
					} else {
						for (Marker marker : conMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					for (Marker marker : conMarkers) {
						marker.setVisible(false);
					}

				}
				break;
			case R.id.btnCCTV:
				if (isChecked) {
					if (cctvMarkers.size() <= 0) {
						loadCCTV();
					} else {
						for (Marker marker : cctvMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					for (Marker marker : cctvMarkers) {
						marker.setVisible(false);
					}

				}
				break;
			case R.id.btnConn:
				if (isChecked) {
					if (connMarkers.size() <= 0) {
						loadRoadConn();
					} else {
						for (Marker marker : connMarkers) {
							marker.setVisible(true);
						}
					}
				} else {
					for (Marker marker : connMarkers) {
						marker.setVisible(false);
					}

				}
				break;

			}
		}

	};
	/**
	 * Loads traffic events for one road and event type. The list it stores and the spinner it
	 * restores depend on which type code it was started with.
	 */
	private class loadEventTask extends
			AsyncTask<String, Integer, List<EventMDL>> {
		String roadlineid, eventtype, pageindex;

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			// Only events with positive coordinates are kept, in the same order as their markers.
			List<EventMDL> shown = new ArrayList<EventMDL>();
			if (result != null) {
				for (EventMDL eventMDL : result) {
					double lat=ObjectHelper.Convert2Double(eventMDL.getCoor_y());
					double lon=ObjectHelper.Convert2Double(eventMDL.getCoor_x());
					if (lat > 0 && lon > 0) {
						shown.add(eventMDL);
						LatLng end = new LatLng(lat, lon);
						String disString = "";
						if (mLocation != null) {
							LatLng start = new LatLng(mLocation.getLatitude(),
									mLocation.getLongitude());
							disString += NumberUtil.round(AMapUtils
									.calculateLineDistance(start, end)
									/ (float) 1000, 2);
						}
						// The type code the task was started with chooses the incident icon and
						// list, or the construction icon and list.
						if (EventTypeEnum.重大事件.getCode().equals(eventtype)) {
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(eventMDL.getEventCauseName())
									.snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_mapevent));
							eventMarkers.add(aMap.addMarker(markerOption));
						} else {
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(eventMDL.getEventCauseName())
									.snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_mapcon));
							conMarkers.add(aMap.addMarker(markerOption));
						}
					}
				}
			}
			// This runs even for a null result, so the spinner always gives way to the toggle; the
			// list field then becomes empty.
			if (EventTypeEnum.重大事件.getCode().equals(eventtype)) {
				roadLineEvent = shown;
				pbEvent.setVisibility(View.GONE);
				btnEvent.setVisibility(View.VISIBLE);
			} else {
				construction = shown;
				pbCon.setVisibility(View.GONE);
				btnConstruction.setVisibility(View.VISIBLE);
			}

			// The result list's order is the web reply's order, so marker indexes match it only
			// through shown.
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<EventMDL> doInBackground(String... arg0) {
			// Arguments in order: road id, event type code, page index.
			try {
				roadlineid = arg0[0];
				eventtype = arg0[1];
				pageindex = arg0[2];
				LineWS lineWS = new LineWS();
				JSONObject result = lineWS.GetTrafficEventsByByLines(
						roadlineid, eventtype, pageindex);
				// A failed status gives null, and so does any exception, because the catch
				// swallows it.
				if (JsonHelper.GetJsonStatu(result)) {
					return (List<EventMDL>) JsonTransfer.fromJson(result,
							new TypeToken<List<EventMDL>>() {
							}.getType());
				}
			} catch (Exception e) {
			}
			return null;

		}
	}

	/**
	 * Collects the road's CCTV devices from the station list and flags the ones in the service's
	 * broken-camera list. The flagged cameras become markers.
	 */
	private class loadCCTVTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// The second argument is ignored in favour of this local direction, which shadows the
			// field.
			int roadlineid = ObjectHelper.Convert2Int(params[0]);
			String direction = params[1];
			LineWS lineWS = new LineWS();
			JSONObject result = lineWS.getStationByLines(roadlineid, direction);
			CctvWS cctvWS = new CctvWS();
			JSONObject result2 = cctvWS.GetBreakCCTV();
			// cctvList is a field written here on the worker thread and read in onPostExecute on
			// the UI thread.
			List<String> cctvPoiid = new ArrayList<String>();
			cctvList = new ArrayList<DevicePoiMDL>();
			try {
				JSONArray jsonArray = result.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					// Stations without a "cctvids" value add nothing, and the rest add the ids
					// split by the regex-escaped comma.
					if (jsonObject2.opt("cctvids") != null) {
						cctvPoiid.addAll(ObjectHelper.Convert2ListString(
								jsonObject2.getString("cctvids"), "\\,"));
					}

				}
				// One local device row per id, in the order the stations list them.
				for (String cctv : cctvPoiid) {
					DevicePoiDAL dal = new DevicePoiDAL(FavRoadMapActivity.this);
					DevicePoiMDL poiMDL = dal.Select(ObjectHelper.Convert2Int(cctv));
					cctvList.add(poiMDL);
				}
				
				// The value returned is the broken-camera reply, not the station list. Any
				// exception before this point returns null.
				return result2;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbCCTV.setVisibility(View.GONE);
			btnCCTV.setVisibility(View.VISIBLE);
			// A null result leaves the layer empty, but the spinner has already given way to the
			// toggle.
			if (result == null)
				return;
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					JSONArray array = result.getJSONArray("data");
					dataList = new ArrayList<CCTV>();
					// dataList and cctvMarkers are appended together in this loop, one of each per
					// device, so their indexes match.
					for (int i = 0; i < cctvList.size(); i++) {
						DevicePoiMDL poiMDL = cctvList.get(i);
						CCTV cctv = new CCTV();
						// The device id is turned into a string so it can be compared with the
						// reply's "deviceid" strings.
						cctv.setIsbeak(isBreakCCTV(poiMDL.getDeviceId()+"",
								array));
						cctv.setPoiId(poiMDL.getDeviceId()+"");
						cctv.setLat(ObjectHelper.Convert2Double(poiMDL.getCoor_y()));
						cctv.setLon(ObjectHelper.Convert2Double(poiMDL.getCoor_x()));
						cctv.setPoiName(poiMDL.getName());
						cctv.setRoadId(poiMDL.getRoadOldId()+"");
						dataList.add(cctv);
						// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees; for
						// example 22543096 becomes 22.543096.
						GeoPoint point = ObjectHelper.Convert2GeoPoint(poiMDL.getCoor_y(), poiMDL.getCoor_x());
						LatLng end = new LatLng(point.getLatitudeE6() / 1E6,
								point.getLongitudeE6() / 1E6);
						MarkerOptions markerOption = new MarkerOptions();
						markerOption.position(end);
						markerOption.title("").snippet("");
						markerOption.perspective(true);
						markerOption.draggable(true);
						// A broken camera gets its own icon.
						if (cctv.getIsbeak()) {
							markerOption.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_mapcamera_break));
						} else {
							markerOption
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_mapcamera));
						}
						cctvMarkers.add(aMap.addMarker(markerOption));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Builds service-area marker options in the background and adds the markers on the UI thread,
	 * keeping serviceArea in marker order.
	 */
	private class loadServiceAreaTask extends
			AsyncTask<String, Integer, JSONObject> {
		/**
		 * Filled by doInBackground and read by onPostExecute on the same task instance. AsyncTask
		 * makes the background writes visible there.
		 */
		List<RoadPoiMDL> shownAreas = new ArrayList<RoadPoiMDL>();
		List<MarkerOptions> shownOptions = new ArrayList<MarkerOptions>();

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbServer.setVisibility(View.GONE);
			btnService.setVisibility(View.VISIBLE);
			// Replaces the whole list even when nothing loaded. serverMarkers is appended to, not
			// rebuilt.
			serviceArea = shownAreas;
			// Markers can only be added on the UI thread, which is why the options are built first
			// and added here.
			for (int i = 0; i < shownOptions.size(); i++) {
				serverMarkers.add(aMap.addMarker(shownOptions.get(i)));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbServer.setVisibility(View.VISIBLE);
			btnService.setVisibility(View.GONE);
		}

		/**
		 * Always returns null; the real output is in shownAreas and shownOptions.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				int roadlineid = ObjectHelper.Convert2Int(params[0]);
				String direction = params[1];
				LineWS lineWS = new LineWS();
				JSONObject result = lineWS.getStationByLines(roadlineid,
						direction);
				// On a failed status nothing is collected, and onPostExecute just restores the
				// toggle.
				if (JsonHelper.GetJsonStatu(result)) {
					List<String> servicePoiid = new ArrayList<String>();
					List<RoadPoiMDL> loadedAreas = new ArrayList<RoadPoiMDL>();
					JSONArray jsonArray = result.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						// Stations without "servicepoiids" add nothing.
						if (jsonObject2.opt("servicepoiids") != null) {
							servicePoiid.addAll(ObjectHelper.Convert2ListString(
											jsonObject2
													.getString("servicepoiids"),
											"\\,"));
						}

					}
					for (String poiid : servicePoiid) {
						RoadPoiDAL dal = new RoadPoiDAL(FavRoadMapActivity.this);
						RoadPoiMDL roadPoiMDL = dal.Select(ObjectHelper.Convert2Int(poiid));
						loadedAreas.add(roadPoiMDL);
					}
					for (RoadPoiMDL roadPoiMDL : loadedAreas) {
						double lat = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
						double lon = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
						// A service area whose coordinates read as 0 gets no marker and is left
						// out of shownAreas, so the two lists stay the same length.
						if (lat > 0 && lon > 0) {
							LatLng end = new LatLng(lat, lon);
							String disString = "";
							if (mLocation != null) {
								LatLng start = new LatLng(mLocation
										.getLatitude(), mLocation.getLongitude());
								disString += NumberUtil.round(AMapUtils
										.calculateLineDistance(start, end)
										/ (float) 1000, 2);
							}
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(roadPoiMDL.getName()).snippet(
									disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_mapservice));
							shownAreas.add(roadPoiMDL);
							shownOptions.add(markerOption);
						}
					}

				}
			} catch (Exception e) {
				return null;
			}
			return null;
		}
	}

	/**
	 * Message 1 brings back the toll toggle and message 2 the service toggle, each replacing its
	 * spinner.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				btnToll.setVisibility(View.VISIBLE);
				pbToll.setVisibility(View.GONE);
				break;
			case 2:
				btnService.setVisibility(View.VISIBLE);
				pbServer.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * Fetches the road's station list, keeps the toll stations as stations, and then draws them.
	 */
	private class loadStationTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			// The spinner and dialog go away even if the fetch failed.
			closeIOSProgressDialog();
			pbToll.setVisibility(View.GONE);
			btnToll.setVisibility(View.VISIBLE);
			// If the worker thread threw before assigning, stations keeps its last value, which
			// may still be null the first time.
			if (stations != null) {
				addTollToMap();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pbToll.setVisibility(View.VISIBLE);
			btnToll.setVisibility(View.GONE);
			super.onPreExecute();
			// A blocking progress dialog is shown along with the toggle's spinner.
			showIOSProgressDialog("正在绘制路线...");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String roadlineid = params[0];
				String direction = params[1];
				LineWS lineWS = new LineWS();
				JSONObject result = lineWS.getStationByLines(ObjectHelper.Convert2Int(roadlineid),
						direction);

				// stations is a field assigned on the worker thread and read in onPostExecute.
				stations = GetStations(result);
			} catch (Exception e) {
			}

			return null;
		}
	}

	/**
	 * Fetches a route by URL and draws its encoded overview polyline as one red line.
	 */
	private class drawRouteLineTask extends
			AsyncTask<String, Integer, StringBuilder> {

		@Override
		protected void onPostExecute(StringBuilder result) {
			// The reply is searched as plain text: it must contain "<status>OK</status>".
			if (result != null
					&& -1 != result.indexOf("<status>OK</status>")) {
				// Searching for "<points>" starts after "<overview_polyline>", so step-level point
				// lists that come earlier are skipped.
				int pos = result.indexOf("<points>",
						result.indexOf("<overview_polyline>") + 1);
				int pos2 = result.indexOf("</points>", pos);
				// pos + 8 skips the eight characters of "<points>" itself.
				String str = result.substring(pos + 8, pos2).toString();
				List<LatLng> points = MapHelper.decodePoly(str);
				// latLng starts at the first point, so the first point always matches itself on
				// longitude and is dropped. For example [A, B(same lon as A), C] keeps only C.
				LatLng latLng = points.get(0);
				List<LatLng> listlatLngs = new ArrayList<>();
				// Skip points that repeat the previous longitude
				for (LatLng ll : points) {
					if (ll.longitude != latLng.longitude) {
						listlatLngs.add(ll);
					}
					latLng = ll;
				}
				// The red line is created once and then only has its points replaced.
				if (polyline == null) {
					polyline = aMap.addPolyline(new PolylineOptions()
							.addAll(listlatLngs).width(10).geodesic(true)
							.color(Color.RED));
				} else {
					polyline.setPoints(listlatLngs);
				}

				// Centres on the middle decoded point; for example 9 points gives index 4.
				animTo(points.get(points.size() / 2));

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected StringBuilder doInBackground(String... params) {
			StringBuilder builder = null;
			try {
				String url = params[0];
				builder = new StringBuilder();
				LineWS lineWS = new LineWS();
				// Any exception makes the result null, so onPostExecute draws nothing.
				builder.append(lineWS.GetRouteLine(url));
			} catch (Exception e) {
				builder = null;
			}
			return builder;
		}

	}

	/**
	 * The camera whose pictures loadCCTVUrlTask fetches, set from the tapped marker.
	 */
	CCTV tempcctv;

	CCTVDialog.ICCTVDialogInfaterface cctvDialogInfaterface = new CCTVDialog.ICCTVDialogInfaterface() {

		@Override
		public void delFav(String cctvId) {
		}

		@Override
		public void onRightClick(CCTV data, int index) {
			// Re-fetches one camera's picture data in the background.
			new refreshCCTVTask(data, index).execute("");
		}

		@Override
		public void onLeftClick(CCTV data, CompoundButton arg0, boolean isCheck) {
			// Kept so CCTVLikeOrUnLikeTask can flip this toggle back if the request fails.
			tempButton = arg0;
			// Stays empty when no user is logged in, and the empty id is still sent.
			String userid = "";
			if (getCurrApplication().isLogin()) {
				userid = getCurrApplication().getUserLoginer(FavRoadMapActivity.this).getUserid();
			}
			String cctvid = data.getPoiId();
			CCTVLikeOrUnLikeTask task = new CCTVLikeOrUnLikeTask();
			// Arguments in order: user id, camera id, and "like" or "unlike" from the toggle's new
			// state.
			task.execute(userid, cctvid, isCheck ? "like" : "unlike");
		}
	};
	CompoundButton tempButton;

	/**
	 * Opens the camera dialog straight away and fills it with tempcctv once its picture data
	 * arrives.
	 */
	class loadCCTVUrlTask extends
			AsyncTask<String, String, JSONObject> {

		/**
		 * The dialog is created when the task object is built, which happens on the UI thread in
		 * getInfoWindow.
		 */
		ShowCCTVsDialog dialog = DialogHelper.showCCTVsDialog(FavRoadMapActivity.this);
		List<CCTV> cctvs = new ArrayList<CCTV>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
			dialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null reply closes the dialog. A reply with a failed status leaves it open and
			// empty.
			if (result == null) {
				dialog.dismiss();
			} else if (JsonUtil.GetJsonStatu(result)) {
				try {
					// Only the first entry of "data" is used, for the single camera asked for.
					JSONObject object = (JSONObject) result.getJSONArray(
							"data").opt(0);

					tempcctv.setImageurl3(JsonUtil.GetString(object,
							"picturefile3"));
					tempcctv.setImageurl2(JsonUtil.GetString(object,
							"picturefile2"));

					tempcctv.setImageurl(JsonUtil.GetString(object,
							"picturefile"));
					// "0" means not a favourite, and any other value means it is one.
					if (JsonUtil.GetString(object, "isfavorite")
							.equalsIgnoreCase("0")) {
						tempcctv.setIsfav(false);
					} else {
						tempcctv.setIsfav(true);
					}

					tempcctv.setModified(JsonUtil.GetString(object,
							"picturetime"));
					tempcctv.setPoiName(JsonUtil.GetString(object, "name"));
					// The dialog receives a list that holds just this camera.
					cctvs.add(tempcctv);
					dialog.setData(cctvs);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userId = "";
			if (CommonMethod.getCurrApplication(FavRoadMapActivity.this).isLogin()) {
				userId = CommonMethod.GetCurrUserLoginer(FavRoadMapActivity.this).getUserid();
			}
			CctvWS ws = new CctvWS();
			// A non-numeric or empty user id is passed through Convert2Int.
			return ws.GetCCTVPictureURL(tempcctv.getPoiId(),
					ObjectHelper.Convert2Int(userId));

		}

	}


	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {
			curMarker = arg0;
			return false;
		}
	};

	/**
	 * Re-fetches picture data for one camera from the CCTV dialog and updates that CCTV object in
	 * place.
	 */
	class refreshCCTVTask extends AsyncTask<Object, String, Boolean> {
		int pageindex = 0;
		CCTV curCCTV;

		public refreshCCTVTask(CCTV data, int index) {
			curCCTV = data;
			pageindex = index;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			String userId = "";
			if (getCurrApplication().isLogin()) {
				userId=getCurrApplication().getUserLoginer(FavRoadMapActivity.this).getUserid();
			}
			CctvWS ws = new CctvWS();
			// This is the same request as loadCCTVUrlTask's, but the results are written into
			// curCCTV from the worker thread.
			JSONObject reply = ws.GetCCTVPictureURL(curCCTV.getPoiId(),
					ObjectHelper.Convert2Int(userId));
			if (JsonHelper.GetJsonStatu(reply)) {
				try {
					JSONObject object1 = (JSONObject) reply.getJSONArray(
							"data").opt(0);
					curCCTV.setImageurl(object1.getString("picturefile"));
					curCCTV.setImageurl2(object1.getString("picturefile2"));
					curCCTV.setImageurl3(object1.getString("picturefile3"));
					curCCTV.setModified(object1.getString("picturetime"));
					// "0" means not a favourite, and any other value means it is one.
					if (object1.getString("isfavorite").equalsIgnoreCase("0")) {
						curCCTV.setIsfav(false);
					} else {
						curCCTV.setIsfav(true);
					}
					return true;
				} catch (Exception e) {
				}
			}
			// A failed status or any missing field returns false.
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Only failure is reported to the user.
			if (!result)
				showShortToast("刷新失败!");
		}
	}

	@Override
	protected void onResume() {
		
		// loadData runs before super.onResume, so a road picked elsewhere is noticed as soon as
		// the screen comes back.
		loadData();
		
		super.onResume();
	}
	/**
	 * Syncs the screen with GlobalData: the favourite button, a road change, and the first-time
	 * title.
	 */
	private void loadData() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
		// Reloads only when another road is selected whose id differs from the one on screen.
		if(GlobalData.Highway_SelectedRaod!=null&&!roadOldid.equals(GlobalData.Highway_SelectedRaod.getRoadOldId()+""))
		{
			// The old layers are hidden and forgotten before roadOldid is switched to the new
			// road.
			clearData();
			 roadOldid=GlobalData.Highway_SelectedRaod.getRoadOldId()+"";
			 ShortName=GlobalData.Highway_SelectedRaod.getNewCode()+GlobalData.Highway_SelectedRaod.getShortName();
			 setTitle(ShortName);
			 loadData(roadOldid, isFav);
			 btnToll.setChecked(true);
			 // The toll stations for the new road are fetched at once. loadStation does nothing if
			 // there is still no location fix.
			 loadStation();
		}
		 // On the first resume this repeats the title and loadData(roadOldid, isFav) call that
		 // init already made.
		 if (isFirst) {
			 setTitle(ShortName);
		        loadData(roadOldid, isFav);
		       
		        isFirst=false;
		   }
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		if (location != null) {
			closeIOSProgressDialog();
			mLocation = location;
			// Only the first non-null fix starts the toll load. Later fixes only refresh mLocation
			// and the distance origin.
			if (isFirstStation) {
				loadStation();
				isFirstStation=false;
			}
		
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// Draws once per loadStation. Later results are ignored until isShow is reset.
		if (isShow == false) {
			isShow = true;
			if (rCode == 0) {
				// The old blue line is removed whenever rCode is 0, even if the new result has no
				// paths.
				if (line != null) {
					line.remove();
				}
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					driveRouteResult = result;
					List<DrivePath> drivePath = driveRouteResult.getPaths();
					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.color(getResources().getColor(
							R.color.lightblue));
					polylineOptions.width(12);
					for (int i = 0; i < drivePath.size(); i++) {
						for (int j = 0; j < drivePath.get(i).getSteps().size(); j++) {
							List<LatLonPoint> lines = drivePath.get(i)
									.getSteps().get(j).getPolyline();
							for (int n = 0; n < lines.size(); n++) {
								polylineOptions.add(new LatLng(lines.get(n)
										.getLatitude(), lines.get(n)
										.getLongitude()));
							}
						}
					}
					line = aMap.addPolyline(polylineOptions);

				}

			}

		}

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}
	/**
	 * Adds or removes a camera favourite. If the request fails, it flips the dialog toggle back to
	 * its previous state.
	 */
	class CCTVLikeOrUnLikeTask extends AsyncTask<String, String, JSONObject> {
		String modeString = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// A failed status shows the error toast and undoes the toggle the user just changed.
			if (JsonUtil.GetJsonStatu(result)) {

				if (modeString.equalsIgnoreCase("unlike")) {
					showShortToast("取消收藏成功！");
				} else {
					showShortToast("收藏成功！");
				}
			} else {
				showShortToast("操作失败，请稍后重试！");
				tempButton.setChecked(!tempButton.isChecked());

			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			CctvWS ws = new CctvWS();
			// Stored so onPostExecute can pick the right message. AsyncTask makes this write
			// visible on the UI thread.
			modeString = params[2];
			JSONObject object;
			if (params[2].equalsIgnoreCase("unlike")) {
				object = ws.deleteFavouriteCCTV(params[0], params[1]);
			} else {
				object = ws.addFavouriteCCTV(params[0], params[1]);
			}
			return object;
		}

	}
	/**
	 * Service areas that have a marker, in the same order as serverMarkers, set by
	 * loadServiceAreaTask.
	 */
	List<RoadPoiMDL> serviceArea;
	Html.ImageGetter imageGetter=new Html.ImageGetter() {
		
		@Override
		public Drawable getDrawable(String source) {
			// The image source must be a drawable resource id written in decimal; any other string
			// throws NumberFormatException.
			int id=Integer.parseInt(source);
			Drawable drawable=getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
}
