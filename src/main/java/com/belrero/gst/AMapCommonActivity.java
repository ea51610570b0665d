/*
 * Shows one highway line on an AMap map and lets the user switch layers of toll stations, service
 * areas, major events, planned construction, interchanges and CCTV cameras from a popup menu. The
 * line id, direction and end labels come from the launching intent. onResume, a direction change
 * and the first location fix each start loadStationTask, and its stations are drawn as toll
 * markers only once both the station list and a location exist. A layer toggle starts that layer's
 * AsyncTask while the layer has no markers, and otherwise just shows or hides the markers it has.
 * Marker lists are filled alongside model lists (tollMarkers with tollStations, eventMarkers with
 * roadLineEvent, conMarkers with construction, serverMarkers with serviceArea, cctvMarkers with
 * dataList). The info window adapter looks up a tapped marker's index in its marker list and opens
 * the detail dialog for the model at that index.
 */
package com.belrero.gst;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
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

public class AMapCommonActivity extends BaseMapActivity implements View.OnClickListener,RouteSearch.OnRouteSearchListener{
	/**
	 * Layer toggles from the popup menu layout; they are assigned in initPopWindow, and
	 * changeListener dispatches on their view ids.
	 */
	ToggleButton btnService,btnToll,btnEvent,btnConstruction,btnConn,
	btnVMS,btnCCTV,btnWeather;
	/**
	 * Progress bars that take a toggle's place while that layer's task runs; each task's
	 * onPostExecute hides the bar and shows the toggle again.
	 */
	ProgressBar pbCCTV,pbEvent,pbServer,pbToll,pbVMS,pbWeather,pbCon,pbConn;
	Button btnMenu,btnLocation,btnzup,btnzdown,btnQiZhong;
	String fromcity;//起点城市
	String tocity;//终点城市
	String fromstation;//起点站
	String tostation;//终点站
	boolean isFav;
	String fromcoor_x;
	String fromcoor_y;
	String tocoor_x;
	String tocoor_y;
	CompoundButton tempButton;
	AlertDialog dialog; 
	Map<String,String> map;
	String StartEnd;
	String ShortName;
	AMap aMap;
	MapView mapView;
	PopupWindow popMenu;
	View infoWindowView;
	/**
	 * Written by loadStationTask on its background thread and read by addTollToMap on the UI
	 * thread after the task finishes.
	 */
	List<RoadPoiMDL> stations;
	public static List<StationMDL> roadLineStation;
	List<EventMDL> roadLineEvent;
	List<EventMDL> construction;
	List<RoadPoiMDL> serviceArea;
	List<RoadPoiMDL> roadLineServiceArea;
	List<DevicePoiMDL> cctvList;
	/**
	 * Holds one entry per toll marker; addTollToMap adds to this list and to tollStations
	 * together, so the same index finds a marker's station.
	 */
	List<Marker> tollMarkers;
	/**
	 * The station at each index belongs to the marker at the same index in tollMarkers;
	 * getInfoWindow relies on that pairing.
	 */
	List<RoadPoiMDL> tollStations=new ArrayList<RoadPoiMDL>();
	List<Marker> conMarkers;
	List<Marker> connMarkers;
	List<Marker> serverMarkers;
	List<Marker> eventMarkers;
	List<Marker> cctvMarkers;
	List<RoadOldMDL> roads;
	List<CCTV> dataList;
	List<GeoPoint> points;
	GeoPoint[] points2;
	List<RoadPoiMDL> conns;
	int index=0;
	String roadlineid;
	String roadOldid;
	String teamid;
	String poiid;
	/**
	 * Overwritten in init by the "direction" extra; after that, loadData replaces it only when
	 * GlobalData.Highway_Direction differs.
	 */
	String direction="1";
	Polyline polyline;
	Polyline driveline;
	DrivingRouteOverlay drivingRouteOverlay;
	RouteSearch routeSearch;
	RoadPoiMDL startStation;
	RoadPoiMDL endStation;
	View eventdetail;
	View servicedetail;
	TextView roadname;
	Navi mapNavi;
	/**
	 * True until loadData has run once, so the first call draws the header and loads stations
	 * unconditionally.
	 */
	boolean isFirst=true;
	boolean isShow=false;
	/**
	 * Makes afterLocation start a station load only for the first fix.
	 */
	boolean isFirstStation=true;
	/**
	 * Starts the camera at zoom 10; the zoom buttons and animTo refresh it from the camera before
	 * using it.
	 */
	private float initMapZoom=10;
	/**
	 * The task references are kept so onDestroy can cancel them; each load replaces the reference,
	 * so only the latest task of each kind is cancelled.
	 */
	loadStationTask loadStationtask=null;
	loadEventTask loadEventtask =null;
	loadEventTask loadConstructTask=null;
	loadServiceAreaTask loadServiceAreatask = null;
	loadCCTVTask loadCCTVtask = null;
	/**
	 * Set only from the first fix delivered to afterLocation and not replaced afterwards, so every
	 * distance snippet is measured from that first position.
	 */
	AMapLocation mLocation;
	DriveRouteResult driveRouteResult=null;
	
