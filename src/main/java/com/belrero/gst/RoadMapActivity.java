/*
 * Shows one highway line on an AMap map, with toggleable layers for toll stations, major events,
 * planned construction, service areas and CCTV cameras. Each layer is built by an AsyncTask: it
 * fetches ids from LineWS or CctvWS, resolves them to coordinates through the local RoadPoiDAL or
 * DevicePoiDAL tables, and adds markers on the UI thread. The first location fix delivered to
 * afterLocation starts the toll load. Its completion adds toll markers and asks RouteSearch for a
 * drive route between the first and last toll, which onDriveRouteSearched draws. Marker taps open
 * dialogs instead of info bubbles, using the marker's index in a marker list to find the matching
 * model in a parallel list. Toggles load a layer once and afterwards only show or hide its
 * markers.
 */
package com.belrero.gst;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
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
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.belrero.dialog.CCTVDialog.ICCTVDialogInfaterface;
import com.belrero.entity.CCTV;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.common.EventTypeEnum;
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
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.CctvWS;
import com.belrero.gst.webservice.LineWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the menu button's click listener and as the RouteSearch listener for the toll-to-toll
 * route started in drawLine; the route to a single toll uses its own anonymous listener in
 * showTollDetail, so that route does not go through onDriveRouteSearched and its isShow guard.
 */