	/**
	 * Callbacks from the camera dialog. A right click refreshes that camera's pictures. A left
	 * click sends a like or unlike and keeps the clicked button in tempButton, so
	 * CCTVLikeOrUnLikeTask can flip it back if the request fails. The user id sent is empty when
	 * nobody is logged in.
	 */
	CCTVDialog.ICCTVDialogInfaterface cctvDialogInfaterface=new CCTVDialog.ICCTVDialogInfaterface() {
		@Override
		public void onRightClick(CCTV data, int index) {
			new refreshCCTVTask(data,index).execute("");
		}
		@Override
		public void onLeftClick(CCTV data, CompoundButton arg0, boolean isCheck) {	
			tempButton=arg0;
			String userid="";
			if(getCurrApplication().isLogin()){
				userid=getCurrApplication().getUserLoginer(AMapCommonActivity.this).getUserid();
			}
			String cctvid = data.getPoiId();
			CCTVLikeOrUnLikeTask task = new CCTVLikeOrUnLikeTask();
			task.execute(userid,cctvid,isCheck ? "like":"unlike");
		}
		@Override
		public void delFav(String cctvId) {
		}
	};
	/**
	 * Fetches the current picture URLs, time and favourite flag for one camera and writes them
	 * into that CCTV object in place. The result is false when the reply status is not successful
	 * or its fields cannot be read, and only then is a toast shown.
	 */
	class refreshCCTVTask extends AsyncTask<Object, String, Boolean> {
		int pageindex = 0;
		CCTV curCCTV;
		public refreshCCTVTask(CCTV data,int index){
			this.curCCTV=data;
			pageindex=index;
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			String userId = getCurrApplication().getUserLoginer(AMapCommonActivity.this).getUserid();
			JSONObject reply=new CctvWS().GetCCTVPictureURL(curCCTV.getPoiId(),ObjectHelper.Convert2Int(userId));
			if(JsonHelper.GetJsonStatu(reply)){
				try {
					// Only the first element of the "data" array is read.
					JSONObject object1=(JSONObject)reply.getJSONArray("data").opt(0);
					curCCTV.setImageurl(object1.getString("picturefile"));
					curCCTV.setImageurl2(object1.getString("picturefile2"));
					curCCTV.setImageurl3(object1.getString("picturefile3"));
					curCCTV.setModified(object1.getString("picturetime"));
					// A favourite value of "0", compared without case, means not a favourite; any
					// other value is treated as a favourite.
					if(object1.getString("isfavorite").equalsIgnoreCase("0")){
						curCCTV.setIsfav(false);
					}else{
						curCCTV.setIsfav(true);
					}
					return true;
				} catch (Exception e) {
				}
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(!result){
				showShortToast("刷新失败!");
			}
		}
	}
	/**
	 * Treats each image source in the HTML as an integer resource id and sizes the drawable to its
	 * intrinsic bounds. A source that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	Html.ImageGetter imageGetter=new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String imgId) {
	        int id = Integer.parseInt(imgId);
	        Drawable drawable = getResources().getDrawable(id);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        return drawable;
		}
	};
	/**
	 * Answers a marker tap by opening a dialog instead of drawing a bubble: for a marker found in
	 * one of the marker lists it returns an empty TextView set to GONE. It then uses that marker's
	 * index in its list to pick the model and opens the matching dialog. For a marker in none of
	 * the lists, it returns the view from the previous call, or null if none has been made yet.
	 */
	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter(){
		@Override
		public View getInfoWindow(Marker arg0) {
			if(tollMarkers.contains(arg0)){
				infoWindowView=new TextView(AMapCommonActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// Relies on addTollToMap having filled tollMarkers and tollStations in the same
				// order.
				RoadPoiMDL poi=tollStations.get(tollMarkers.indexOf(arg0));
				showTollDetail(poi,arg0.getSnippet());
			}else if(eventMarkers.contains(arg0)){
				infoWindowView=new TextView(AMapCommonActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.ShowEventDialog(AMapCommonActivity.this, roadLineEvent.get(eventMarkers.indexOf(arg0)), arg0.getSnippet());
			}else if(conMarkers.contains(arg0)){
				infoWindowView=new TextView(AMapCommonActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.ShowEventDialog(AMapCommonActivity.this, construction.get(conMarkers.indexOf(arg0)),arg0.getSnippet());
			}
			else if(serverMarkers.contains(arg0)){
				infoWindowView=new TextView(AMapCommonActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.showServerDialog(AMapCommonActivity.this,serviceArea.get(serverMarkers.indexOf(arg0)), arg0.getSnippet());
			}
			else if(cctvMarkers.contains(arg0)){
				infoWindowView=new TextView(AMapCommonActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// Stores the tapped camera in the shared tempcctv field, which the new
				// loadCCTVUrlTask reads both in the background and in onPostExecute.
				tempcctv = dataList.get(cctvMarkers.indexOf(arg0));
				new loadCCTVUrlTask().execute("");
			}
			else if(connMarkers.contains(arg0)){
				infoWindowView=new TextView(AMapCommonActivity.this);
				infoWindowView.setVisibility(View.GONE);
			}
			return infoWindowView;
		}
		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};
	Marker curMarker=null;
	/**
	 * Remembers the tapped marker so a later map tap can hide its info window. Returning false
	 * leaves the map's own click handling in place, which is what calls the info window adapter.
	 */
	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener(){
		@Override
		public boolean onMarkerClick(Marker arg0) {
			curMarker=arg0;
			return false;
		}  
	  
	};
	/**
	 * init looks up mapView, so it has to run before mapView.onCreate is called on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseHighwayContentView(R.layout.activity_amapcommon);
		init();
		mapView.onCreate(savedInstanceState);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		closePopMenu();
	}
	/**
	 * Only tasks still in the RUNNING state are cancelled. Camera picture and favourite tasks are
	 * not tracked here, and they keep running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadStationtask!=null&&loadStationtask.getStatus()==AsyncTask.Status.RUNNING){
			loadStationtask.cancel(true);
		}
		if(loadEventtask!=null&&loadEventtask.getStatus()==AsyncTask.Status.RUNNING){
			loadEventtask.cancel(true);
		}
		if(loadConstructTask!=null&&loadConstructTask.getStatus()==AsyncTask.Status.RUNNING){
			loadConstructTask.cancel(true);
		}
		if(loadServiceAreatask!=null&&loadServiceAreatask.getStatus()==AsyncTask.Status.RUNNING){
			loadServiceAreatask.cancel(true);
		}
		if(loadCCTVtask!=null&&loadCCTVtask.getStatus()==AsyncTask.Status.RUNNING){
			loadCCTVtask.cancel(true);
		}
	}
	/**
	 * The launching intent must carry extras, since getExtras() is read without a null check. The
	 * direction extra must also be present, because loadData later calls equals on it. Reads the
	 * line id, labels and end points, then finds the views and sets up the map and its listeners.
	 * The six marker lists and conns are created before the map listeners are registered, because
	 * the listeners read them.
	 */
	private void init(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		roadlineid = bundle.getString("roadlineid");
		ShortName = bundle.getString("ShortName");
		StartEnd = bundle.getString("StartEnd");
		isFav = bundle.getBoolean("isFav");
		direction = bundle.getString("direction");
		fromcity = bundle.getString("fromcity");
		tocity = bundle.getString("tocity");
		fromstation = bundle.getString("fromstation");
		tostation = bundle.getString("tostation");
		fromcoor_x = bundle.getString("fromcoor_x");
		fromcoor_y = bundle.getString("fromcoor_y");
		tocoor_x = bundle.getString("tocoor_x");
		tocoor_y = bundle.getString("tocoor_y");
		setTitle(ShortName);
		loadDirection(direction);
		setStarEnd(fromcity, fromstation, tocity, tostation);
		
		
		mapView=(MapView)findViewById(R.id.mapView);
		aMap=mapView.getMap();
		btnMenu =(Button)findViewById(R.id.btnMenu);
		btnLocation=(Button)findViewById(R.id.btnLocation);
		btnzup =(Button)findViewById(R.id.btnzup);
		btnzdown=(Button)findViewById(R.id.btnzdown);
		btnQiZhong=(Button)findViewById(R.id.btnQiZhong);
		// The button is found but kept hidden on this screen.
		btnQiZhong.setVisibility(View.GONE);
		initBaseMapView(mapView, true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(initMapZoom));
		tollMarkers=new ArrayList<Marker>();
		connMarkers=new ArrayList<Marker>();
		conMarkers=new ArrayList<Marker>();
		eventMarkers=new ArrayList<Marker>();
		serverMarkers = new ArrayList<Marker>();
		cctvMarkers = new ArrayList<Marker>();
		conns = new ArrayList<RoadPoiMDL>();
		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		// A tap on empty map hides the info window of the last tapped marker, if any.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				if(curMarker!=null){
					curMarker.hideInfoWindow();
				}
			}
		});
		// Builds the popup and wires the layer toggles before the first onResume can trigger loads
		// that update them.
		initPopWindow();
		 btnMenu.setOnClickListener(this);
		 btnLocation.setOnClickListener(this);
		 btnzdown.setOnClickListener(this);
		 btnzup.setOnClickListener(this);
		mapNavi=new Navi(this);
	}
	/**
	 * Creates a fresh task each time, since an AsyncTask instance can be executed only once.
	 */
	private void loadStation(){
		loadStationtask=new loadStationTask();
		loadStationtask.execute(roadlineid,direction);
	}
	/**
	 * Queries the interchange points from the local database on a plain background thread, then
	 * adds their markers on the UI thread.
	 */
	private void loadRoadConn(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				RoadPoiDAL roadPoiDAL=new RoadPoiDAL(AMapCommonActivity.this);
				final List<RoadPoiMDL> allstations=roadPoiDAL.SelectTypeByRoadid(roadlineid, PoiTypeEnum.互通立交.getCode());
				// The markers and the shared lists are changed on the UI thread, where taps read them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						conns.clear();
						for(RoadPoiMDL poi:allstations){
							addPoisMarkerToMap(poi, conns);
						}
					}
				});
			}
		}
		).start();
	}
	/**
	 * Adds one marker for a point and appends the point to the given list. The icon is chosen by
	 * point type: toll icon, interchange icon, or service icon for every other type. The snippet
	 * is the straight-line distance from mLocation in kilometres, rounded by NumberUtil.round to
	 * two places: a 12,345 m distance becomes 12.345 before rounding. The snippet is empty while
	 * there is no location.
	 */
	private void addPoisMarkerToMap(RoadPoiMDL roadPoiMDL,List<RoadPoiMDL> pois){
		double lat=ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
		double lon=ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
		// Points whose latitude or longitude is zero, negative or not a number are treated as
		// having no position and get neither a marker nor an entry in the list.
		if(lat>0&&lon>0){
			String disString="";
			LatLng end = new LatLng(lat, lon);
			if(mLocation!=null){
				LatLng start = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
				double distance=NumberUtil.round(AMapUtils.calculateLineDistance(start, end)/1000f, 2);
				disString+=distance;
			}		
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(end);
			markerOption.title(roadPoiMDL.getName()).snippet(disString);
			markerOption.perspective(true);
			markerOption.draggable(true);
			if(roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
				// The label is the first two characters of the name, so a name shorter than two
				// characters makes substring throw.
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(getTextBitmap(roadPoiMDL.getName().substring(0, 2),R.drawable.icon_station)));
				Marker marker=aMap.addMarker(markerOption);
				if( !tollMarkers.contains(marker)){
					tollMarkers.add(marker);
				}
			}else if(roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.互通立交.getCode())){
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_conn));
				Marker marker=aMap.addMarker(markerOption);
					connMarkers.add(marker);
			}else{
				markerOption.icon(BitmapDescriptorFactory.fromBitmap(getTextBitmap(roadPoiMDL.getName().substring(0, 2),R.drawable.icon_service)));
				Marker marker=aMap.addMarker(markerOption);
				if( !serverMarkers.contains(marker)){
					serverMarkers.add(marker);
				}
			}
			// Points are added to the list only when a marker was placed, which keeps the list
			// index-aligned with the markers added here.
			pois.add(roadPoiMDL);
		}
	}
	/**
	 * Inflates the station marker layout, puts the text in it and renders the view to a bitmap for
	 * a marker icon. A resId of 0 keeps the layout's own background.
	 */
	private Bitmap getTextBitmap(String title,int resId){
		View view=LayoutInflater.from(this).inflate(R.layout.view_item_map_stationmarker, null,false);
		TextView tvTitle=(TextView)view.findViewById(R.id.tvName);
		LinearLayout llIcon=(LinearLayout)view.findViewById(R.id.llIcon);
		tvTitle.setText(title);
		if(resId!=0){
			llIcon.setBackgroundResource(resId);
		}
		return ImageUtil.getBitmapFromView(view);
	}
	/**
	 * The construction toggle is hidden behind its progress bar until loadEventTask.onPostExecute
	 * restores it, so it can't be toggled again while the load runs.
	 */
	private void loadConstruction(){
		pbCon.setVisibility(View.VISIBLE);
		btnConstruction.setVisibility(View.GONE);
		loadConstructTask=new loadEventTask();
		// The direction is passed as the task's third argument.
		loadConstructTask.execute(roadlineid,EventTypeEnum.计划施工.getCode(),direction);
	}
	private void loadEvent(){
		pbEvent.setVisibility(View.VISIBLE);
		btnEvent.setVisibility(View.GONE);
		loadEventtask=new loadEventTask();
		loadEventtask.execute(roadlineid,EventTypeEnum.重大事件.getCode(),direction);
	}
	private void loadServer(){ 
		loadServiceAreatask = new loadServiceAreaTask();
		loadServiceAreatask.execute(roadlineid,direction);
	}
	private void loadCCTV(){
		loadCCTVtask = new loadCCTVTask();
		loadCCTVtask.execute(roadlineid,direction);
	}
	/**
	 * Sizes the popup to five eighths of the screen width less a large margin. For example, a 1080
	 * px screen with a 32 px margin gives 1048 × 5 / 8 = 655 px under integer division.
	 */
	private void initPopWindow(){
		View v=LayoutInflater.from(this).inflate(R.layout.pop_mapmenu, null);
		popMenu = new PopupWindow(v,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		int width=DensityHelper.getScreenWidth(this)-getResources().getDimensionPixelSize(R.dimen.space_size_large);
		width=width*5/8;
		popMenu.setWidth(width);
		popMenu.setHeight(getResources().getDimensionPixelSize(R.dimen.space_navi_popmenu_height));
		if(popMenu!=null){
			btnService=(ToggleButton)v.findViewById(R.id.btnMapService);
			btnToll=(ToggleButton)v.findViewById(R.id.btnToll);
			btnEvent=(ToggleButton)v.findViewById(R.id.btnEvent);
			btnConstruction=(ToggleButton)v.findViewById(R.id.btnConstruction);
			btnConn=(ToggleButton)v.findViewById(R.id.btnConn);
			btnVMS=(ToggleButton)v.findViewById(R.id.btnVMS);
			btnCCTV=(ToggleButton)v.findViewById(R.id.btnCCTV);
			btnWeather=(ToggleButton)v.findViewById(R.id.btnWeather);
			pbWeather=(ProgressBar)v.findViewById(R.id.pbWeather);
			pbEvent=(ProgressBar)v.findViewById(R.id.pbEvent);
			pbCon=(ProgressBar)v.findViewById(R.id.pbConstruction);
			pbToll=(ProgressBar)v.findViewById(R.id.pbToll);
			pbServer=(ProgressBar)v.findViewById(R.id.pbServer);
			pbCCTV = (ProgressBar)v.findViewById(R.id.pbCCTV);
			pbVMS=(ProgressBar)v.findViewById(R.id.pbVMS);
			pbConn=(ProgressBar)v.findViewById(R.id.pbConn);
			//默认选中收费站
			btnToll.setChecked(true);
			// The VMS toggle keeps its space but is invisible. The weather and interchange rows
			// are removed from the layout, and VMS and weather get no listener.
			pbVMS.setVisibility(View.INVISIBLE);
			btnVMS.setVisibility(View.INVISIBLE);
			LinearLayout llWeather=(LinearLayout)v.findViewById(R.id.llWeather);
			llWeather.setVisibility(View.GONE);
			LinearLayout llConn=(LinearLayout)v.findViewById(R.id.llConn);
			llConn.setVisibility(View.GONE);
			btnService.setOnCheckedChangeListener(changeListener);
			btnCCTV.setOnCheckedChangeListener(changeListener);
			btnToll.setOnCheckedChangeListener(changeListener);
			btnConstruction.setOnCheckedChangeListener(changeListener);
			btnEvent.setOnCheckedChangeListener(changeListener);
			btnConn.setOnCheckedChangeListener(changeListener);
		}
	}
	/**
	 * Opens the menu directly below btnMenu using the popup animation style.
	 */
	private void openPopMenu() {
		popMenu.setAnimationStyle(R.style.popup_animation);
		popMenu.update();
		int[] location=new int[2];
		btnMenu.getLocationOnScreen(location);
		popMenu.showAsDropDown(btnMenu, 0, 0);
	}
	/**
	 * Keeps the station in naviStation for naviClick, then shows the toll dialog. Its route button
	 * asks for a driving route from the current location to the station and draws it in light
	 * green. That replaces any earlier route from this dialog, and the camera fits both ends with
	 * 10 px padding. mLocation is read without a check, so the route button needs a location fix.
	 */
	private void showTollDetail(RoadPoiMDL RoadPoiMDL,String distance){
		naviStation=RoadPoiMDL;
		DialogHelper.showTollDialog(this, RoadPoiMDL, distance,true, new ITollOverlayBtnClick(){
			@Override
			public void onBtnClick(LatLng point) {
				RouteSearch routeSearch=new RouteSearch(AMapCommonActivity.this);
				routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
					@Override
					public void onBusRouteSearched(BusRouteResult result, int rCode) {
					}
					@Override
					public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
					}
					@Override
					public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
						// A result code of 0 with at least one path counts as success; any other
						// reply draws nothing and leaves the earlier route line in place.
						if (rCode == 0
								&& result != null && result.getPaths() != null
								&& result.getPaths().size() > 0) {
							if(driveline!=null){
								driveline.remove();
							}
							DriveRouteResult driveRouteResult = result;
							List<DrivePath> drivePath=driveRouteResult.getPaths();
							PolylineOptions polylineOptions = new PolylineOptions();
							polylineOptions.color(getResources().getColor(R.color.lightgreen));
							polylineOptions.width(12);
							
							// Every step of every returned path goes into a single polyline.
							for(int i=0;i<drivePath.size();i++){
								for(int j=0;j<drivePath.get(i).getSteps().size();j++){
									List<LatLonPoint> lines=drivePath.get(i).getSteps().get(j).getPolyline();
									for(int n=0;n<lines.size();n++){
										polylineOptions.add(new LatLng(lines.get(n).getLatitude(),lines.get(n).getLongitude()));
									}
								} 
							}
							driveline=aMap.addPolyline(polylineOptions);
						}
					}
				});
				LatLonPoint startPoint=new LatLonPoint(mLocation.getLatitude(),mLocation.getLongitude());
				LatLonPoint endPoint=new LatLonPoint(point.latitude,point.longitude);
				final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
						startPoint,endPoint);//起点终点
				// Driving mode 0, with no via points, no areas to avoid and an empty road name to
				// avoid.
				RouteSearch.DriveRouteQuery query=
						new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
                                null, "");
				routeSearch.calculateDriveRouteAsyn(query);
				LatLngBounds bounds = new LatLngBounds.Builder()
				.include(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()))
				.include(new LatLng(point.latitude, point.longitude)).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
			}}, naviClick);
	}
	/**
	 * Rebuilds the toll layer from stations. Old toll markers are removed and tollMarkers and
	 * tollStations are cleared, then one marker is added per toll-type station with positive
	 * coordinates. Distances come from mLocation, which is read for every toll station before the
	 * coordinate check, so callers must ensure a location exists. The camera fits only the first
	 * and last marker, so with fewer than two markers it doesn't move.
	 */
	private void addTollToMap(){
		for(Marker marker:tollMarkers){
			marker.remove();
		}
		tollMarkers.clear();
		tollStations.clear();
		for(RoadPoiMDL roadPoiMDL:stations){
			if(roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
				double lat=ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
				double lon=ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
				LatLng start = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
				if(lat>0&&lon>0){
					LatLng end = new LatLng(lat, lon);
					String disString="";
					double distance=NumberUtil.round(AMapUtils.calculateLineDistance(start, end)/1000f, 2);
					disString+=distance;
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(end);
					markerOption.title(roadPoiMDL.getName()).snippet(disString);
					markerOption.perspective(true);
					markerOption.draggable(true);
					markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapstation));
					tollMarkers.add(aMap.addMarker(markerOption));
					tollStations.add(roadPoiMDL);
				}
			}	
		}
		if(tollMarkers!=null&&tollMarkers.size()>=2){
			LatLngBounds bounds = new LatLngBounds.Builder()
			.include(tollMarkers.get(0).getPosition())
			.include(tollMarkers.get(tollMarkers.size()-1).getPosition()).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}
	/**
	 * Linear scan of the array: true once any entry's "deviceid" string equals deviceId, false for
	 * an empty array.
	 */
	private boolean isBreakCCTV(String deviceId,JSONArray array){
		boolean result=false;
		for(int i=0;i<array.length();i++){
			JSONObject object=(JSONObject) array.opt(i);
			if(JsonUtil.GetString(object, "deviceid").equals(deviceId)){
				result=true;
				break;
			}
		}
		return result;
	}
	/**
	 * Runs on loadStationTask's background thread. Each "poiid" in the reply's "data" array is
	 * looked up in the local database. An entry that fails is skipped and does not stop the rest.
	 * A reply without a "data" array gives an empty list.
	 */
	private List<RoadPoiMDL> GetStations(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		List<RoadPoiMDL> datas=new ArrayList<RoadPoiMDL>();
		try {
			jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
					RoadPoiMDL data=new RoadPoiDAL(this).Select(jsonObject2.getInt("poiid"));
					
					datas.add(data);
				} catch (Exception e) {
				}
			}
			return datas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<RoadPoiMDL>();
	}

	List<DevicePoiMDL> cctvDevicePois;
	CctvMDL cctv;
	/**
	 * The zoom buttons step one level from the camera's current zoom, not from the last stored
	 * value. For example, zoom 10.5 animates to 11.5 over 1000 ms.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btnzup:
				initMapZoom=aMap.getCameraPosition().zoom;
				initMapZoom+=1;
				aMap.animateCamera(CameraUpdateFactory.zoomTo(initMapZoom), 1000, null);
				break;
			case R.id.btnzdown:
				initMapZoom=aMap.getCameraPosition().zoom;
				initMapZoom-=1;
				aMap.animateCamera(CameraUpdateFactory.zoomTo(initMapZoom), 1000, null);
				break;
			// Does nothing until the first location fix is stored.
			case R.id.btnLocation:
				if(mLocation!=null){
					initMapZoom=aMap.getCameraPosition().zoom;
					LatLng point = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
					animTo(point);
				}
				break;
			case R.id.btnMenu:
				if(popMenu.isShowing()){
					popMenu.dismiss();
				}else{
					openPopMenu();
				}
				break;
		}
	}
	private void closePopMenu(){
		if(popMenu.isShowing()){
			popMenu.dismiss();
		}
	}
	/**
	 * Moves to the point at the current zoom with tilt 0 and bearing 30, animated over 1000 ms.
	 */
	private void animTo(LatLng ll) {
		initMapZoom=aMap.getCameraPosition().zoom;
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, initMapZoom, 0, 30)), 1000, null);
	}
	
	/**
	 * Re-runs loadData, which reloads only when the global direction differs from the current one.
	 */
	@Override
	public void listSelected(RoadOldMDL road) {
		loadData();
	}

	/**
	 * Runs after onCreate too, so the first loadData call happens here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
	
	/**
	 * Swaps the start and end city and station labels for the opposite direction and redraws the
	 * header.
	 */
	private void changeDirTitle(){
		String p=fromcity;
		fromcity=tocity;
		tocity=p;
		p=fromstation;
		fromstation=tostation;
		tostation=p;
		setStarEnd(fromcity, fromstation, tocity, tostation);
	}
	
	/**
	 * The first call draws the header and loads stations. Later calls reload stations only when
	 * GlobalData.Highway_Direction is set and differs. For example, with direction "1" and a
	 * global value of "2", direction becomes "2", the labels are swapped and stations reload.
	 * Other layers keep their markers from the earlier direction.
	 */
	private void loadData(){
		if(isFirst){
			setStarEnd(fromcity, fromstation, tocity, tostation);
			loadStation();
			isFirst=false;
		}else{
			if(GlobalData.Highway_Direction!=null && !direction.equals(GlobalData.Highway_Direction)){
				direction=GlobalData.Highway_Direction;
				changeDirTitle();
				loadStation();
			}		
		}
	}
	/**
	 * Only the first fix is kept. If stations were loaded before any location existed, no toll
	 * markers were drawn, so this first fix starts one more station load that can draw them.
	 */
	@Override
	protected void afterLocation(AMapLocation location) {
		closeIOSProgressDialog();
		if(mLocation==null){
			mLocation=location;
			if (isFirstStation) {
				loadStation();
				isFirstStation = false;
			}
		}
		super.afterLocation(location);
	}
	/***********************************路线规划结果监听事件******************************/
	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
	}
	/**
	 * Handles routes requested with the activity as listener. The route is drawn in light blue
	 * into line, which the toll toggle shows and hides, and the result is kept in
	 * driveRouteResult.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		if (rCode == 0
				&& result != null && result.getPaths() != null
				&& result.getPaths().size() > 0) {
			driveRouteResult = result;
			DriveRouteResult driveRouteResult = result;
			List<DrivePath> drivePath=driveRouteResult.getPaths();
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.color(getResources().getColor(R.color.lightblue));
			polylineOptions.width(12);
			
			for(int i=0;i<drivePath.size();i++){
				for(int j=0;j<drivePath.get(i).getSteps().size();j++){
					List<LatLonPoint> lines=drivePath.get(i).getSteps().get(j).getPolyline();
					for(int n=0;n<lines.size();n++){
						polylineOptions.add(new LatLng(lines.get(n).getLatitude(),lines.get(n).getLongitude()));
					}
				} 
			}
			line=aMap.addPolyline(polylineOptions);
		}
	}
	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
	}
	/**
	 * The blue route polyline from onDriveRouteSearched; null until a route has been drawn.
	 */
	Polyline line;
	/**
	 * For each layer, checking starts that layer's load while it has no markers and otherwise
	 * shows its markers; unchecking hides them. A layer whose load produced no markers is loaded
	 * again on every check. Unchecking tolls removes the green dialog route outright but only
	 * hides the blue line. Checking CCTV also closes the menu.
	 */
	CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
				case R.id.btnMapService:
					if(isChecked){
						if(serverMarkers.size()<=0){
							loadServer();
						}else{
							for(Marker marker:serverMarkers){
								marker.setVisible(true);
							}
						}	
					}else{
						for(Marker marker:serverMarkers){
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
				case R.id.btnEvent:
					if(isChecked){
						if(eventMarkers.size()<=0){
							loadEvent();
						}else{
							for(Marker marker:eventMarkers){
								marker.setVisible(true);
							}
						}	
					}else{
						for(Marker marker:eventMarkers){
							marker.setVisible(false);
						}
					}
					break;
				case R.id.btnConstruction:
					if(isChecked){
						if(conMarkers.size()<=0){
							loadConstruction();	
						}else{
							for(Marker marker:conMarkers){
								marker.setVisible(true);
							}
						}
					}else{
						for(Marker marker:conMarkers){
							marker.setVisible(false);
						}
					}
					break;
				case R.id.btnToll:
					if(isChecked){
						if(tollMarkers.size()<=0){
							loadStation();
						}else{
							if(line!=null)
							line.setVisible(true);
							for(Marker marker:tollMarkers){
								marker.setVisible(true);
							}
						}
					}else{
						if(driveline!=null){
							driveline.remove();
						}
						if(line!=null)
						line.setVisible(false);
						for(Marker marker:tollMarkers){
							marker.setVisible(false);
						}
					}
					break;
					case R.id.btnConn:
						if(isChecked){
							if(connMarkers.size()<=0){
								loadRoadConn();
							}else{
								for(Marker marker:connMarkers){
									marker.setVisible(true);
								}
							}
						}else{
							for(Marker marker:connMarkers){
								marker.setVisible(false);
							}
						}
						break;
			}
		}
	};
	/**
	 * Starts navigation to the station last opened in the toll dialog. It does nothing if that
	 * station or either of its coordinates is missing, or if there is no location yet.
	 */
	private View.OnClickListener naviClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(naviStation==null||ObjectHelper.isEmpty(naviStation.getCoor_x())||ObjectHelper.isEmpty(naviStation.getCoor_y())||mLocation==null) return;
			mapNavi.launchNavigator(true,mLocation,naviStation);
		}
	};
	RoadPoiMDL naviStation;
	/**
	 * Serves both the major event and the planned construction layers; eventtype decides which
	 * marker list and model list it updates. Callers pass the direction as the third argument,
	 * which is stored in pageindex and sent as the third service argument.
	 */
	private class loadEventTask extends AsyncTask<String, Integer, List<EventMDL>>{
		String roadlineid;
		String eventtype;
		String pageindex;
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			
			// Only events that get a marker go into this list, so its indices match eventMarkers
			// or conMarkers.
			List<EventMDL> shown=new ArrayList<EventMDL>();
			if(result!=null){
				if(EventTypeEnum.重大事件.getCode().equals(eventtype)){
					for(Marker marker:eventMarkers){
						marker.remove();
					}
					eventMarkers.clear();
				}else{
					for(Marker marker:conMarkers){
						marker.remove();
					}
					conMarkers.clear();
				}
				
				for(EventMDL eventMDL:result){
					// An empty or non-numeric coordinate reads as 0, so that event gets no marker.
					double lat=ObjectHelper.Convert2Double(eventMDL.getCoor_y());
					double lon=ObjectHelper.Convert2Double(eventMDL.getCoor_x());
					if(lat>0&&lon>0){
						shown.add(eventMDL);
						String disString="";
						LatLng end = new LatLng(lat, lon);
						if(mLocation!=null){
							LatLng start = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
							double distance=NumberUtil.round(AMapUtils.calculateLineDistance(start, end)/1000f, 2);
							disString+=distance;
						}
						
						if(EventTypeEnum.重大事件.getCode().equals(eventtype)){
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(eventMDL.getEventCauseName()).snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapevent));
							eventMarkers.add(aMap.addMarker(markerOption));
						}else{
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(eventMDL.getEventCauseName()).snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcon));
							conMarkers.add(aMap.addMarker(markerOption));
						}				
					}
				}
			}
			// eventtype is set in doInBackground, which AsyncTask completes before onPostExecute
			// runs.
			if(EventTypeEnum.重大事件.getCode().equals(eventtype)){
				//重大事件
				roadLineEvent = shown;
				pbEvent.setVisibility(View.GONE);
				btnEvent.setVisibility(View.VISIBLE);
			}
			else{
				construction = shown;
				pbCon.setVisibility(View.GONE);
				btnConstruction.setVisibility(View.VISIBLE);
			}	
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected List<EventMDL> doInBackground(String... arg0) {  
			try {
				roadlineid=arg0[0];
				eventtype=arg0[1];
				pageindex=arg0[2];
				JSONObject result=new LineWS().GetTrafficEventsByByLines(roadlineid, eventtype,pageindex);
				if(JsonHelper.GetJsonStatu(result)){
					// The "data" part of the reply is turned into a list of EventMDL with Gson
					// type information. A failed status or any exception gives null.
					return (List<EventMDL>)JsonTransfer.fromJson(result, new TypeToken<List<EventMDL>>() {}.getType());
				}
			} catch (Exception e) {
			}  
			return null;  
		}
	}
	
	/**
	 * The stations are loaded in doInBackground; the result is always null and onPostExecute
	 * restores the toggle, closes the progress dialog and draws the toll markers.
	 */
	private class loadStationTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected void onPostExecute(JSONObject result) {
			closeIOSProgressDialog();
			pbToll.setVisibility(View.GONE);
			btnToll.setVisibility(View.VISIBLE);
			if(stations!=null&&mLocation!=null){
				addTollToMap();
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			pbToll.setVisibility(View.VISIBLE);
			btnToll.setVisibility(View.GONE);
			super.onPreExecute();
			// The progress dialog is closed either in onPostExecute or when afterLocation receives
			// a fix.
			showIOSProgressDialog("正在绘制路线...");
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String roadlineid=params[0];
				String direction=params[1];
				// The same station request also feeds the service area and CCTV tasks.
				JSONObject result=new LineWS().getStationByLines(ObjectHelper.Convert2Int(roadlineid),direction);
				stations=GetStations(result);
			} catch (Exception e) {   
			}  
			return null;  
		}
	}
	
	/**
	 * Builds service area marker options in the background and adds the markers on the UI thread.
	 * shownAreas and shownOptions are appended together, so once serviceArea is replaced by
	 * shownAreas, its indices match the markers added. If the request fails or throws, both lists
	 * stay empty, serviceArea becomes empty and no markers are added.
	 */
	private class loadServiceAreaTask extends AsyncTask<String, Integer, JSONObject>{
		List<RoadPoiMDL> shownAreas=new ArrayList<RoadPoiMDL>();
		List<MarkerOptions> shownOptions=new ArrayList<MarkerOptions>();
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbServer.setVisibility(View.GONE);
			btnService.setVisibility(View.VISIBLE);
			serviceArea=shownAreas;
			for(int i=0;i<shownOptions.size();i++){
				serverMarkers.add(aMap.addMarker(shownOptions.get(i)));
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbServer.setVisibility(View.VISIBLE);
			btnService.setVisibility(View.GONE);
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				int roadlineid=ObjectHelper.Convert2Int(params[0]);
				String direction=params[1];
				JSONObject result=new LineWS().getStationByLines(roadlineid,direction);
				boolean status= JsonHelper.GetJsonStatu(result);
				if(status){
					List<String> servicePoiid=new ArrayList<String>();
					serviceArea = new ArrayList<RoadPoiMDL>();
					JSONArray jsonArray = result.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
						// Stations without a "servicepoiids" value add nothing. The value is a
						// comma-separated id list, for example "12,34" gives the two ids 12 and
						// 34.
						if(jsonObject2.opt("servicepoiids")!=null)
						servicePoiid.addAll(ObjectHelper.Convert2ListString(jsonObject2.getString("servicepoiids"),"\\,"));
					}
					for(String poiid:servicePoiid){
						RoadPoiMDL roadPoiMDL = new RoadPoiDAL(AMapCommonActivity.this).Select(ObjectHelper.Convert2Int(poiid));
						serviceArea.add(roadPoiMDL);
					}
					for(Marker marker:serverMarkers){
						marker.remove();
					}
					serverMarkers.clear();
					for(RoadPoiMDL roadPoiMDL:serviceArea){
						double lat=ObjectHelper.Convert2Double(roadPoiMDL.getCoor_y());
						double lon=ObjectHelper.Convert2Double(roadPoiMDL.getCoor_x());
						if(lat>0&&lon>0){
							// mLocation is read here without a check, so without a fix this throws
							// and the catch below leaves the layer empty.
							LatLng start = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
							LatLng end = new LatLng(lat, lon);
							String disString="";
							disString+=NumberUtil.round(AMapUtils.calculateLineDistance(start, end)/1000f, 2);
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(roadPoiMDL.getName()).snippet(disString);
							markerOption.perspective(true);
							markerOption.draggable(true);
							markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapservice));
							shownAreas.add(roadPoiMDL);
							shownOptions.add(markerOption);
						}
					}
				}
			} catch (Exception e) {   
			}  
			return null;  
		}
	}
	
	 /**
	  * Collects the "cctvids" of every station on the line, loads each device from the local
	  * database and fetches the list of broken cameras. The broken-camera reply is the task's
	  * result, and any JSON failure turns it into null. On the UI thread, one CCTV per device is
	  * created and flagged from that list, and a marker is added for each one with positive
	  * coordinates.
	  */
	 private class loadCCTVTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			int roadlineid=ObjectHelper.Convert2Int(params[0]);
			String direction=params[1];
			JSONObject result=new LineWS().getStationByLines(roadlineid,direction);
			JSONObject breakCCTV = new CctvWS().GetBreakCCTV();
			List<String> cctvPoiid = new ArrayList<String>();
			cctvList = new ArrayList<DevicePoiMDL>();
			try {
				JSONArray jsonArray = result.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
					if(jsonObject2.opt("cctvids")!=null)
						cctvPoiid.addAll(ObjectHelper.Convert2ListString(jsonObject2.getString("cctvids"),"\\,"));
				}
				for(String id:cctvPoiid){
					DevicePoiMDL poiMDL = new DevicePoiDAL(AMapCommonActivity.this).Select(ObjectHelper.Convert2Int(id));
					cctvList.add(poiMDL);
				}
			} catch (Exception e) {   
				// A null result makes onPostExecute leave the existing markers and dataList
				// untouched.
				breakCCTV = null;
			} 
			return breakCCTV;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			pbCCTV.setVisibility(View.GONE);
			btnCCTV.setVisibility(View.VISIBLE);
			if(result!=null){
				boolean status=JsonUtil.GetJsonStatu(result);
				try {
					if (status) {
						JSONArray array = result.getJSONArray("data");
						dataList = new ArrayList<CCTV>();
						for (Marker marker : cctvMarkers) {
							marker.remove();
						}
						cctvMarkers.clear();
						for (int i = 0;i<cctvList.size();i++) {
							DevicePoiMDL poiMDL=cctvList.get(i);
							CCTV cctv = new CCTV();
							// The device id is compared as a string with each broken entry's
							// "deviceid".
							cctv.setIsbeak(isBreakCCTV(poiMDL.getDeviceId()+"", array));
							cctv.setPoiId(poiMDL.getDeviceId()+"");
							cctv.setLat(ObjectHelper.Convert2Double(poiMDL.getCoor_y()));
							cctv.setLon(ObjectHelper.Convert2Double(poiMDL.getCoor_x()));
							cctv.setPoiName(poiMDL.getName());
							cctv.setRoadId(poiMDL.getRoadOldId()+"");
							double lat = ObjectHelper.Convert2Double(poiMDL.getCoor_y());
							double lon = ObjectHelper.Convert2Double(poiMDL.getCoor_x());
							// Only cameras with positive coordinates get a marker, and only those go
							// into dataList, so marker and list indices match.
							if (lat > 0 && lon > 0) {
								dataList.add(cctv);
								LatLng end = new LatLng(lat, lon);
								MarkerOptions markerOption = new MarkerOptions();
								markerOption.position(end);
								// The empty title and snippet don't matter, since the info window
								// adapter opens the camera dialog instead of a bubble.
								markerOption.title("").snippet("");
								markerOption.perspective(true);
								markerOption.draggable(true);
								if (cctv.getIsbeak())
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera_break));
								else
									markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera));
								cctvMarkers.add(aMap.addMarker(markerOption));
							}
						}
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
     * The camera dialog is created with the task and shown before the request. On success, it is
     * filled with a one-item list holding the updated tempcctv. A null reply dismisses it, while a
     * reply with a failed status leaves it open without data.
     */
    class loadCCTVUrlTask extends AsyncTask<String, String, JSONObject>{
 		List<CCTV> cctvs=new ArrayList<CCTV>();
 		ShowCCTVsDialog dialog=DialogHelper.showCCTVsDialog(AMapCommonActivity.this);
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 			dialog.show();
 		}
 		@Override
 		protected void onPostExecute(JSONObject result) {
 			super.onPostExecute(result);
 			if(result==null){
 				dialog.dismiss();
 			}else if(JsonUtil.GetJsonStatu(result)){
 				try {
 					JSONObject object =(JSONObject) result.getJSONArray("data").opt(0);
 					// Fields are written into the shared tempcctv, so it must still refer to the
 					// camera tapped when this task started.
 					tempcctv.setImageurl3(JsonUtil.GetString(object, "picturefile3"));
 					tempcctv.setImageurl2(JsonUtil.GetString(object, "picturefile2"));
 					tempcctv.setImageurl(JsonUtil.GetString(object, "picturefile"));
 					if(JsonUtil.GetString(object, "isfavorite").equalsIgnoreCase("0"))
 					tempcctv.setIsfav(false);
 					else tempcctv.setIsfav(true);
					tempcctv.setModified(JsonUtil.GetString(object, "picturetime"));
					tempcctv.setPoiName(JsonUtil.GetString(object, "name"));
					
					cctvs.add(tempcctv);
					dialog.setData(cctvs);
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 			}
 		}
 		@Override
 		protected JSONObject doInBackground(String... params) {
 			// An empty user id is sent when nobody is logged in.
 			String userId="";
 			if(CommonMethod.getCurrApplication(AMapCommonActivity.this).isLogin()){
 				userId=CommonMethod.GetCurrUserLoginer(AMapCommonActivity.this).getUserid();
 			}
 			JSONObject result=new CctvWS().GetCCTVPictureURL(tempcctv.getPoiId(),ObjectHelper.Convert2Int(userId));
 			return result;
 		} 		
 	}
    /**
     * The camera whose marker was tapped last; set in getInfoWindow before loadCCTVUrlTask starts.
     */
    CCTV tempcctv;
    /**
     * Sends a favourite change with parameters user id, camera id and mode. A mode of "unlike",
     * compared without case, deletes the favourite, and any other mode adds it. On a failed reply,
     * tempButton's checked state is flipped back so the button matches the server again.
     */
    class CCTVLikeOrUnLikeTask extends AsyncTask<String, String, JSONObject>{
 		String modeString="";
 		@Override
 		protected void onPreExecute() {
 			super.onPreExecute();
 		}
 		@Override
 		protected void onPostExecute(JSONObject result) {
 			if(JsonUtil.GetJsonStatu(result)){
 				if(modeString.equalsIgnoreCase("unlike")){
 					showShortToast("取消收藏成功！");
 				}else{
 					showShortToast("收藏成功！");
 				}
 			}else{
 				showShortToast("操作失败，请稍后重试！");
 				tempButton.setChecked(!tempButton.isChecked());
 			}
 			super.onPostExecute(result);
 		}
 		@Override
 		protected JSONObject doInBackground(String... params) {
 			JSONObject object=null;
 			CctvWS cctvWS=new CctvWS();
 			modeString=params[2];
 			if(params[2].equalsIgnoreCase("unlike")){	
 				object=cctvWS.deleteFavouriteCCTV(params[0], params[1]);
 	 		}else{
 	 			object=cctvWS.addFavouriteCCTV(params[0], params[1]);
 	 		}
 			return object;
 		} 		
 	}
	/**
	 * Same reload path as onResume: loadData compares the global direction with the current one.
	 */
	@Override
	public void changeDirection() {
		loadData();
	}
}