public class RoadMapActivity extends BaseMapActivity implements
		OnClickListener, OnRouteSearchListener {
	public static List<StationMDL> roadLineStation;
	MapView mapView;
	AMap aMap;
	Button btnMenu, btnLocation, btnQiZhong, btnzdown, btnzup;
	PopupWindow popMenu;
	ToggleButton btnService, btnToll, btnEvent, btnConstruction, btnCCTV,
			btnWeather, btnCarFriend;
	/**
	 * Green route from the user's position to the toll chosen in the toll dialog; it is removed
	 * before each new one is drawn, and also when the toll layer is switched off.
	 */
	Polyline driveline;
	/**
	 * Light-blue route between the first and last toll markers, drawn by onDriveRouteSearched; the
	 * toll toggle hides and shows it rather than removing it.
	 */
	Polyline line;
	List<Marker> tollMarkers;
	/**
	 * Kept index-aligned with tollMarkers: addTollToMap clears both and appends to both in the
	 * same step, so tollStations.get(tollMarkers.indexOf(m)) is the station behind marker m.
	 */
	List<RoadPoiMDL> tollStations = new ArrayList<RoadPoiMDL>();
	
	List<Marker> cctvMarkers;
	List<Marker> conMarkers;
	List<Marker> eventMarkers;
	List<Marker> serverMarkers;
	ProgressBar pbToll, pbEvent, pbCon, pbWeather, pbCCTV, pbCarFriend,
			pbServer;
	int index = 0;
	/**
	 * Passed as the direction argument to the station, service-area and CCTV loaders; nothing in
	 * this class changes it.
	 */
	String direction = "1";
	List<RoadOldMDL> roads;
	boolean isFirst = true;
	/**
	 * Starting zoom; afterwards it holds the last zoom set by animTo or the zoom buttons.
	 */
	private float initMapZoom = 12.0f;
	String teamid, roadOldid, ShortName, poiid;
	String StartEnd;
	Map<String, String> map;
	RouteSearch routeSearch;
	/**
	 * Handles to the last started loaders, kept so onDestroy can cancel them; each load call
	 * overwrites its handle.
	 */
	drawRouteLineTask drawlineTask = null;
	loadStationTask loadStationtask = null;
	loadEventTask loadEventtask = null;
	loadEventTask loadConstructTask = null;
	loadServiceAreaTask loadServiceAreatask = null;
	loadCCTVTask loadCCTVtask = null;
	List<GeoPoint> points;
	GeoPoint[] points2;
	Polyline polyline;
	List<RoadPoiMDL> stations;
	List<EventMDL> construction;
	List<EventMDL> roadLineEvent;
	List<RoadPoiMDL> roadLineServiceArea;
	Navi mapNavi;
	AMapLocation mLocation;
	View infoWindowView;
	View eventdetail;
	View servicedetail;
	TextView roadname;
	AlertDialog dialog;
	CctvMDL cctv;
	List<DevicePoiMDL> cctvDevicePois;
	List<DevicePoiMDL> cctvList;
	CompoundButton tempButton;
	CCTV tempcctv;

	/**
	 * naviStation is set by showTollDetail and read by naviClick, so navigation always targets the
	 * toll whose dialog was opened last.
	 */
	RoadPoiMDL startStation, endStation, naviStation;
	DrivingRouteOverlay drivingRouteOverlay;

	/**
	 * CCTV models in the same order as cctvMarkers, filled together in loadCCTVTask.onPostExecute
	 * and read by index in getInfoWindow.
	 */
	List<CCTV> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up the map view and the buttons;
		// mapView.onCreate then receives the saved state once the view is found.
		setBaseHighwayContentView(R.layout.activity_amapcommon);

		init();
		mapView.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Only tasks whose status is RUNNING are cancelled, with interruption; pending or finished
		// tasks are left alone, and the CCTV picture, refresh and favourite tasks are not tracked
		// here at all.
		super.onDestroy();
		if (drawlineTask != null
				&& drawlineTask.getStatus() == Status.RUNNING) {
			drawlineTask.cancel(true);
		}
		if (loadStationtask != null
				&& loadStationtask.getStatus() == Status.RUNNING) {
			loadStationtask.cancel(true);
		}
		if (loadEventtask != null
				&& loadEventtask.getStatus() == Status.RUNNING) {
			loadEventtask.cancel(true);
		}
		if (loadConstructTask != null
				&& loadConstructTask.getStatus() == Status.RUNNING) {
			loadConstructTask.cancel(true);
		}
		if (loadServiceAreatask != null
				&& loadServiceAreatask.getStatus() == Status.RUNNING) {
			loadServiceAreatask.cancel(true);
		}
		if (loadCCTVtask != null
				&& loadCCTVtask.getStatus() == Status.RUNNING) {
			loadCCTVtask.cancel(true);
		}
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The intent must carry extras. roadoldid selects the line that every loader queries, and
		// whether poiid is present decides the mode below.
		roadOldid = bundle.getString("roadoldid");
		ShortName = bundle.getString("ShortName");
		poiid = bundle.getString("poiid");

		mapView = (MapView) findViewById(R.id.mapView);
		aMap = mapView.getMap();

		btnMenu = (Button) findViewById(R.id.btnMenu);
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnQiZhong = (Button) findViewById(R.id.btnQiZhong);
		btnzdown = (Button) findViewById(R.id.btnzdown);
		btnzup = (Button) findViewById(R.id.btnzup);

		// The base class prepares the map view first; the zoom change to initMapZoom is applied
		// after that setup.
		initBaseMapView(mapView, true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));

		tollMarkers = new ArrayList<Marker>();
		conMarkers = new ArrayList<Marker>();
		eventMarkers = new ArrayList<Marker>();
		serverMarkers = new ArrayList<Marker>();
		cctvMarkers = new ArrayList<Marker>();

		// Marker taps are recorded in curMarker and the info window adapter turns each tap into a
		// dialog; a tap on empty map hides the current marker's info window.
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		aMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				if (curMarker != null) {
					curMarker.hideInfoWindow();
				}
			}
		});
		initPopWindow();
		btnMenu.setOnClickListener(this);
		// With no poiid the map shows the road by its short name, with the layer menu available.
		// With a poiid the title is fixed, a locating dialog stays up until afterLocation closes
		// it, and the menu button is hidden, leaving only the toll layer that afterLocation loads.
		if (poiid == null) {
			setTitle(ShortName);
			btnLocation.setVisibility(View.GONE);
			btnQiZhong.setVisibility(View.GONE);
		} else {
			setTitle("高速地图");
			showIOSProgressDialog("正在定位...");
			btnLocation.setVisibility(View.GONE);
			btnQiZhong.setVisibility(View.GONE);
			btnMenu.setVisibility(View.GONE);
		}

		mapNavi = new Navi(this);
		btnzdown.setOnClickListener(clickListener);
		btnzup.setOnClickListener(clickListener);
	}

	/**
	 * The zoom buttons recentre on the user's last location, not on the current map centre, and
	 * change the live camera zoom by half a step: 12.0 becomes 12.5 when zooming in. Before any
	 * location has arrived they do nothing.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnzup) {
				if (mLocation != null) {
					LatLng point = new LatLng(mLocation.getLatitude(),
							mLocation.getLongitude());
					initMapZoom = aMap.getCameraPosition().zoom;
					initMapZoom += 0.5;
					animTo(point, initMapZoom, 0);
				}
			} else if (v.getId() == R.id.btnzdown) {
				if (mLocation != null) {
					LatLng point = new LatLng(mLocation.getLatitude(),
							mLocation.getLongitude());
					initMapZoom = aMap.getCameraPosition().zoom;
					initMapZoom -= 0.5;
					animTo(point, initMapZoom, 0);
				}
			}
		}
	};

	private OnClickListener naviClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Navigation starts only when a toll has been chosen, the toll has both coordinates
			// and a location fix exists; otherwise the tap is ignored.
			if (naviStation != null
					&& !ObjectHelper.isEmpty(naviStation.getCoor_x())
					&& !ObjectHelper.isEmpty(naviStation.getCoor_y())
					&& mLocation != null) {
				mapNavi.launchNavigator(true, mLocation, naviStation);
			}
		}
	};
	/**
	 * Replaces AMap info bubbles with dialogs. For a known marker it returns a GONE TextView, so
	 * no bubble content shows, and it opens the matching dialog as a side effect; a marker in none
	 * of the lists gets whatever view the previous call left, or null.
	 */
	InfoWindowAdapter infoWindowAdapter = new InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker marker) {

			// Each branch relies on its marker list and model list sharing indexes: tollStations,
			// roadLineEvent, construction, serviceArea and dataList are filled in the same order
			// as their markers.
			if (tollMarkers.contains(marker)) {
				infoWindowView = new TextView(RoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				RoadPoiMDL poi = tollStations.get(tollMarkers.indexOf(marker));
				showTollDetail(poi, marker.getSnippet());
			} else if (eventMarkers.contains(marker)) {
				infoWindowView = new TextView(RoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.ShowEventDialog(
						RoadMapActivity.this,
						roadLineEvent.get(eventMarkers.indexOf(marker)),
						marker.getSnippet());
			} else if (conMarkers.contains(marker)) {
				infoWindowView = new TextView(RoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.ShowEventDialog(RoadMapActivity.this,
						construction.get(conMarkers.indexOf(marker)),
						marker.getSnippet());
			} else if (serverMarkers.contains(marker)) {
				infoWindowView = new TextView(RoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.showServerDialog(RoadMapActivity.this,
						serviceArea.get(serverMarkers.indexOf(marker)),
						marker.getSnippet());
			} else if (cctvMarkers.contains(marker)) {
				infoWindowView = new TextView(RoadMapActivity.this);
				infoWindowView.setVisibility(View.GONE);
				tempcctv = dataList.get(cctvMarkers.indexOf(marker));
				// CCTV details are fetched on demand; the dialog opens as soon as the task starts
				// and gets its data when the request finishes.
				new loadCCTVUrlTask().execute(tempcctv.getPoiId());
			}
			return infoWindowView;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};
	Marker curMarker;
	/**
	 * Only records the tapped marker for the map-click handler; returning false leaves the map's
	 * default marker handling in place.
	 */
	OnMarkerClickListener markerClickListener = new OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker arg0) {
			curMarker = arg0;
			return false;
		}
	};

	/**
	 * The source string is parsed as a drawable resource id, so a non-numeric source throws
	 * NumberFormatException; bounds are set to the intrinsic size so the image is drawn at its
	 * natural size.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(id);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * A zoom of 0 means keep the current camera zoom; any other value replaces initMapZoom. Tilt
	 * is always 0.
	 */
	private void animTo(LatLng ll, float zoom, float direction) {
		if (zoom == 0) {
			initMapZoom = aMap.getCameraPosition().zoom;
		} else {
			initMapZoom = zoom;
		}
		// A bearing at or beyond a full turn either way resets to 0. A negative bearing inside the
		// range is shifted into 0–360: -90 becomes 270.
		if (direction >= 360 || direction <= -360) {
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(ll, initMapZoom, 0,
							0)), null);
		} else {
			if (direction < 0) {
				direction += 360;
			}
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(ll, initMapZoom, 0,
							direction)), null);
		}
	}

	private void loadStation() {
		// Checking the toggle keeps the menu state in step with a load started from afterLocation
		// rather than from the menu.
		btnToll.setChecked(true);
		loadStationtask = new loadStationTask();
		loadStationtask.execute(roadOldid, direction);
	}

	/**
	 * Rebuilds the toll layer from stations, keeping only entries whose point type matches the
	 * toll code and whose coordinates are both positive.
	 */
	private void addTollToMap() {
		tollMarkers.clear();
		tollStations.clear();
		for (RoadPoiMDL roadPoiMDL : stations) {
			if (roadPoiMDL.getPointType().equalsIgnoreCase(
					PoiTypeEnum.收费站.getCode())) {
				double lat = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
				double lon = ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
				if (lat > 0 && lon > 0) {
					LatLng end = new LatLng(lat, lon);
					String disString = "";

					if (mLocation != null) {
						LatLng start = new LatLng(mLocation.getLatitude(),
								mLocation.getLongitude());
						// Snippet is the straight-line distance from the user in kilometres,
						// rounded to two places by NumberUtil: 12345 m gives 12.345 before
						// rounding. Without a location fix the snippet stays empty.
						disString += NumberUtil.round(
								AMapUtils.calculateLineDistance(start, end)
										/ (float) 1000, 2);
					}
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(end);
					markerOption.title(roadPoiMDL.getName()).snippet(disString);
					markerOption.perspective(true);
					markerOption.draggable(true);
					markerOption
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_mapstation));
					tollMarkers.add(aMap.addMarker(markerOption));
					tollStations.add(roadPoiMDL);
				}
			}
		}
		// With at least two tolls, the camera fits the box spanned by the first and last toll with
		// 10 px padding. Tolls between them are not included, so this frames the line only as far
		// as its ends bound it.
		if (tollMarkers != null && tollMarkers.size() >= 2) {
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(tollMarkers.get(0).getPosition())
					.include(
							tollMarkers.get(tollMarkers.size() - 1)
									.getPosition()).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}

	/**
	 * Construction and major events share loadEventTask; the event-type code decides which marker
	 * list and model list the results go to, and "0" is the page index.
	 */
	private void loadConstruction() {
		pbCon.setVisibility(View.VISIBLE);
		btnConstruction.setVisibility(View.GONE);
		loadConstructTask = new loadEventTask();
		loadConstructTask.execute(roadOldid,
				EventTypeEnum.计划施工.getCode(), "0");
	}

	private void loadEvent() {
		pbEvent.setVisibility(View.VISIBLE);
		btnEvent.setVisibility(View.GONE);
		loadEventtask = new loadEventTask();
		loadEventtask.execute(roadOldid,
				EventTypeEnum.重大事件.getCode(), "0");
	}

	private void loadServer() {
		loadServiceAreatask = new loadServiceAreaTask();
		loadServiceAreatask.execute(roadOldid, direction);
	}

	private void loadCCTV() {
		loadCCTVtask = new loadCCTVTask();
		loadCCTVtask.execute(roadOldid, direction);
	}

	/**
	 * Needs at least two toll markers and does nothing otherwise. The result arrives
	 * asynchronously in onDriveRouteSearched.
	 */
	private void drawLine() {

		if (tollMarkers != null && tollMarkers.size() >= 2) {
			routeSearch = new RouteSearch(this);
			routeSearch.setRouteSearchListener(this);
			LatLng start = tollMarkers.get(0).getPosition();
			LatLng end = tollMarkers.get(tollMarkers.size() - 1).getPosition();
			LatLonPoint startpoi = new LatLonPoint(start.latitude,
					start.longitude);
			LatLonPoint endpoi = new LatLonPoint(end.latitude, end.longitude);
			FromAndTo ft = new FromAndTo(startpoi, endpoi);
			// Drive mode 0, with no pass-through points, no avoid areas and an empty avoid-road
			// string.
			DriveRouteQuery query = new DriveRouteQuery(ft, 0, null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
		}
	}

	private void drawMyLine(String url) {
		drawlineTask = new drawRouteLineTask();
		drawlineTask.execute(url);
	}

	/**
	 * Width is the screen width minus a large margin, and height is a fixed dimension. The weather
	 * controls are hidden, and only the five layer toggles get changeListener.
	 */
	private void initPopWindow() {
		View v = LayoutInflater.from(this).inflate(R.layout.pop_mapmenu, null);
		popMenu = new PopupWindow(v,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popMenu.setWidth(DensityHelper.getScreenWidth(this)
				- getResources().getDimensionPixelSize(R.dimen.space_size_large));
		popMenu.setHeight(getResources().getDimensionPixelSize(
				R.dimen.space_navi_popmenu_height));
		if (popMenu != null) {
			btnService = (ToggleButton) v.findViewById(R.id.btnMapService);
			btnToll = (ToggleButton) v.findViewById(R.id.btnToll);
			btnEvent = (ToggleButton) v.findViewById(R.id.btnEvent);
			btnConstruction = (ToggleButton) v
					.findViewById(R.id.btnConstruction);
			btnCCTV = (ToggleButton) v.findViewById(R.id.btnCCTV);
			btnWeather = (ToggleButton) v.findViewById(R.id.btnWeather);
			pbWeather = (ProgressBar) v.findViewById(R.id.pbWeather);
			pbEvent = (ProgressBar) v.findViewById(R.id.pbEvent);
			pbCon = (ProgressBar) v.findViewById(R.id.pbConstruction);
			pbToll = (ProgressBar) v.findViewById(R.id.pbToll);
			pbServer = (ProgressBar) v.findViewById(R.id.pbServer);
			pbCCTV = (ProgressBar) v.findViewById(R.id.pbCCTV);
			btnWeather.setVisibility(View.INVISIBLE);
			pbWeather.setVisibility(View.INVISIBLE);

			btnService.setOnCheckedChangeListener(changeListener);
			btnCCTV.setOnCheckedChangeListener(changeListener);
			btnToll.setOnCheckedChangeListener(changeListener);
			btnConstruction.setOnCheckedChangeListener(changeListener);
			btnEvent.setOnCheckedChangeListener(changeListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLocation:
			setLocation();
			break;
		case R.id.btnMenu:
			// The menu button toggles the popup: a second tap while it is showing closes it.
			if (popMenu.isShowing()) {
				popMenu.dismiss();
			} else {
				openPopMenu();
			}
			break;
		}
	}

	private void openPopMenu() {
		popMenu.setAnimationStyle(R.style.popup_animation);
		popMenu.update();
		int[] location = new int[2];
		btnMenu.getLocationOnScreen(location);
		// The popup drops down directly under the menu button with no offset.
		popMenu.showAsDropDown(btnMenu, 0, 0);
	}

	private void closePopMenu() {
		if (popMenu.isShowing()) {
			popMenu.dismiss();
		}
	}

	public void setLocation() {

	}

	/**
	 * Callbacks from the CCTV dialog: the right button re-fetches pictures for one camera, and the
	 * left toggle adds or removes it as a favourite.
	 */
	ICCTVDialogInfaterface cctvDialogInfaterface = new ICCTVDialogInfaterface() {

		@Override
		public void onRightClick(CCTV data, int index) {
			new refreshCCTVTask(data, index).execute("");
		}

		@Override
		public void onLeftClick(CCTV data, CompoundButton button, boolean isCheck) {
			UserMDL userMDL = getCurrApplication().getUserLoginer(
					RoadMapActivity.this);
			// The toggle is remembered so that CCTVLikeOrUnLikeTask can undo it if the server call
			// fails.
			tempButton = button;
			if (userMDL == null) {
				showShortToast("请先登录");
				// Without a logged-in user the toggle is put back to its state before the tap, so
				// the UI never shows a favourite change that was not sent.
				button.setChecked(isCheck ? false : true);
			} else {
				String userid = userMDL.getUserid();
				String cctvid = data.getPoiId();
				CCTVLikeOrUnLikeTask task = new CCTVLikeOrUnLikeTask();
				task.execute(userid, cctvid, isCheck ? "like" : "unlike");
			}
		}

		@Override
		public void delFav(String deviceid) {
		}
	};

	/**
	 * Parameters are user id, camera id and mode; a mode of "unlike" (case-insensitive) removes
	 * the favourite, and any other mode adds it.
	 */
	class CCTVLikeOrUnLikeTask extends
			AsyncTask<String, String, JSONObject> {
		String modeString = "";

		@Override
		protected JSONObject doInBackground(String... params) {
			CctvWS cctvWS = new CctvWS();
			JSONObject jsonObject = null;
			// The mode is kept in a field because onPostExecute needs it to choose the success
			// message.
			modeString = params[2];
			if (params[2].equalsIgnoreCase("unlike")) {
				jsonObject = cctvWS.deleteFavouriteCCTV(params[0], params[1]);
			} else {
				jsonObject = cctvWS.addFavouriteCCTV(params[0], params[1]);
			}
			return jsonObject;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (JsonUtil.GetJsonStatu(result)) {
				if(modeString.equalsIgnoreCase("unlike")){
					showShortToast("取消收藏成功！");
				}else {
					showShortToast("收藏成功！");
				}
			} else {
				showShortToast("操作失败，请稍后重试！");
				// On failure the toggle is flipped back, which reverses the user's tap recorded in
				// tempButton.
				tempButton.setChecked(tempButton.isChecked() ? false : true);
			}

			super.onPostExecute(result);
		}
	};
	/**
	 * For each layer the first check, while its marker list is empty, starts a load; later checks
	 * and unchecks only change marker visibility. Checking also closes the menu, but unchecking
	 * leaves it open.
	 */
	OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.btnToll:
				if (isChecked) {
					if (tollMarkers.size() <= 0) {
						loadStation();
					} else {
						// The toll-to-toll line is hidden or shown with its markers rather than
						// rebuilt.
						if (line != null) {
							line.setVisible(true);
						}
						for (Marker marker : tollMarkers) {
							marker.setVisible(true);
						}
					}
					closePopMenu();
				} else {
					if (line != null) {
						line.setVisible(false);
					}
					// The route to a chosen toll is removed rather than hidden, so re-checking the
					// toll layer does not bring it back.
					if (driveline != null) {
						driveline.remove();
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
			}
		}
	};

	@Override
	protected void afterLocation(AMapLocation location) {
		closeIOSProgressDialog();
		// The location is stored before any loading so that distances to markers can be computed;
		// the toll layer is loaded only on the first fix.
		mLocation = location;
		if (isFirstStation) {
			loadStation();
			isFirstStation = false;
		}
		super.afterLocation(location);
	}

	boolean isFirstStation = true;

	/**
	 * Shows a toll dialog whose button draws a drive route from the user's current location to
	 * that toll and whose navigation button uses naviClick. Without a location fix the route
	 * button does nothing.
	 */
	private void showTollDetail(RoadPoiMDL poi, String distance) {
		naviStation = poi;
		DialogHelper.showTollDialog(this, poi, distance, true,
				new ITollOverlayBtnClick() {
					@Override
					public void onBtnClick(LatLng point) {
						if (mLocation == null) {
							return;
						}
						RouteSearch search = new RouteSearch(RoadMapActivity.this);
						search
								.setRouteSearchListener(new OnRouteSearchListener() {
									@Override
									public void onWalkRouteSearched(
											WalkRouteResult walkRouteResult,
											int rCode) {
									}

									@Override
									public void onDriveRouteSearched(
											DriveRouteResult result, int rCode) {
										// Only rCode 0 with at least one path is drawn. The
										// previous green route is removed first, so at most one is
										// on the map.
										if (rCode == 0) {
											if (result != null
													&& result.getPaths() != null
													&& result.getPaths().size() > 0) {
												if (driveline != null) {
													driveline.remove();
												}
												DriveRouteResult driveRouteResult = result;
												List<DrivePath> drivePath = driveRouteResult
														.getPaths();
												PolylineOptions polylineOptions = new PolylineOptions();
												polylineOptions
														.color(getResources()
																.getColor(
																		R.color.lightgreen));
												polylineOptions.width(12);
												// The steps of every returned path are flattened, in
												// order, into one polyline of all their points.
												for (int i = 0; i < drivePath
														.size(); i++) {
													for (int j = 0; j < drivePath
															.get(i).getSteps()
															.size(); j++) {
														List<LatLonPoint> lines = drivePath
																.get(i)
																.getSteps()
																.get(j)
																.getPolyline();
														for (int n = 0; n < lines
																.size(); n++) {
															polylineOptions
																	.add(new LatLng(
																			lines.get(
																					n)
																					.getLatitude(),
																			lines.get(
																					n)
																					.getLongitude()));
														}
													}
												}
												driveline = aMap
														.addPolyline(polylineOptions);
											}
										}
									}

									@Override
									public void onBusRouteSearched(
											BusRouteResult result, int rCode) {

									}
								});
						LatLonPoint startPoint = new LatLonPoint(
								mLocation.getLatitude(),
								mLocation.getLongitude());
						LatLonPoint endPoint = new LatLonPoint(point.latitude,
								point.longitude);
						FromAndTo fromAndTo = new FromAndTo(startPoint,
								endPoint);
						DriveRouteQuery query = new DriveRouteQuery(fromAndTo,
								0, null, null, "");
						search.calculateDriveRouteAsyn(query);
						// The camera is fitted to the user's location and the toll right away,
						// without waiting for the route result.
						LatLngBounds bounds = new LatLngBounds.Builder()
								.include(
										new LatLng(mLocation.getLatitude(),
												mLocation.getLongitude()))
								.include(
										new LatLng(point.latitude,
												point.longitude)).build();
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
								bounds, 10));
					}
				}, naviClick);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

	}

	/**
	 * Shows the toll progress spinner and a drawing dialog while the station list is fetched, then
	 * adds toll markers and asks for the toll-to-toll route.
	 */
	private class loadStationTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			pbToll.setVisibility(View.VISIBLE);
			btnToll.setVisibility(View.GONE);
			super.onPreExecute();
			showIOSProgressDialog("正在绘制路线...");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String roadlineid = params[0];
				String direction = params[1];
				LineWS lineWS = new LineWS();
				JSONObject result = lineWS.getStationByLines(
						ObjectHelper.Convert2Int(roadlineid), direction);
				// The result goes into the stations field rather than the return value;
				// onPostExecute reads that field, and an exception leaves its previous value in
				// place.
				stations = GetStations(result);
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			pbToll.setVisibility(View.GONE);
			btnToll.setVisibility(View.VISIBLE);
			// Markers are added only while none exist, so a second completion does not duplicate
			// them; drawLine still runs and returns early when fewer than two tolls exist.
			if (stations != null
					&& (tollMarkers == null || tollMarkers.size() == 0)) {
				addTollToMap();
			}
			drawLine();
			super.onPostExecute(result);
		}

	}

	/**
	 * Each entry's poiid is looked up in the local RoadPoiDAL table, and only points with both
	 * coordinates positive are kept. An exception on one entry drops only that entry; a failure
	 * reading the data array gives an empty list, so callers never get null.
	 */
	private List<RoadPoiMDL> GetStations(JSONObject jsonObject) {
		List<RoadPoiMDL> datas = new ArrayList<RoadPoiMDL>();
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			datas = new ArrayList<RoadPoiMDL>();
			RoadPoiMDL data;
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					RoadPoiDAL dal = new RoadPoiDAL(this);
					data = dal.Select(jsonObject2.getInt("poiid"));
					double lat = ObjectHelper.Convert2Double(data.getCoor_y());
					double lon = ObjectHelper.Convert2Double(data.getCoor_x());
					if (lat > 0 && lon > 0) {
						datas.add(data);
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			datas = new ArrayList<RoadPoiMDL>();
		}
		return datas;
	}

	private class loadEventTask extends
			AsyncTask<String, Integer, List<EventMDL>> {

		/**
		 * Filled in doInBackground and read in onPostExecute, which uses eventtype to tell a
		 * major-event load from a construction load.
		 */
		String roadlineid, eventtype, pageindex;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			try {
				roadlineid = params[0];
				eventtype = params[1];
				pageindex = params[2];
				LineWS lineWS = new LineWS();
				JSONObject result = lineWS.GetTrafficEventsByByLines(
						roadlineid, eventtype, pageindex);
				if (JsonHelper.GetJsonStatu(result)) {
					Type listType = new TypeToken<List<EventMDL>>() {
					}.getType();
					// The list is parsed only when JsonHelper reports a good status; a bad status
					// or any exception returns null, which produces an empty layer.
					return (List<EventMDL>) JsonTransfer.fromJson(result,
							listType);
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			// Only events with positive coordinates go into shown, in the same order their markers
			// are added, so the marker at index i matches shown.get(i).
			List<EventMDL> shown = new ArrayList<EventMDL>();
			if (result != null) {
				String disString;
				for (EventMDL eventMDL : result) {
					double lat = ObjectHelper.Convert2Double(eventMDL.getCoor_y());
					double lon = ObjectHelper.Convert2Double(eventMDL.getCoor_x());
					if (lat > 0 && lon > 0) {
						shown.add(eventMDL);
						disString = "";
						LatLng end = new LatLng(lat, lon);
						if (mLocation != null) {
							LatLng start = new LatLng(
									mLocation.getLatitude(),
									mLocation.getLongitude());
							disString += NumberUtil.round(
									AMapUtils.calculateLineDistance(start,
											end)
											/ (float) 1000, 2);
						}
						if (EventTypeEnum.重大事件.getCode()
								.equals(eventtype)) {
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(
									eventMDL.getEventCauseName()).snippet(
									disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_mapevent));
							eventMarkers
									.add(aMap.addMarker(markerOption));

						} else {
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(
									eventMDL.getEventCauseName()).snippet(
									disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_mapcon));
							conMarkers.add(aMap.addMarker(markerOption));
						}
					}
				}
			}
			// The filtered list replaces the model list for this type, and that type's spinner is
			// swapped back for its toggle.
			if (EventTypeEnum.重大事件.getCode().equals(eventtype)) {
				roadLineEvent = shown;
				pbEvent.setVisibility(View.GONE);
				btnEvent.setVisibility(View.VISIBLE);
			} else {
				construction = shown;
				pbCon.setVisibility(View.GONE);
				btnConstruction.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Collects service-area ids from the line's stations, resolves them locally and builds marker
	 * options in the background. The markers themselves are added in onPostExecute, on the UI
	 * thread.
	 */
	private class loadServiceAreaTask extends
			AsyncTask<String, Integer, JSONObject> {
		List<RoadPoiMDL> shownAreas = new ArrayList<RoadPoiMDL>();
		List<MarkerOptions> shownOptions = new ArrayList<MarkerOptions>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbServer.setVisibility(View.VISIBLE);
			btnService.setVisibility(View.GONE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				int roadlineid = ObjectHelper.Convert2Int(params[0]);
				String direction = params[1];
				LineWS lineWS = new LineWS();
				JSONObject result = lineWS.getStationByLines(roadlineid,
						direction);
				if (JsonHelper.GetJsonStatu(result)) {
					List<String> servicePoiid = new ArrayList<String>();
					// serviceArea briefly holds every resolved area, including ones without
					// coordinates; onPostExecute swaps in only the areas that got markers, keeping
					// indexes aligned with serverMarkers.
					serviceArea = new ArrayList<RoadPoiMDL>();
					JSONArray jsonArray = result.getJSONArray("data");
					JSONObject jsonObject;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonObject = (JSONObject) jsonArray.opt(i);
						if (jsonObject.opt("servicepoiids") != null) {
							// servicepoiids is a comma-separated string, split on the regex "\\,";
							// stations without the key add nothing.
							servicePoiid.addAll(ObjectHelper.Convert2ListString(
									jsonObject.getString("servicepoiids"),
									"\\,"));
						}
					}
					RoadPoiDAL dal;
					for (String poiid : servicePoiid) {
						dal = new RoadPoiDAL(RoadMapActivity.this);
						RoadPoiMDL roadPoiMDL = dal.Select(ObjectHelper
								.Convert2Int(poiid));
						serviceArea.add(roadPoiMDL);
					}
					for (RoadPoiMDL roadPoiMDL : serviceArea) {
						double lat = ObjectHelper.Convert2Double(roadPoiMDL
								.getCoor_y());
						double lon = ObjectHelper.Convert2Double(roadPoiMDL
								.getCoor_x());
						if (lat > 0 && lon > 0) {
							LatLng end = new LatLng(lat, lon);
							String disString = "";
							if (mLocation != null) {
								LatLng start = new LatLng(
										mLocation.getLatitude(),
										mLocation.getLongitude());
								disString += NumberUtil.round(AMapUtils
										.calculateLineDistance(start, end)
										/ (float) 1000, 2);
							}
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(roadPoiMDL.getName())
									.snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.ic_mapservice));
							shownAreas.add(roadPoiMDL);
							shownOptions.add(markerOption);
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbServer.setVisibility(View.GONE);
			btnService.setVisibility(View.VISIBLE);
			// Assigned even when the fetch failed, so a failed load leaves an empty list and no
			// markers.
			serviceArea = shownAreas;
			for (int i = 0; i < shownOptions.size(); i++) {
				serverMarkers.add(aMap.addMarker(shownOptions.get(i)));
			}
		}
	}

	/**
	 * Fetches a route document as text, extracts the encoded overview polyline and draws or
	 * updates a red geodesic line.
	 */
	private class drawRouteLineTask extends
			AsyncTask<String, Integer, StringBuilder> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected StringBuilder doInBackground(String... params) {
			try {
				String url = params[0];
				StringBuilder strb = new StringBuilder();
				LineWS lineWS = new LineWS();
				String desc = lineWS.GetRouteLine(url);
				strb.append(desc);
				return strb;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(StringBuilder result) {
			if (result != null) {
				// Parsing proceeds only if the text contains an OK status element; any other
				// response is ignored.
				if (-1 != result.indexOf("<status>OK</status>")) {
					int pos = result.indexOf("<points>", result
							.indexOf("<overview_polyline>") + 1);
					int pos2 = result.indexOf("</points>", pos);
					// pos points at "<points>", which is 8 characters long, so pos + 8 is the
					// first character of the encoded string, and pos2 is where the closing tag
					// starts.
					String str = result.substring(pos + 8, pos2).toString();
					// 对获取的字符串进行解析
					List<LatLng> points = MapHelper.decodePoly(str);
					LatLng latLng = points.get(0);
					List<LatLng> listlatLngs = new ArrayList<LatLng>();
					// A point is kept only if its longitude differs from the previous point's. The
					// first point is compared with itself and so is always dropped: for A(lon 1),
					// B(lon 1), C(lon 2), only C is kept.
					for (LatLng ll : points) {
						if (ll.longitude != latLng.longitude) {
							listlatLngs.add(ll);
						}
						latLng = ll;
					}

					// One red polyline is created on first use and then reused, with its points
					// replaced each time.
					if (polyline == null) {
						polyline = aMap.addPolyline(new PolylineOptions()
								.addAll(listlatLngs).width(10).geodesic(true)
								.color(Color.RED));
					} else {
						polyline.setPoints(listlatLngs);
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	List<RoadPoiMDL> serviceArea;

	/**
	 * Resolves the line's camera ids through the local DevicePoiDAL table and also fetches the
	 * camera list from GetBreakCCTV. The background step fills cctvList; onPostExecute turns each
	 * entry into a CCTV model and a marker.
	 */
	private class loadCCTVTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			int roadlineid = ObjectHelper.Convert2Int(params[0]);
			String direction = params[1];
			LineWS lineWS = new LineWS();
			JSONObject result = lineWS.getStationByLines(roadlineid, direction);
			CctvWS cctvWS = new CctvWS();
			// The second request's data array is later searched by isBreakCCTV to pick each
			// camera's icon.
			JSONObject result2 = cctvWS.GetBreakCCTV();
			List<String> cctvPoiid = new ArrayList<String>();
			cctvList = new ArrayList<DevicePoiMDL>();
			try {
				JSONArray jsonArray = result.getJSONArray("data");
				JSONObject jsonObject;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = (JSONObject) jsonArray.opt(i);
					if (jsonObject.opt("cctvids") != null) {
						cctvPoiid.addAll(ObjectHelper.Convert2ListString(
								jsonObject.getString("cctvids"), "\\,"));
					}
				}
				DevicePoiDAL cctvDal;
				DevicePoiMDL poiMDL;
				for (String cctv : cctvPoiid) {
					cctvDal = new DevicePoiDAL(RoadMapActivity.this);
					poiMDL = cctvDal
							.Select(ObjectHelper.Convert2Int(cctv));
					cctvList.add(poiMDL);
				}
				// result2 is returned only when the station data was parsed; any exception returns
				// null, and no markers are added.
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
			if (result != null && JsonUtil.GetJsonStatu(result)) {
				JSONArray array;
				try {
					array = result.getJSONArray("data");
					dataList = new ArrayList<CCTV>();
					// dataList and cctvMarkers grow together, so the index of a tapped marker
					// finds its CCTV model.
					for (int i = 0; i < cctvList.size(); i++) {
						DevicePoiMDL poiMDL = cctvList.get(i);
						CCTV cctv = new CCTV();
						cctv
								.setIsbeak(isBreakCCTV(
										poiMDL.getDeviceId() + "", array));
						cctv.setPoiId(poiMDL.getDeviceId() + "");
						cctv.setLat(ObjectHelper.Convert2Double(poiMDL
								.getCoor_y()));
						cctv.setLon(ObjectHelper.Convert2Double(poiMDL
								.getCoor_x()));
						cctv.setPoiName(poiMDL.getName());
						cctv.setRoadId(poiMDL.getRoadOldId() + "");
						dataList.add(cctv);

						GeoPoint point = ObjectHelper.Convert2GeoPoint(poiMDL.getCoor_y(),
								poiMDL.getCoor_x());
						// Coordinates come back as E6 integers and are divided by 1E6: 30123456
						// gives 30.123456.
						LatLng end = new LatLng(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
						MarkerOptions markerOption = new MarkerOptions();
						markerOption.position(end);
						markerOption.title("")
								.snippet("");
						markerOption.perspective(true);
						markerOption.draggable(true);
						// Cameras found in the GetBreakCCTV list use the break icon; all others
						// use the normal camera icon.
						if (cctv.getIsbeak()) {
							markerOption
									.icon(BitmapDescriptorFactory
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
	}

	/**
	 * Linear scan comparing each entry's "deviceid" string with deviceId, which callers build as
	 * the device id plus "", so matching is by exact text.
	 */
	private boolean isBreakCCTV(String deviceId, JSONArray array) {
		boolean result = false;
		JSONObject jsonObject;
		for (int i = 0; i < array.length(); i++) {
			jsonObject = (JSONObject) array.opt(i);
			String tempDeviceString = JsonUtil.GetString(jsonObject, "deviceid");
			if (tempDeviceString.equals(deviceId)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Fetches picture URLs and favourite state for the tapped camera and fills tempcctv, which
	 * getInfoWindow set just before starting this task.
	 */
	class loadCCTVUrlTask extends AsyncTask<String, String, JSONObject> {
		String deviceid;
		ShowCCTVsDialog dialog;
		List<CCTV> cctvs = new ArrayList<CCTV>();
		{
			// The dialog is created when the task object is built, which happens on the UI thread
			// inside getInfoWindow, and is shown in onPreExecute.
			dialog = DialogHelper.showCCTVsDialog(RoadMapActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A null response closes the dialog; a response with a bad status leaves it open
			// without data.
			if (result == null) {
				dialog.dismiss();
			} else if (JsonUtil.GetJsonStatu(result)) {
				JSONObject object;
				try {
					object = (JSONObject) result.getJSONArray("data")
							.opt(0);
					tempcctv.setImageurl3(JsonUtil.GetString(object,
							"picturefile3"));
					tempcctv.setImageurl2(JsonUtil.GetString(object,
							"picturefile2"));
					tempcctv.setImageurl(JsonUtil.GetString(object,
							"picturefile"));
					// An "isfavorite" value of "0" (case-insensitive) means not a favourite; any
					// other value, including an empty one, counts as a favourite.
					if (JsonUtil.GetString(object, "isfavorite")
							.equalsIgnoreCase("0")) {
						tempcctv.setIsfav(false);
					} else {
						tempcctv.setIsfav(true);
					}
					tempcctv.setModified(JsonUtil.GetString(object,
							"picturetime"));
					tempcctv.setPoiName(JsonUtil
							.GetString(object, "name"));
					cctvs.add(tempcctv);
					dialog.setData(cctvs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			deviceid = params[0];
			String userId = "";
			// Without a login the user id is an empty string, which is passed through Convert2Int.
			if (getCurrApplication().isLogin()) {
				userId = getCurrApplication().getUserLoginer(
						RoadMapActivity.this).getUserid();
			}
			CctvWS cctvWS = new CctvWS();
			return cctvWS.GetCCTVPictureURL(deviceid,
					ObjectHelper.Convert2Int(userId));
		}

	}

	/**
	 * Re-fetches picture URLs and favourite state for one camera and updates its CCTV object in
	 * place from the background thread. Only a failure is reported to the user.
	 */
	class refreshCCTVTask extends AsyncTask<Object, String, Boolean> {
		CCTV curCCTV;
		int pageindex = 0;

		public refreshCCTVTask(CCTV data, int index) {
			curCCTV = data;
			pageindex = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			String userId = "";
			if (getCurrApplication().isLogin()) {
				userId = getCurrApplication().getUserLoginer(
						RoadMapActivity.this).getUserid();
			}
			CctvWS cctvWS = new CctvWS();
			JSONObject jsonObject = cctvWS.GetCCTVPictureURL(
					curCCTV.getPoiId(), ObjectHelper.Convert2Int(userId));
			if (JsonHelper.GetJsonStatu(jsonObject)) {
				JSONObject object;
				try {
					object = (JSONObject) jsonObject.getJSONArray("data")
							.opt(0);
					// getString throws when a key is missing; the exception is caught and the task
					// returns false, so the refresh counts as failed.
					curCCTV.setImageurl(object.getString("picturefile"));
					curCCTV.setImageurl2(object.getString("picturefile2"));
					curCCTV.setImageurl3(object.getString("picturefile3"));
					curCCTV.setModified(object.getString("picturetime"));
					if (object.getString("isfavorite").equalsIgnoreCase("0")) {
						curCCTV.setIsfav(false);
					} else {
						curCCTV.setIsfav(true);
					}
					return true;
				} catch (Exception e) {
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				showShortToast("刷新失败!");
			}
		}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// isShow is set on the first callback and never cleared here, so only the first
		// drive-route result ever replaces the toll-to-toll line.
		if (!isShow) {
			isShow = true;
			if (line != null) {
				line.remove();
			}
			if (rCode == 0) {
				if (result != null && result.getPaths() != null
						&& result.getPaths().size() > 0) {
					driveRouteResult = result;
					List<DrivePath> drivePath = driveRouteResult.getPaths();
					PolylineOptions polylineOptions = new PolylineOptions();
					polylineOptions.color(getResources()
							.getColor(R.color.lightblue));
					polylineOptions.width(12);
					// Flattens every step polyline of every returned path, in order, into one
					// light-blue polyline, just as the toll dialog's route listener does.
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

	DriveRouteResult driveRouteResult = null;

	/**
	 * Set by the first onDriveRouteSearched call; after that, later toll-to-toll route results are
	 * ignored.
	 */
	boolean isShow = false;

	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {

	}
}
