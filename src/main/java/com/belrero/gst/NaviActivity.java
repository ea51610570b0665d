/*
 * Runs the in-car map screen: each location update moves the AMap camera, and roughly every five
 * seconds the recent positions are written to a TCP socket whose address is first fetched by
 * loadSocketsTask. Commands pushed back over that socket reach handleCommand on the main thread
 * through mHandler, and add markers, pager pages, the highway station strip and spoken text. Menu
 * toggles load POI, device and event layers from local DAL classes or web services on background
 * threads, then show or hide them. A simulation mode replays a computed drive route through the
 * same position history and upload path. The state shared across these paths is the pois history,
 * broadcastContents with broadcastIndex, and the parallel popViews/popMarkers lists.
 */
package com.belrero.gst;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.belrero.entity.CCTV;
import com.belrero.gst.adapter.CustomViewPagerAdapter;
import com.belrero.gst.adapter.RoadPicAdapter;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.common.DeviceTypeEnum;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.Navi;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.dialog.ShowCCTVsDialog;
import com.belrero.gst.map.amap.ITollOverlayBtnClick;
import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.RoadStationSiteMDL;
import com.belrero.gst.sockets.TCPSocketCallback;
import com.belrero.gst.sockets.TCPSocketConnect;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.CctvWS;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.LineWS;
import com.belrero.gst.webservice.LocationWS;
import com.belrero.gst.widget.ComfirmDialog;
import com.belrero.util.DensityHelper;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//车上版主页面
public class NaviActivity extends BaseMapActivity{
	MapView mMapView=null;
    AMap aMap;
    Button btnLocation,btnzup,btnzdown,btnBack,btnNavi,btnSetting,btnClose,btnReport;
    ToggleButton tgHighway,btnTest;
    private ToggleButton btnMenu;
    /**
     * Pages shown in the pop-up pager; kept index-aligned with popMarkers so tapping the n-th pop
     * marker opens the n-th page.
     */
    List<View> popViews=new ArrayList<View>();
    CustomViewPagerAdapter adapter;
    ViewPager pager;
    RelativeLayout rlPopContent;
    Navi navi;
    View infoWindowView;
    /**
     * Marker last tapped, remembered so a tap on empty map can hide its info window.
     */
    Marker curMarker=null;
    
    /**
     * Latest real position; stays null until the first location arrives, and every action that
     * needs the user's position checks it first.
     */
    private AMapLocation mLocation=null;
    /**
     * Zoom carried between camera moves; the zoom buttons and the 3D setting write it, and animTo
     * reads it back.
     */
    float initMapZoom=16;
    boolean isMoveTo=true;	//是否移动地图位置
    /**
     * Location updates counted since the user last touched the map; once it reaches
     * Stop_Location_Count the camera follows the car again.
     */
    int mapcount=0;
    private final int Stop_Location_Count=7;
    /**
     * Position history, newest last, in which each entry after the second is more than 20 m from
     * the one before; handleLocation and TestRun append to it, and searchPoi reads it backwards.
     */
    List<AMapLocation> pois=new ArrayList<AMapLocation>();
    /**
     * App key loaded from resources; sent in the socket lookup and at the start of every position
     * message.
     */
    String navi_key;
    /**
     * driveline holds the route drawn from a toll-station dialog and is removed before a new one
     * is drawn or when the toll layer is turned off.
     */
    Polyline line=null,driveline=null;
    
    /**
     * Socket client; null until loadSocketsTask succeeds, and searchPoi starts another lookup
     * while it is still null.
     */
    TCPSocketConnect tcp=null;
    Thread tcpThread=null;
    //显示高速公路相关
    RoadPicAdapter highwayAdapter;
    /**
     * Stations of the current road and direction, in the order the service returned them; mylist
     * holds the same stations reversed for the list view.
     */
    List<RoadStationSiteMDL> roadstations;
    /**
     * Current highway as the socket last reported it: road id, start and end station and
     * direction; 0, 0, 0 and -1 mean no highway is shown.
     */
    int roadold=0,s1=0,s2=0,dir=-1;
    ListView lvHighway;
    private PopupWindow popMenu;
    //语音播报相关
    VoiceRead read;
    TextView tvBottomSpace,tvBroadcast;
    /**
     * Session index received with command 500 and sent in every position message; -1 until then,
     * and after command 499.
     */
    int session=-1;
    boolean startLoad=false;	//判断是否到了联网整合数据的时间
    /**
     * Time of the last accounted whole second, used with subTime to pace uploads.
     */
    long lastMills=System.currentTimeMillis();
    private static int time=5;	//两次联网取数据的间隔（秒）
    /**
     * Whole seconds gathered since the last upload; an upload fires once it reaches time.
     */
    long subTime=0;
    //显示CCTV
    List<CCTV> dataList;
    /**
     * Camera whose pictures loadCCTVUrlTask fills in; set just before that task starts.
     */
    private CCTV tempcctv;
    /**
     * Map rotation in degrees, 0 to 360, taken from the heading between the last two history
     * points.
     */
    float bearing=0;
    /**
     * Camera tilt: 45 degrees when the 3D setting is on, otherwise 0.
     */
    float tilt=0;
    ImageView imgOnMap;		//用于检测用户触摸地图
    /******车盒子相关*******/
    private final static int Type_Broadcast=1;
    private final static int Type_Event=2;
    private final static int Type_CCTV=3;
    private final static int Type_Highway_Show=4;
    private final static int Type_Highway_Hide=5;
    private final static int Type_Highway_Hide_2=6;
    private final static int Type_Highway_Adapter=7;
    private final static int Type_Marker=10;
    /*******************/
    //地图上显示的收费站、服务区等数据
    private List<RoadPoiMDL> stations,services,conns;
    private List<DevicePoiMDL> vms,cctvs;
    private List<EventMDL> events,cons;
    private List<Marker> tollMarkers,conMarkers,eventMarkers,serviceMarkers,weatherMarkers,vmsMarkers,cctvMarkers,connMarkers;
    /**
     * Rows of the highway strip adapter, one map of string fields per station.
     */
    List<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();
    
	/**
	 * Content is set before init so its findViewById calls can find the views; the map view's own
	 * lifecycle starts last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWidthOutTitle(R.layout.activity_navi);
		init();
		
		initPopWindow();
		
		mMapView.onCreate(savedInstanceState);
	}
	
	/**
	 * Finds the views, creates the marker and model lists, wires every listener, and finally
	 * starts the socket-address lookup.
	 */
	private void init(){
		mMapView=(MapView)findViewById(R.id.mMapView);
        aMap = mMapView.getMap();
        
        btnLocation=(Button)findViewById(R.id.btnLocation);
        btnzup=(Button)findViewById(R.id.btnzup);
        btnzdown=(Button)findViewById(R.id.btnzdown);
        btnBack=(Button)findViewById(R.id.btnBack);
        btnReport=(Button)findViewById(R.id.btnReport);
        btnMenu=(ToggleButton)findViewById(R.id.btnMenu);
        btnNavi=(Button)findViewById(R.id.btnNavi);
        btnSetting=(Button)findViewById(R.id.btnSetting);
        tvBottomSpace=(TextView)findViewById(R.id.tvBottomSpace); 
        tvBroadcast=(TextView)findViewById(R.id.tvBroadcast); 
        lvHighway=(ListView)findViewById(R.id.lvHighway);       
        imgOnMap=(ImageView)findViewById(R.id.imgOnMap);  
        // Opens on a fixed starting position at the default zoom, pointing north, with no tilt,
        // animated over 500 ms, until the first location arrives.
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(23.144780, 113.262177), initMapZoom, 0, 0)), 500,null );
        initBaseMapView(mMapView,true);
     
        rlPopContent=(RelativeLayout)findViewById(R.id.rlPopContent);
        btnClose=(Button)findViewById(R.id.btnClose);
        pager=(ViewPager)findViewById(R.id.pager);
        tgHighway=(ToggleButton)findViewById(R.id.tgHighway);
        btnTest=(ToggleButton)findViewById(R.id.btnTest);
        // The adapter wraps the popViews list itself, so adding or removing a view followed by
        // notifyDataSetChanged updates the pager.
        adapter=new CustomViewPagerAdapter(popViews);
        pager.setAdapter(adapter);
        
        navi_key=getResources().getString(R.string.navi_key);
        navi=new Navi(this);
 
        // A speech synthesizer is built now; onPause destroys it and onResume builds a new one.
        read=new VoiceRead();
        tollMarkers=new ArrayList<Marker>();
        conMarkers=new ArrayList<Marker>();
        eventMarkers=new ArrayList<Marker>();
        serviceMarkers=new ArrayList<Marker>();
        cctvMarkers=new ArrayList<Marker>();
        weatherMarkers=new ArrayList<Marker>();
        vmsMarkers=new ArrayList<Marker>();
        connMarkers=new ArrayList<Marker>();
        
        stations=new ArrayList<RoadPoiMDL>();
        services=new ArrayList<RoadPoiMDL>();
        conns=new ArrayList<RoadPoiMDL>();
        vms=new ArrayList<DevicePoiMDL>();
        cctvs=new ArrayList<DevicePoiMDL>();
        events=new ArrayList<EventMDL>();
        cons=new ArrayList<EventMDL>();
        
        // The highway adapter reads mylist directly, so loadRoadDataTask and drawHighway change
        // that list and then notify the adapter.
        highwayAdapter=new RoadPicAdapter(NaviActivity.this,mylist);
        lvHighway.setAdapter(highwayAdapter);
        
        btnLocation.setOnClickListener(clickListener);
        btnzup.setOnClickListener(clickListener);
        btnzdown.setOnClickListener(clickListener);
        btnBack.setOnClickListener(clickListener);
        btnNavi.setOnClickListener(clickListener);
        btnSetting.setOnClickListener(clickListener);
        btnClose.setOnClickListener(clickListener);
        btnReport.setOnClickListener(clickListener);
        
        tgHighway.setOnCheckedChangeListener(changeListener);
        btnTest.setOnCheckedChangeListener(changeListener);
        // The info-window adapter acts as the tap handler for markers: AMap calls it when a
        // marker's window opens, which happens after markerClickListener returns false.
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        
        btnNavi.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Long press shows or hides the simulation toggle; returning true consumes the long
				// press so no click follows.
				if(btnTest.getVisibility()==View.VISIBLE){
					btnTest.setVisibility(View.GONE);
				}else{
					btnTest.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
        
        // A tap on empty map closes the window of the last tapped marker.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng arg0) {
				if(curMarker!=null)
					curMarker.hideInfoWindow();
			}
		});
        
        // A transparent overlay watches for touches: a finger down pauses camera following and
        // restarts the count, and returning false leaves the touch unconsumed.
        imgOnMap.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					isMoveTo=false;
					mapcount=0;
				}
				return false;
			}
		});
        
        initBaseMapView(mMapView,true);
        // Device id falls back to "1" when the application has no IMEI.
        new loadSocketsTask().execute(new String[]{navi_key,getCurrApplication().imei==null?"1":getCurrApplication().imei});
	}

	/**
	 * Buttons that move the camera act only once a location is known.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btnLocation){
				if(mLocation!=null){
					// Re-centres on the user at the current zoom and at the bearing from the
					// latest movement.
					initMapZoom=aMap.getCameraPosition().zoom;
					LatLng point=new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
					animTo(point,aMap.getCameraPosition().zoom,bearing);
				}
			}else if(v.getId()==R.id.btnBack){
				showExitDialog();
			}else if(v.getId()==R.id.btnNavi){
				openActivity(NaviSearchActivity.class);
			}else if(v.getId()==R.id.btnzup){
				if(mLocation!=null){
					LatLng point=new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
					initMapZoom=aMap.getCameraPosition().zoom;
					// Each press changes the zoom by half a level around the current position: 16
					// becomes 16.5, or 15.5 for zoom-out.
					initMapZoom+=0.5;
					animTo(point,initMapZoom,bearing);
				}
			}else if(v.getId()==R.id.btnzdown){
				if(mLocation!=null){
					LatLng point=new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
					initMapZoom=aMap.getCameraPosition().zoom;
					initMapZoom-=0.5;
					animTo(point,initMapZoom,bearing);
				}
			}else if(v.getId()==R.id.btnClose){
				if(rlPopContent.getVisibility()==View.VISIBLE){
					closePopView();
				}
			}else if(v.getId()==R.id.btnReport){
				// Reporting needs a logged-in user; otherwise the login screen opens along with a
				// prompt.
				if(getCurrApplication().isLogin()){
					openActivity(ReportActivity.class);
				}else{
					openActivity(ThirdLoginActivity.class);
					showShortToast("请先登录");
				}
			}
		}
	};

	/**
	 * Every layer toggle behaves the same way: the first check loads the layer, and later checks
	 * only show or hide the markers already built. If a load builds no markers, the next check
	 * loads again.
	 */
	CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener() {  
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			switch (v.getId()) {
			case R.id.btnMenu:
				if(isChecked){
					//展开菜单
					openPopMenu();
				}else{
					//合起菜单
					closePopMenu();
				}
				break;
			case R.id.btnMapService:
				if(isChecked){
					if(serviceMarkers.size()<=0){
						loadAllService();
					}else{
						for (Marker marker : serviceMarkers) {
							marker.setVisible(true);
						}
					}
				}else{
					for (Marker marker : serviceMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnCCTV:
				if(isChecked){
					if(cctvMarkers.size()<=0){
						loadAllCCTV();
					}else{
						for (Marker marker : cctvMarkers) {
							marker.setVisible(true);
						}
					}
				}else{
					for (Marker marker : cctvMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnTest:
				if(isChecked){
					// The simulated drive runs between two fixed points; the route between them is
					// computed by the route service.
					LatLng firstLng=new LatLng(23.143576, 113.535016);
					LatLng secLng=new LatLng(22.601026, 113.890108);
					
					//模拟导航，给定前后点即可
					naviTest(firstLng,secLng); 
				}else{
					// Turning simulation off stops the replay thread at its next check and clears
					// the broadcast, pop and highway state it built up.
					isMoniFlag=false;
					testrun.terminate();
					clearData();
				}
				break;
			case R.id.tgHighway:
				if(isChecked){
					openHighwayList();
				}else{
					closeHighwayList();
				}
				break;
			case R.id.btnEvent:
				if(isChecked){
					if(eventMarkers.size()<=0){
						loadAllEvent();
					}else{
						for (Marker marker : eventMarkers) {
							marker.setVisible(true);
						}
					}
				}else{
					for (Marker marker : eventMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnConstruction:
				if(isChecked){
					if(conMarkers.size()<=0){
						loadAllConstruct();
					}else{
						for (Marker marker : conMarkers) {
							marker.setVisible(true);
						}
					}
				}else{
					for (Marker marker : conMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnToll:
				if(isChecked){
					if(tollMarkers.size()<=0){
						loadAllToll();
					}else{
						for (Marker marker : tollMarkers) {
							marker.setVisible(true);
						}
					}
				}else{
					// Hiding toll stations also removes any route drawn from a toll dialog.
					if(driveline!=null){
						driveline.remove();
					}
					for (Marker marker : tollMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnConn:
				if(isChecked){
					if(connMarkers.size()<=0){
						loadAllConn();
					}else{
						for (Marker marker : connMarkers) {
							marker.setVisible(true);
						}
					}
				}else{
					for (Marker marker : connMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			case R.id.btnVMS:
				if(isChecked){
					if(vmsMarkers.size()<=0){
						loadAllVMS();
					}else{
						for (Marker marker : vmsMarkers) {
							marker.setVisible(true);
						}
					}
				}else{
					for (Marker marker : vmsMarkers) {
						marker.setVisible(false);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds no visible bubble for most layers. Each branch returns a hidden empty view and opens
	 * that marker's own dialog or pop page. Marker lists are searched in order, and the model is
	 * found by the marker's index in its list.
	 */
	AMap.InfoWindowAdapter infoWindowAdapter=new AMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker arg0) {
			if(tollMarkers.contains(arg0)){
				infoWindowView=new TextView(NaviActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// Entry at this index is valid because addPoisMarkerToMap appends the marker and
				// its station together.
				RoadPoiMDL eventMDL=stations.get(tollMarkers.indexOf(arg0));
				showTollDetail(eventMDL,arg0.getSnippet());
			}else if(eventMarkers.contains(arg0)){
				infoWindowView=new TextView(NaviActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.ShowEventDialog(NaviActivity.this,events.get(eventMarkers.indexOf(arg0)),arg0.getSnippet());
			}else if(conMarkers.contains(arg0)){
				infoWindowView=new TextView(NaviActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.ShowEventDialog(NaviActivity.this,cons.get(conMarkers.indexOf(arg0)),arg0.getSnippet());
			}else if(serviceMarkers.contains(arg0)){
				infoWindowView=new TextView(NaviActivity.this);
				infoWindowView.setVisibility(View.GONE);
				DialogHelper.showServerDialog(NaviActivity.this,services.get(serviceMarkers.indexOf(arg0)),arg0.getSnippet());
			}else if(cctvMarkers.contains(arg0)){
				infoWindowView=new TextView(NaviActivity.this);
				infoWindowView.setVisibility(View.GONE);
				// Picture URLs are fetched in the background; the task's dialog shows them when
				// they arrive.
				tempcctv=dataList.get(cctvMarkers.indexOf(arg0));
				new loadCCTVUrlTask().execute(new String[]{tempcctv.getPoiId()});
			}else if(connMarkers.contains(arg0)){
				// Interchanges get a real info window whose button starts navigation from the
				// current position.
				final RoadPoiMDL poi=conns.get(connMarkers.indexOf(arg0));
				infoWindowView=MapHelper.showInfoWindow(NaviActivity.this,mMapView,arg0,poi,null,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mLocation!=null){
							navi.launchNavigator(true, mLocation, poi);
						}
					}
				});
			}else if(vmsMarkers.contains(arg0)){
				infoWindowView=new TextView(NaviActivity.this);
				infoWindowView.setVisibility(View.GONE);
			}else if(popMarkers.contains(arg0)){
				infoWindowView=new TextView(NaviActivity.this);
				infoWindowView.setVisibility(View.GONE);
				int index=popMarkers.indexOf(arg0);
				// Opens the pop pane if needed and switches the pager to the page that belongs to
				// this marker.
				if(popViews!=null&&index<=popViews.size()){
					if(rlPopContent.getVisibility()!=View.VISIBLE){
						openPopView();
					}
					pager.setCurrentItem(index);
				}
			}else if(broadcastMarkers.contains(arg0)){
				infoWindowView=new TextView(NaviActivity.this);
				infoWindowView.setVisibility(View.GONE);
			}
			return infoWindowView;
		}

		@Override
		public View getInfoContents(Marker arg0) {
			return null;
		}
	};

	AMap.OnMarkerClickListener markerClickListener=new AMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker arg0) {
			curMarker=arg0;
			// Returning false keeps AMap's default handling, so the info window, and through it
			// the adapter above, still runs.
			return false;
		}
	};
	
	/**
	 * Inflates the layer menu once; the menu's toggles share changeListener with the screen's
	 * other toggles, so the switch on view id handles them all.
	 */
	private void initPopWindow(){
		LayoutInflater mLayoutInflater = (LayoutInflater) NaviActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mLayoutInflater.inflate(R.layout.pop_mapmenu, null);
		popMenu = new PopupWindow(v,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
		// Width leaves the extra-large margin on both sides: a 1080 px screen with 40 px margins
		// gives 1000 px.
		popMenu.setWidth(DensityHelper.getScreenWidth(NaviActivity.this) - getResources().getDimensionPixelSize(R.dimen.space_size_xxxlarge) * 2);
		popMenu.setHeight(getResources().getDimensionPixelSize(R.dimen.space_navi_popmenu_height));
		popMenu.update();
		if(popMenu!=null){
			btnService=(ToggleButton)v.findViewById(R.id.btnMapService);
			btnToll=(ToggleButton)v.findViewById(R.id.btnToll);
			btnEvent=(ToggleButton)v.findViewById(R.id.btnEvent);
			btnConstruction=(ToggleButton)v.findViewById(R.id.btnConstruction);
			btnCCTV=(ToggleButton)v.findViewById(R.id.btnCCTV);
			btnWeather=(ToggleButton)v.findViewById(R.id.btnWeather);
			btnConn=(ToggleButton)v.findViewById(R.id.btnConn);
			btnVMS=(ToggleButton)v.findViewById(R.id.btnVMS);
			
			pbWeather=(ProgressBar)v.findViewById(R.id.pbWeather);
			pbVMS=(ProgressBar)v.findViewById(R.id.pbVMS);
			pbEvent=(ProgressBar)v.findViewById(R.id.pbEvent);
			pbCon=(ProgressBar)v.findViewById(R.id.pbConstruction);
			pbToll=(ProgressBar)v.findViewById(R.id.pbToll);
			pbServer=(ProgressBar)v.findViewById(R.id.pbServer);
			pbCCTV=(ProgressBar)v.findViewById(R.id.pbCCTV);
			pbConn=(ProgressBar)v.findViewById(R.id.pbConn);
			
			btnService.setOnCheckedChangeListener(changeListener);
			btnCCTV.setOnCheckedChangeListener(changeListener);
			btnToll.setOnCheckedChangeListener(changeListener);
			btnConstruction.setOnCheckedChangeListener(changeListener);
			btnEvent.setOnCheckedChangeListener(changeListener);
			btnConn.setOnCheckedChangeListener(changeListener);
			btnVMS.setOnCheckedChangeListener(changeListener);
			
			btnMenu.setOnCheckedChangeListener(changeListener);
		}
	}
	
	//关闭二级下拉菜单
	private void closePopMenu(){
		if(popMenu.isShowing()){
			popMenu.dismiss();
		}
	}
	
	//打开二级下拉菜单
	private void openPopMenu(){
		if(popMenu!=null&&!popMenu.isShowing()){
			// Shown relative to the bottom of the window, shifted left by the default spacing and
			// raised 1.5 button heights: an 80 px button gives 120 px.
			popMenu.showAtLocation(btnMenu, Gravity.BOTTOM, -getResources().getDimensionPixelSize(R.dimen.space_size_default), btnMenu.getHeight()*3/2);
		}
	}
	
	//打开高速图片，如果高速详情窗口打开话，高速图片vision为gone
	private void openHighwayList(){
		// Does nothing while the pop pane is open and the highway toggle is unchecked, so the list
		// and the pane never show together.
		if(rlPopContent.getVisibility()== View.VISIBLE &&  !tgHighway.isChecked()){
			return;
		}
		if(lvHighway.getVisibility()!=View.VISIBLE){
    		lvHighway.setVisibility(View.VISIBLE);
    		tvBottomSpace.setVisibility(View.GONE);
    	}
    	if(tgHighway.getVisibility()!=View.VISIBLE){
    		tgHighway.setVisibility(View.VISIBLE);
    	}
    	
    	// Scrolls to the current start station. Rows are reversed against roadstations, so a match
    	// at index 2 of 10 stations is row 7.
    	for(int i=0;i<roadstations.size();i++){
    		RoadStationSiteMDL station=roadstations.get(i);
    		if((s1+"").equalsIgnoreCase(station.getPoiId()+"")){
    			setListViewPos(roadstations.size()-1-i);
    			break;
    		}
    	}
	}
	
	//隐藏高速图片，如果高速详情窗口打开话，高速图片vision为gone
	private void closeHighwayList(){
		// Unchecking the toggle calls changeListener, which calls this method again; that second
		// call finds the list already gone and stops.
		if(lvHighway.getVisibility()!=View.GONE){
    		lvHighway.setVisibility(View.GONE);
    		tvBottomSpace.setVisibility(View.INVISIBLE);
    		tgHighway.setChecked(false);
    	}
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	};
	
	/**
	 * Leaves the pager contents in place; only the pane is hidden.
	 */
	private void closePopView(){
		rlPopContent.setVisibility(View.GONE);
	}
	
	private void openPopView(){
		rlPopContent.setVisibility(View.VISIBLE);
		// Opening the pane hides the highway strip, because both use the same screen area.
		closeHighwayList();
	}
	
	/**
	 * Back and the back button both ask before leaving; only the confirm choice finishes the
	 * activity.
	 */
	private void showExitDialog(){
		DialogHelper.showComfirmDialog(this, "确定", "取消", "确定退出行车模式？", new ComfirmDialog.DialogOnclick() {
			@Override
			public void PerDialogclick(ComfirmDialog dialog) {
				dialog.dismiss();
				finish();
			}
		}, new ComfirmDialog.DialogOnclick() {
			@Override
			public void PerDialogclick(ComfirmDialog dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Reads all toll stations from the local database on a worker thread. The Type_Marker message
	 * closes the progress dialog once the markers are built.
	 */
	private void loadAllToll(){
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {	
			@Override
			public void run() {
				stations.clear();
				List<RoadPoiMDL> allstations=new RoadPoiDAL(NaviActivity.this).SelectByType(PoiTypeEnum.收费站.getCode());
				for (RoadPoiMDL poi : allstations) {
					addPoisMarkerToMap(poi,stations);
				}
				mHandler.sendEmptyMessage(Type_Marker);
			}
		}).start();
	}
	
	private void loadAllService(){
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {	
			@Override
			public void run() {
				services.clear();
				List<RoadPoiMDL> allservice=new ArrayList<RoadPoiMDL>();
				// Service areas are merged from four POI types, so services and serviceMarkers
				// keep one combined order.
				List<RoadPoiMDL> tempServices=new RoadPoiDAL(NaviActivity.this).SelectByType(PoiTypeEnum.停车服务区.getCode());
				allservice.addAll(tempServices);
				tempServices=new RoadPoiDAL(NaviActivity.this).SelectByType(PoiTypeEnum.全部服务区.getCode());
				allservice.addAll(tempServices);
				tempServices=new RoadPoiDAL(NaviActivity.this).SelectByType(PoiTypeEnum.只有加油站服务区.getCode());
				allservice.addAll(tempServices);
				tempServices=new RoadPoiDAL(NaviActivity.this).SelectByType(PoiTypeEnum.只有吃饭服务区.getCode());
				allservice.addAll(tempServices);
				for (RoadPoiMDL poi : allservice) {
					addPoisMarkerToMap(poi,services);
				}
				mHandler.sendEmptyMessage(Type_Marker);
			}
		}).start();
	}
	
	/**
	 * Loads interchanges without a progress dialog, so no Type_Marker message follows.
	 */
	private void loadAllConn(){
		new Thread(new Runnable() {	
			@Override
			public void run() {
				conns.clear();
				List<RoadPoiMDL> allstations=new RoadPoiDAL(NaviActivity.this).SelectByType(PoiTypeEnum.互通立交.getCode());
				for (RoadPoiMDL poi : allstations) {
					addPoisMarkerToMap(poi,conns);
				}
			}
		}).start();
	}
	
	/**
	 * VMS signs load the same way as interchanges: no dialog, no closing message.
	 */
	private void loadAllVMS(){
		new Thread(new Runnable() {	
			@Override
			public void run() {
				vms.clear();
				List<DevicePoiMDL> allVMS=new DevicePoiDAL(NaviActivity.this).SelectByType(DeviceTypeEnum.VMS.getCode());
				for (DevicePoiMDL device : allVMS) {
					addDevicesMarkerToMap(device,vms);
				}
			}
		}).start();
	}
	
	/**
	 * Loads every camera from the database, flags the ones the web service lists as broken, and
	 * then builds markers.
	 */
	private void loadAllCCTV(){
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {	
			@Override
			public void run() {
				cctvs.clear();
				// dataList is rebuilt on each load to stay index-aligned with the markers added
				// below.
				dataList=new ArrayList<CCTV>();
				List<DevicePoiMDL> allCCTV=new DevicePoiDAL(NaviActivity.this).SelectByType(DeviceTypeEnum.CCTV.getCode());
				
				//获取所有坏的CCTV
				JSONObject object=new CctvWS().GetBreakCCTV();
				// If the broken-camera call fails or returns no data array, the exception skips
				// flagging, and every camera keeps the break flag it was loaded with.
				try {
					JSONArray array=object.getJSONArray("data");
					for (DevicePoiMDL cctv : allCCTV) {
						cctv.setBreakCCTV(isBreakCCTV(cctv.getDeviceId()+"",array));
					}
				} catch (Exception e) {
				}
				
				for (DevicePoiMDL poi : allCCTV) {
					addDevicesMarkerToMap(poi,cctvs);
				}
				Message msg=new Message();
				msg.what=Type_Marker;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Linear scan: true as soon as any entry's deviceid string equals the id, false for an empty
	 * array.
	 */
	private boolean isBreakCCTV(String deviceId,JSONArray array){
		boolean result=false;
		for(int i=0;i<array.length();i++){
			if(JsonUtil.GetString((JSONObject)array.opt(i),"deviceid").equals(deviceId)){
				result=true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Fetches events of the major-event type over every line from the web service and turns each
	 * into a marker; a null response leaves the layer empty.
	 */
	private void loadAllEvent(){
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {	
			@Override
			public void run() {
				JSONObject result=new EventWS().GetTrafficEventsByByLines(0,EventTypeEnum.重大事件.getCode(),0);
				events.clear();
				if(null!=result){
					List<EventMDL> list=(List<EventMDL>)JsonTransfer.fromJson(result,new TypeToken<List<EventMDL>>(){}.getType());
					if(null!=list&&list.size()>0){
						for (EventMDL event : list) {
							addEventMarkersToMap(event,events);
						}
					}
				}
				Message msg=new Message();
				msg.what=Type_Marker;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Same as loadAllEvent, but with the planned-construction type and the cons list.
	 */
	private void loadAllConstruct(){
		DialogHelper.showProgressDialog(this, "");
		new Thread(new Runnable() {	
			@Override
			public void run() {
				JSONObject result=new EventWS().GetTrafficEventsByByLines(0,EventTypeEnum.计划施工.getCode(),0);
				cons.clear();
				if(null!=result){
					List<EventMDL> list=(List<EventMDL>)JsonTransfer.fromJson(result,new TypeToken<List<EventMDL>>(){}.getType());
					if(null!=list&&list.size()>0){
						for (EventMDL event : list) {
							addEventMarkersToMap(event,cons);
						}
					}
				}
				Message msg=new Message();
				msg.what=Type_Marker;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Positions an event by coor_y as latitude and coor_x as longitude. Any event with a latitude
	 * or longitude of zero or below is skipped before a marker or model entry is added.
	 */
	private void addEventMarkersToMap(EventMDL eventMDL,List<EventMDL> events){
		double lat=ObjectHelper.Convert2Double(eventMDL.getCoor_y());
		double lon=ObjectHelper.Convert2Double(eventMDL.getCoor_x());
		if(lat<=0||lon<=0){
			return;
		}
		String disString="";
		LatLng end=new LatLng(lat, lon);
		if(mLocation!=null){
			LatLng start=new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
			// Snippet is the straight-line distance in km: 12345 m gives 12.345 before rounding to
			// two places. It stays empty until a location is known.
			disString=NumberUtil.round(AMapUtils.calculateLineDistance(start, end)/1000, 2)+"";
		}
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(eventMDL.getEventCauseName()).snippet(disString);
		markerOption.perspective(true);
		markerOption.draggable(true);
		// The marker list is picked by the event's own type, while the model goes into the list
		// passed in.
		if(eventMDL.getEventtype().equals(EventTypeEnum.重大事件.getCode())){
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapevent));
			Marker marker=aMap.addMarker(markerOption);
			eventMarkers.add(marker);
		}else{
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcon));
			Marker marker=aMap.addMarker(markerOption);
			conMarkers.add(marker);
		}
		events.add(eventMDL);
	}
	
	/**
	 * Skips devices whose road is missing from the local road table, or whose coordinates are not
	 * positive; no marker or model entry is then added.
	 */
	private void addDevicesMarkerToMap(DevicePoiMDL devicePoi,List<DevicePoiMDL> devices){
		int roadoldid=devicePoi.getRoadOldId();
		RoadOldMDL roadOldMDL=new RoadOldDAL(NaviActivity.this).Select(roadoldid);
		if(roadOldMDL==null||roadOldMDL.equals("")){
			return;
		}
		double lat=Double.parseDouble(devicePoi.getCoor_y());
		double lon=Double.parseDouble(devicePoi.getCoor_x());
		if(lat<=0||lon<=0){
			return;
		}
		String disString="";
		LatLng end=new LatLng(lat,lon);
		if(mLocation!=null){
			double distance=NumberUtil.round(AMapUtils.calculateLineDistance(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), end)/1000, 2);
			// Device snippets carry a labelled distance with km, while POI snippets carry the bare
			// number.
			disString+="离我直线距离："+distance+"km";
		}

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(devicePoi.getName()).snippet(disString);
		markerOption.perspective(true);
		markerOption.draggable(true);
		// Sorts the marker by device type; broken cameras get their own icon.
		if(devicePoi.getDeviceTypeCode().equalsIgnoreCase(DeviceTypeEnum.VMS.getCode())){
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_vms));
			Marker marker=aMap.addMarker(markerOption);
			if(!vmsMarkers.contains(marker)){
				vmsMarkers.add(marker);
			}
		}else if(devicePoi.getDeviceTypeCode().equalsIgnoreCase(DeviceTypeEnum.CCTV.getCode())){
			//如果是坏的摄像头则用坏的摄像头标识显示
			if(devicePoi.isBreakCCTV()){
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera_break));
			}else{
				markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera));
			}
			Marker marker=aMap.addMarker(markerOption);
			if(!cctvMarkers.contains(marker)){
				cctvMarkers.add(marker);
			}
			
			//CCTV的数据需要另外放到一个类，自定义弹出框的时候需要用到
			CCTV cctv=new CCTV();
			cctv.setPoiId(devicePoi.getDeviceId()+"");
			cctv.setLat(ObjectHelper.Convert2Double(devicePoi.getCoor_y()));
			cctv.setLon(ObjectHelper.Convert2Double(devicePoi.getCoor_x()));
			cctv.setPoiName(devicePoi.getName());
			cctv.setRoadId(devicePoi.getRoadOldId()+"");
			cctv.setIsbeak(devicePoi.isBreakCCTV());
			// Appended only for cameras, in step with cctvMarkers.
			dataList.add(cctv);
		}
		
		devices.add(devicePoi);
	}
	
	/**
	 * Same filtering as for devices; then picks a toll, interchange or service icon by point type
	 * and appends marker and model together.
	 */
	private void addPoisMarkerToMap(RoadPoiMDL roadPoiMDL,List<RoadPoiMDL> pois){
		int roadoldid=roadPoiMDL.getRoadOldId();
		RoadOldMDL roadOldMDL=new RoadOldDAL(NaviActivity.this).Select(roadoldid);
		if(roadOldMDL==null||roadOldMDL.equals("")){
			return;
		}
		double lat=Double.parseDouble(roadPoiMDL.getCoor_y());
		double lon=Double.parseDouble(roadPoiMDL.getCoor_x());
		if(lat<=0||lon<=0){
			return;
		}
		String disString="";
		LatLng end=new LatLng(lat,lon);
		if(mLocation!=null){
			LatLng start=new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
			double distance=NumberUtil.round(AMapUtils.calculateLineDistance(start, end)/1000, 2);
			// Bare kilometre figure; showTollDetail later receives it as the distance to show.
			disString+=distance+"";
		}

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(roadPoiMDL.getName()).snippet(disString);
		markerOption.perspective(true);
		markerOption.draggable(true);
		if(roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
			// Toll and service icons are drawn with the first two characters of the name.
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(getTextBitmap(roadPoiMDL.getName().substring(0, 2),R.drawable.icon_station)));
			Marker marker=aMap.addMarker(markerOption);
			if(!tollMarkers.contains(marker)){
				tollMarkers.add(marker);
			}
		}else if(roadPoiMDL.getPointType().equalsIgnoreCase(PoiTypeEnum.互通立交.getCode())){
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_conn));
			Marker marker=aMap.addMarker(markerOption);
			connMarkers.add(marker);
		}else{
			markerOption.icon(BitmapDescriptorFactory.fromBitmap(getTextBitmap(roadPoiMDL.getName().substring(0, 2),R.drawable.icon_service)));
			Marker marker=aMap.addMarker(markerOption);
			if(!serviceMarkers.contains(marker)){
				serviceMarkers.add(marker);
			}
		}
		pois.add(roadPoiMDL);
	}

	/**
	 * Inflates the marker layout, sets the title and the background icon (skipped when resId is
	 * 0), and renders the view to a bitmap for the marker.
	 */
	private Bitmap getTextBitmap(String title,int resId){
		View view=LayoutInflater.from(this).inflate(R.layout.view_item_map_stationmarker, null, false);
		TextView tvTitle=(TextView)view.findViewById(R.id.tvName);
		LinearLayout llIcon=(LinearLayout)view.findViewById(R.id.llIcon);
		tvTitle.setText(title);
		if(resId!=0){
			llIcon.setBackgroundResource(resId);
		}
		return ImageUtil.getBitmapFromView(view);
	}
	
	/**
	 * 显示收费站详细内容
	 * @param poi	收费站
	 * @param intervalDistance	与当前位置的距离
	 */
	private void showTollDetail(final RoadPoiMDL poi,String intervalDistance) {
		// The dialog's first button draws a driving route from the current position to the
		// station, and its second starts navigation there. Both do nothing until a location is
		// known.
		DialogHelper.showTollDialog(this, poi, intervalDistance, true, new ITollOverlayBtnClick() {
			@Override
			public void onBtnClick(LatLng point) {
				if(mLocation==null){
					return;
				}
				RouteSearch search = new RouteSearch(NaviActivity.this);
				search.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
					
					@Override
					public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
						
					}
					
					@Override
					public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
						// Draws only when the route search returned code 0 with at least one path;
						// the previous route line is removed first.
						if (rCode == 0) {
							if (result != null && result.getPaths() != null
									&& result.getPaths().size() > 0) {

								if(driveline!=null){
									driveline.remove();
								}
								List<DrivePath> drivePath = result.getPaths();
								
								PolylineOptions polylineOptions = new PolylineOptions();
							    polylineOptions.color(getResources().getColor(R.color.lightgreen));
							    polylineOptions.width(12);
								
								// Points from every step of every returned path go into one green
								// 12 px polyline.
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
					}
					
					@Override
					public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
						
					}
				});
				
				LatLonPoint startPoint = new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude());
				LatLonPoint endPoint = new LatLonPoint(point.latitude, point.longitude);
				RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
				search.calculateDriveRouteAsyn(query);
				
				// Frames the user and the station together with 10 px padding while the route is
				// being computed.
				LatLngBounds bounds=new LatLngBounds.Builder().include(new LatLng(mLocation.getLatitude(),mLocation.getLongitude())).include(new LatLng(point.latitude,point.longitude)).build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));			
			}
		},new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mLocation!=null){
					navi.launchNavigator(true, mLocation, poi);
				}
			}
		});
	}
	
	//搜索三个点之间的数据
	private void searchPoi(){
		// Builds the position message from the history. Walking back from the newest point, it
		// keeps each point more than 20 m from the last one kept, and stops at three. With fewer
		// than three, only the newest point is sent.
		if(pois!=null&&pois.size()>0){
			List<AMapLocation> threePois=new ArrayList<AMapLocation>();
			AMapLocation curPoi=pois.get(pois.size()-1);
			threePois.add(curPoi);
			// Chosen points go newest first: with points A, B, C, D (D newest), D is kept, then C
			// if it is more than 20 m from D, and so on.
			for(int i=pois.size()-2;i>=0;i--){
				AMapLocation end=pois.get(i);
				if(is20Miles(curPoi,end)){
					threePois.add(end);
					curPoi=end;
				}
				if(threePois.size()==3){
					break;
				}
			}
			
			String loctionstrstr = "";
			if(threePois.size()==3){
				for (AMapLocation aa : threePois) {
					LatLng latlng = MapHelper.Convert_GCJ02_To_BD09(aa.getLongitude(), aa.getLatitude());
					// Each point is converted to BD09 and written as lon,lat,bearing,speed;
					// followed by a semicolon; speed is multiplied by 3.6, so 20 m/s becomes 72
					// km/h.
					loctionstrstr += latlng.longitude + "," + latlng.latitude + "," + (int)aa.getBearing() +"," + (int)(aa.getSpeed()*3.6) + ";";
				}
			}else if(threePois.size()<3&&threePois.size()>0){
				AMapLocation aa=threePois.get(0);
				LatLng latlng = MapHelper.Convert_GCJ02_To_BD09(aa.getLongitude(), aa.getLatitude());
				loctionstrstr += latlng.longitude + "," + latlng.latitude + "," + (int)aa.getBearing() +"," + (int)(aa.getSpeed()*3.6) + ";";
			}
			
			// Removes the trailing semicolon; at least one point is always written, because the
			// newest point is always kept.
			loctionstrstr = loctionstrstr.substring(0, loctionstrstr.length() - 1);
			if (!TextUtils.isEmpty(loctionstrstr) && tcp != null) {
				// Frame layout: #, app key, IMEI, session, the code 201 and the points, separated
				// by bars and ended by &.
				String param="#"+navi_key+"|"+getCurrApplication().imei+"|"+session+"|201|"+loctionstrstr+"&";
				tcp.write(param.getBytes());
			} else {
				// Without a socket nothing is sent; a new address lookup starts instead.
				if(tcp==null){
					new loadSocketsTask().execute(new String[]{navi_key,getCurrApplication().imei==null?"1":getCurrApplication().imei});
				}
			}
		}
	}
	
	//判断两点直线距离是否超过20米，服务器需要3个点（前两点+当前点）
	private boolean is20Miles(AMapLocation start,AMapLocation end){
		LatLng startPoi=new LatLng(start.getLatitude(), start.getLongitude());
		LatLng endPoi=new LatLng(end.getLatitude(), end.getLongitude());
		if(AMapUtils.calculateLineDistance(startPoi, endPoi)>20){
			return true;
		}
		return false;
	}
	
	/**
	 * Real locations drive the screen only outside simulation. During simulation the first real
	 * location is still kept, so buttons that need a position work.
	 */
	@Override
	protected void afterLocation(AMapLocation location) {
		if(location!=null){
			if(!isMoniFlag){
				mLocation=location;
				// Bearing is cleared before the base class sees the location; map rotation comes
				// from bearing, worked out in handleLocation.
				mLocation.setBearing(0);
				super.afterLocation(mLocation);
				handleLocation();
				// The street name fills the broadcast line only while it has nothing else to show.
				if(TextUtils.isEmpty(tvBroadcast.getText().toString())){
					tvBroadcast.setText(mLocation.getStreet());
				}
				
			}else if(mLocation==null){
				mLocation=location;
			}
			
		}
	}
	
	//处理地图部分
	private void handleLocation(){
		// clearMarkersFlag only ever grows, so once eight uploads have passed, every update drops
		// the oldest broadcast item and pop page.
		if(clearMarkersFlag>=8){
			removeBroadcast();
		}
		
		// With fewer than two points in the history, the point is always added; after that, only
		// when it is more than 20 m from the newest.
		if(pois.size()>1){
			if(is20Miles(pois.get(pois.size()-1),mLocation)){
				pois.add(mLocation);
			}
		}else{
			pois.add(mLocation);
		}
		
		LatLng point=new LatLng(pois.get(pois.size()-1).getLatitude(),pois.get(pois.size()-1).getLongitude());
		float direction=0;
		if(pois.size()>1){
			LatLng lastPoi=new LatLng(pois.get(pois.size()-2).getLatitude(),pois.get(pois.size()-2).getLongitude());
			direction=getAngle(lastPoi,point);
		}
		
		// Identical last points give NaN from getAngle, which fails this range test, so the
		// previous bearing stays.
		if(direction<360&&direction>-360){
			bearing=direction;
			if(bearing<0){
				bearing+=360;
			}
		}
		
		// While following, the camera moves to the newest history point. After a touch, following
		// resumes after eight more updates: seven raise mapcount to 7, and the eighth sets
		// isMoveTo.
		if(isMoveTo){
			animTo(point,aMap.getCameraPosition().zoom, bearing);
		}else{
			if(mapcount>=Stop_Location_Count){
				isMoveTo=true;
			}else{
				mapcount=mapcount+1;
			}
		}
		
		// Elapsed time is added in whole seconds per fix; the leftover milliseconds carry over to
		// the next fix, so a 900 ms gap adds 0 now and counts toward the next second.
		long nowMills=System.currentTimeMillis();
		subTime=subTime+(nowMills-lastMills)/1000;		//换算成秒
		lastMills=nowMills-(nowMills-lastMills)%1000;
		Log.e("desTime", subTime+"s");
		// Example: updates 2 s apart add 2 s each, so the third update reaches 6 s and triggers an
		// upload, and subTime goes back to 0.
		if(subTime>=time){
			startLoad=true;
		}
		
		if(startLoad){
			startLoad=false;
			subTime=0;
			//查询三个点,前后点距离都在20米以上
			searchPoi();
			
			clearMarkersFlag++;
		}
	}
	
	/**
	 * Compass-style heading from l1 to l2, using the latitude change as x and the longitude change
	 * as y: north is 0, east is 90 and west is -90. Moving from (0,0) to (1,1) gives 45.
	 */
	private float getAngle(LatLng l1,LatLng l2){
		double px2=l2.latitude;
		double px1=l1.latitude;
		double py2=l2.longitude;
		double py1=l1.longitude;
		
		double x=px2-px1;
		double y=py2-py1;
		double hypotenuse=Math.sqrt(Math.pow(x, 2)+Math.pow(y,2));
		double cos=x/hypotenuse;
		double radian=Math.acos(cos);
		// Equals radian times 180 over pi; a radian of 0 gives pi/0 = infinity, and so an angle of
		// 0.
		float angle=(float) (180/(Math.PI/radian));
		// acos only gives 0 to 180, so a westward longitude change flips the sign.
		if(y<0){
			angle=-angle;
		}else if(y==0&&x<0){
			angle=180;
		}
		return angle;
	}
	
	/**
	 * Stops speech, destroys the synthesizer, and stops any simulation replay at its next check.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Speech is stopped and the synthesizer destroyed on pause; it is rebuilt on resume.
		read.cancel();
		isMoniFlag=false;
		testrun.terminate();
	}
	
	@Override
	protected void onDestroy() {
		// The car box connection ends with the screen.
		if(tcp!=null){
			// The socket is closed before the base class tears the activity down.
			tcp.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Rebuilds the synthesizer destroyed in onPause, and applies settings again, because they may
	 * have changed on another screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		if(read.mTts==null){
			read=new VoiceRead();
		}
		// With simulation checked and a route still loaded, real locations are ignored again; no
		// replay thread is started here.
		if(btnTest.isChecked()&&testroute!=null&&testroute.size()>0){
			isMoniFlag=true;
		}
		
		initSetting();
	}
	
	/**
	 * Requests location updates every 1000 ms from GPS or network, depending on the setting; then
	 * applies the traffic layer and 3D settings.
	 */
	private void initSetting(){
		if(!GlobalData.isGPS){
			mLocClient.requestLocationData("network", 1000, 15, myListener);
		}else{
			mLocClient.requestLocationData("gps", 1000, 15, myListener);
		}
		
		if(GlobalData.isRoadTraff){
			aMap.setTrafficEnabled(true);
		}else{
			aMap.setTrafficEnabled(false);
		}
		
		// 3D view tilts the camera 45 degrees and zooms to 19.
		if(GlobalData.isTilt){		//是否打开了3D视图
			tilt=45;
			initMapZoom=19;
			aMap.setMapTextZIndex(2);
		}else{
			tilt=0;
			aMap.setMapTextZIndex(0);
		}
	}
	
	/**
	 * Moves to a point at the current zoom and tilt, pointing north, over 500 ms.
	 */
	private void animTo(LatLng ll){
		initMapZoom=aMap.getCameraPosition().zoom;
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, initMapZoom, tilt, 0)), 500, null);
	}

	/**
	 * A zoom of 0 means keep the current zoom. Directions inside ±360 are made non-negative, so
	 * -90 becomes 270; other values, NaN included, give a north-up camera.
	 */
	private void animTo(LatLng ll,float zoom,float direction){
		if(zoom==0){
			initMapZoom=aMap.getCameraPosition().zoom;
		}else{
			initMapZoom=zoom;
		}
		if(direction<360&&direction>-360){
			if(direction<0){
				direction+=360;
			}
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, initMapZoom, tilt, direction)), null);
		}else{
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(ll, initMapZoom, tilt, 0)), null);
		}
	}
	
	/**
	 * Runs on the main thread for each JSON object that tcp_receive parses, and branches on the
	 * cmd field.
	 */
	private void handleCommand(JSONObject obj){
		String cmd=JsonUtil.GetString(obj,"cmd");
		// Command 500 stores the session index sent in data.index.
		if(cmd.equalsIgnoreCase("500")){
			JSONObject data=JsonUtil.GetJsonObject(obj, "data");
			session=ObjectHelper.Convert2Int(JsonUtil.GetString(data, "index"));
			Log.e("session", session+"");
		}else if(cmd.equalsIgnoreCase("499")){
			session=-1;
		}else if(cmd.equalsIgnoreCase("801")){		//当前高速
			JSONObject data=JsonUtil.GetJsonObject(obj, "data");
			if(data!=null){
				//draw highway picture
				int roadid=ObjectHelper.Convert2Int(JsonUtil.GetString(data,"roadid"));
				int startstation=ObjectHelper.Convert2Int(JsonUtil.GetString(data,"startstation"));
				int endstation=ObjectHelper.Convert2Int(JsonUtil.GetString(data,"endstation"));
				int direction=ObjectHelper.Convert2Int(JsonUtil.GetString(data,"direction"));
				RoadOldMDL old=new RoadOldDAL(NaviActivity.this).Select(roadid);
				// An unknown road clears the highway state, then hides the list and its toggle
				// through the handler.
				if(old==null){
					roadold=0;
					s1=0;
					s2=0;
					dir=-1;
					mHandler.sendEmptyMessage(Type_Highway_Hide_2);
					return;
				}else{
					// A repeat report for the same road, start station and direction is ignored
					// while the list is showing.
					if(roadid==roadold && startstation==s1 && direction==dir && lvHighway.getVisibility()==View.VISIBLE){
						return;
					}
				}
				
				// A new direction on the same road needs its stations loaded again.
				if(direction!=dir){
					roadstations=new ArrayList<RoadStationSiteMDL>();
				}
				roadold=roadid;
				s1=startstation;
				s2=endstation;
				dir=direction;
				Log.e("s1,s2",s1+","+s2);
				drawHighway(roadold+"",dir+"");
			}else{
				// No data means the car has left the highway; the list is hidden only if a road
				// was being shown.
				if(roadold>0){
					mHandler.sendEmptyMessage(Type_Highway_Hide);
					roadold=0;
					s1=0;
					s2=0;
					dir=-1;
				}
			}
		}else if(cmd.equalsIgnoreCase("802")){		//当前定位所附近的收费站、广播信息
			try {
				JSONArray arr=obj.getJSONArray("data");
				for(int i=0;i<arr.length();i++){
					JSONObject object=arr.getJSONObject(i);
					
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("poiid", JsonUtil.GetString(object,"poiid"));
					String poitype=JsonUtil.GetString(object,"poitype");
					map.put("poitype", poitype);
					String longitude=JsonUtil.GetString(object, "longitude");
					map.put("longitude", longitude);
					String latitude=JsonUtil.GetString(object, "latitude");
					map.put("latitude", latitude);
					String content=JsonUtil.GetString(object,"content");
					map.put("content", content);
					
					// Cameras become pop pages through the handler. Other points add their
					// non-empty content to the broadcast queue, add a marker when the coordinates
					// are positive, and send one broadcast message each.
					if(poitype.equalsIgnoreCase(DeviceTypeEnum.CCTV.getCode())){
						Message msg=new Message();
						msg.obj=object.toString();
						msg.what=Type_CCTV;
						mHandler.sendMessage(msg);
					}else{					
						
						if(!TextUtils.isEmpty(content)&&!poitype.equalsIgnoreCase(DeviceTypeEnum.CCTV.getCode())){
							map.put("content", content);
							map.put("interval", "0");
							broadcastContents.add(map);
						}
						
						double lat=ObjectHelper.Convert2Double(latitude);
						double lon=ObjectHelper.Convert2Double(longitude);
						// Icon is chosen by point type; unknown types get the service icon.
						if(lat>0&&lon>0){
							LatLng end=new LatLng(lat, lon);
							MarkerOptions markerOption = new MarkerOptions();
							markerOption.position(end);
							markerOption.title(poitype).snippet(content);
							markerOption.perspective(true);
							markerOption.draggable(true);
							if(poitype.equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
								markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapstation));
							}else if(poitype.equalsIgnoreCase(DeviceTypeEnum.超速仪.getCode())){
								markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_maptest));
							}else if(poitype.equalsIgnoreCase(DeviceTypeEnum.VMS.getCode())){
								markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera));	
							}else{
								markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapservice));
							}
							
							broadcastMarkers.add(aMap.addMarker(markerOption));
						}
						
						// One broadcast message per item, so each item can advance the spoken
						// queue by one.
						Message msg=new Message();
						msg.what=Type_Broadcast;
						mHandler.sendMessage(msg);
					}
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if(cmd.equalsIgnoreCase("803")){		//当前路径事件
			// Every event in the array becomes its own pop page through the handler.
			try {
				JSONArray arr=obj.getJSONArray("data");
				for(int i=0;i<arr.length();i++){
					JSONObject object=arr.getJSONObject(i);
					Message msg=new Message();
					msg.what=Type_Event;
					msg.obj=object;
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(cmd.equalsIgnoreCase("804")){		//当前道路语音播报信息
			try {
				JSONArray arr=obj.getJSONArray("data");
				for(int i=0;i<arr.length();i++){
					JSONObject object=arr.getJSONObject(i);
					String pointid=JsonUtil.GetString(object, "pointid");
					String longitude=JsonUtil.GetString(object, "longitude");
					String latitude=JsonUtil.GetString(object, "latitude");
					String pointname=JsonUtil.GetString(object, "pointname");
					
					// Points with both coordinates get a broadcast marker; the voice texts are
					// queued whether or not a marker was added.
					if(!TextUtils.isEmpty(longitude)&&!TextUtils.isEmpty(latitude)){
						double lat=Double.parseDouble(latitude);
						double lon=Double.parseDouble(longitude);
						
						LatLng end=new LatLng(lat, lon);
						MarkerOptions markerOption = new MarkerOptions();
						markerOption.position(end);
						markerOption.title(pointname).snippet(pointname);
						markerOption.perspective(true);
						markerOption.draggable(true);
						markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapbroadcast));
						broadcastMarkers.add(aMap.addMarker(markerOption));
						
					}
					
					// Each non-empty voice text is queued with its interval and id.
					JSONArray arrContent=object.getJSONArray("voicetext");
					for(int j=0;j<arrContent.length();j++){
						JSONObject obj1=arrContent.getJSONObject(j);
						String content=JsonUtil.GetString(obj1, "content");
						if(!TextUtils.isEmpty(content)){
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("content", content);
							map.put("interval", JsonUtil.GetString(obj1, "interval"));
							map.put("id",JsonUtil.GetString(obj1, "id"));
							broadcastContents.add(map);
						}
					}
				}
				
				// One broadcast message for the whole batch, so only the next queued item is
				// spoken now; the rest wait for later broadcast messages.
				Message msg=new Message();
				msg.what=Type_Broadcast;
				mHandler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the view work sent from worker threads, from the socket and from handleCommand, all on
	 * the main thread.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			int what=msg.what;
			if(what==Type_Broadcast){
				//循环播放语音
				if(broadcastContents.size()>0&&broadcastIndex<broadcastContents.size()-1){
					String content=broadcastContents.get(++broadcastIndex).get("content");
					tvBroadcast.setText(content);
					read.playText(content);
				}
			}else if(what==Type_CCTV){
				String jsonStr=msg.obj.toString();
				try {
					JSONObject object=new JSONObject(jsonStr);
					showCCTVPop(object);
					closeHighwayList();
				} catch (Exception e) {
				}	
			}else if(what==Type_Event){
				String jsonStr=msg.obj.toString();
				try {
					JSONObject object=new JSONObject(jsonStr);
					showEventPop(object);
				} catch (Exception e) {	
				}				
			}else if(what==Type_Highway_Show){
				if(tgHighway.getVisibility()!=View.VISIBLE){
		    		tgHighway.setVisibility(View.VISIBLE);
		    	}
		    	if(tgHighway.isChecked()){
		    		openHighwayList();
		    	}
			}else if(msg.what==Type_Highway_Adapter){
				highwayAdapter.notifyDataSetChanged();
			}else if(msg.what==Type_Highway_Hide){
				closeHighwayList();
			}else if(msg.what==Type_Marker){
				// Sent by the layer loaders once their markers are built, to close the progress
				// dialog they opened.
				DialogHelper.closeProgressDialog();
			}else if(msg.what==Type_Highway_Hide_2){
				closeHighwayList();
				tgHighway.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * When the loaded stations belong to this road, only the start station in each row changes,
	 * and the strip is refreshed and shown. Otherwise the stations are fetched in the background.
	 */
	private void drawHighway(String roadoldid,String direction){
		if(roadstations!=null&&roadstations.size()>0&&roadoldid.equalsIgnoreCase(roadstations.get(0).getRoadOldId()+"")){
			for(int i=mylist.size()-1;i>=0;i--){
				HashMap<String, String> map=mylist.get(i);
				map.put("startstation", s1+"");
			}
			mHandler.sendEmptyMessage(Type_Highway_Adapter);
			mHandler.sendEmptyMessage(Type_Highway_Show);
			return;
		}
		
		new loadRoadDataTask().execute(new String[]{roadoldid,direction});
	}
	
	/**
	 * 设置listview当前位置
	 * @param pos	listview的索引
	 */
	private void setListViewPos(int pos) {
		lvHighway.setSelected(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			lvHighway.smoothScrollToPosition(pos);
		} else {
			lvHighway.setSelection(pos);
		}
	}
	
	/**
	 * Adds a page with the camera name and the picture from the remark field, shows it as the
	 * newest page, adds a matching camera marker and opens the pane.
	 */
	private void showCCTVPop(JSONObject object){
		String poiid=JsonUtil.GetString(object, "poiid");
		String poitype=JsonUtil.GetString(object, "poitype");
		String longitude=JsonUtil.GetString(object, "longitude");
		String latitude=JsonUtil.GetString(object, "latitude");
		String content=JsonUtil.GetString(object,"content");
		String name=JsonUtil.GetString(object,"name");
		String url=JsonUtil.GetString(object, "remark");
		
		View cctvView=LayoutInflater.from(this).inflate(R.layout.view_navi_cctv, null);
		TextView tvTitle=(TextView)cctvView.findViewById(R.id.tvTitle);
		ImageView imgPic=(ImageView)cctvView.findViewById(R.id.imgPic);
		
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)imgPic.getLayoutParams();
		// Picture is a square half the screen width: a 1080 px screen gives 540 by 540.
		params.height=DensityHelper.getScreenWidth(this)/2;
		params.width=params.height;
		if(!TextUtils.isEmpty(name)){
			tvTitle.setText(name);
		}
		
		if(!TextUtils.isEmpty(url)){
			CurrApplication.mLoader.DisplayImage(url, imgPic, R.drawable.base_nodata,false);
		}
		
		popViews.add(cctvView);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(popViews.size()-1);
		
		double lat=ObjectHelper.Convert2Double(latitude);
		double lon=ObjectHelper.Convert2Double(longitude);
		
		LatLng end=new LatLng(lat, lon);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(poitype).snippet(content);
		markerOption.perspective(true);
		markerOption.draggable(true);
		
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcamera));
		// Page and marker are appended together, keeping popViews and popMarkers aligned for
		// getInfoWindow and removeBroadcast.
		popMarkers.add(aMap.addMarker(markerOption));
		
		if(rlPopContent.getVisibility()!=View.VISIBLE){
			openPopView();
		}
	}
	
	/**
	 * Same as showCCTVPop, but the page holds the event text and the marker icon depends on
	 * whether the event is planned construction.
	 */
	private void showEventPop(JSONObject object){
		String poiid=JsonUtil.GetString(object, "eventid");
		String eventtype=JsonUtil.GetString(object, "eventtype");
		String longitude=JsonUtil.GetString(object, "longitude");
		String latitude=JsonUtil.GetString(object, "latitude");
		String content=JsonUtil.GetString(object,"content");
		
		View eventView=LayoutInflater.from(this).inflate(R.layout.view_navi_event, null);
		TextView tvContent=(TextView)eventView.findViewById(R.id.tvContent);
		tvContent.setText(content);
		
		popViews.add(eventView);
		adapter.notifyDataSetChanged();
		pager.setCurrentItem(popViews.size()-1);
		
		double lat=ObjectHelper.Convert2Double(latitude);
		double lon=ObjectHelper.Convert2Double(longitude);
		
		LatLng end=new LatLng(lat, lon);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(end);
		markerOption.title(eventtype).snippet(content);
		markerOption.perspective(true);
		markerOption.draggable(true);
		if(eventtype.equalsIgnoreCase(EventTypeEnum.计划施工.getCode())){
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapcon));
		}else{
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mapevent));
		}
		
		popMarkers.add(aMap.addMarker(markerOption));
		
		if(rlPopContent.getVisibility()!=View.VISIBLE){
			openPopView();
		}
	}
	
	/**
	 * 当达到一个范围，清除数据（图钉、数据等）
	 */
	int clearMarkersFlag=0;
	private final int clearMin=2;
	/**
	 * Drops the oldest broadcast item with its marker and the oldest pop page with its marker.
	 * Afterwards broadcastIndex points at the last item left, so only items queued later are
	 * spoken.
	 */
	private synchronized void removeBroadcast(){
		if(broadcastContents!=null&&broadcastContents.size()>0){
			broadcastContents.remove(0);
			if(broadcastMarkers.size()>0){
				broadcastMarkers.get(0).remove();
				broadcastMarkers.remove(0);
			}
			broadcastIndex=broadcastContents.size()-1;
		}
		// Removing page 0 and marker 0 together keeps the two lists aligned.
		if(popViews!=null&&popViews.size()>0){
			popViews.remove(0);
			popMarkers.get(0).remove();
			popMarkers.remove(0);
			adapter.notifyDataSetChanged();
		}
	}
	
	//当前播报到的位置
	int broadcastIndex=-1;
	/**
	 * Queue of texts to speak, each a map with at least content and interval; broadcastIndex marks
	 * the last one played.
	 */
	List<HashMap<String,String>> broadcastContents=new ArrayList<HashMap<String,String>>();
	/**
	 * broadcastMarkers are added for pushed points and removed oldest first; popMarkers stay in
	 * step with popViews.
	 */
	List<Marker> broadcastMarkers=new ArrayList<Marker>(),popMarkers=new ArrayList<Marker>();
	
	/**
	 * Wraps one cloud speech synthesizer; playText gives itself as the listener, and its callbacks
	 * do nothing.
	 */
	class VoiceRead implements SynthesizerListener{
		SpeechSynthesizer mTts=null;
		int textIndex;
		public VoiceRead() {
			//1.创建 SpeechSynthesizer 对象, 第二个参数： 本地合成时传 InitListener
			mTts= SpeechSynthesizer.createSynthesizer(NaviActivity.this, null);
			//2.合成参数设置
			mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");//设置发音人
			mTts.setParameter(SpeechConstant.SPEED, "50");//设置语速
			mTts.setParameter(SpeechConstant.VOLUME, "80");//设置音量，范围 0~100
			mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		}
		
		//3.开始合成
		public void playText(String content){
			// Any return code other than 0 or 21001 shows a toast with the code.
			int code = mTts.startSpeaking(content, this);
			if(code != 0 && code != 21001){
				DialogHelper.showTost(NaviActivity.this, "语音合成失败,错误码: "+ code);
			}
		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
		
		}

		@Override
		public void onCompleted(SpeechError arg0) {
			
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		
		}

		@Override
		public void onSpeakBegin() {
			
		}

		@Override
		public void onSpeakPaused() {
		
		}

		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {
		
		}

		@Override
		public void onSpeakResumed() {
		
		}
		
		/**
		 * Destroys the synthesizer and sets it to null, so onResume can tell that a new one is
		 * needed.
		 */
		public void cancel(){
			if(mTts!=null){
				mTts.stopSpeaking();
				mTts.destroy();
				mTts=null;
			}
		}
	}
	
	private ProgressBar pbWeather,pbVMS,pbEvent,pbCon,pbToll,pbServer,pbCCTV,pbConn;
	private ToggleButton btnToll,btnConstruction,btnEvent,btnService,btnVMS,btnCCTV,btnWeather,btnConn;
	
	/**********模拟数据相关********************/
	List<LatLonPoint> testroute = new ArrayList<LatLonPoint>();
	int testIndex=0;	//测试点
	boolean isMoniFlag=false;	//判断是否是模拟导航，不是的话在定位显示自己的位置
	/**
	 * One runner is reused for every simulation; start re-arms its flag before a new thread runs
	 * it.
	 */
	private TestRun testrun=new TestRun();
	/**
	 * Replays the computed route on a background thread, one point per second, through the same
	 * history, upload and camera paths as real locations.
	 */
	private class TestRun implements Runnable{
		
			/**
			 * Volatile, so terminate called on the main thread is seen by the replay loop at its
			 * next point.
			 */
			private volatile boolean isRunning=true;

			public void start(){
				isRunning=true;
			}
			
			public void terminate(){
				isRunning=false;
			}
			
			@Override
			public void run() {
				try {
					if (testroute != null && testroute.size() > 0) {
						// History starts fresh, so searchPoi uses only simulated points.
						pois.clear();
						int aa=0;
						int direction=0;
						int step=0;
						for (int i=0;i < testroute.size() && isRunning;i++) {
							LatLng currPoint=new LatLng(testroute.get(i).getLatitude(), testroute.get(i).getLongitude());
							if(i>0){
								LatLng prePoint=new LatLng(testroute.get(i-1).getLatitude(), testroute.get(i-1).getLongitude());
								// The int cast turns NaN from two identical points into 0,
								// pointing north.
								direction = (int) getAngle(prePoint,currPoint);
							}

							AMapLocation aMapLocation=new AMapLocation("");
							aMapLocation.setLatitude(currPoint.latitude);
							aMapLocation.setLongitude(currPoint.longitude);
							pois.add(aMapLocation);
							
							//每5个点查询一次
							if(++step==5){
								searchPoi();
								step=0;
								clearMarkersFlag++;
							}
							
							// Each simulated point goes to the base class's location listener as a
							// location.
							mListener.onLocationChanged(aMapLocation);
							initMapZoom=aMap.getCameraPosition().zoom;
							// Same clearing rule as handleLocation, but the removal is posted
							// because view and marker changes must run on the main thread.
							if(clearMarkersFlag>=8){
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										removeBroadcast();
									}
								});
							}
							// Follows the camera through the handler, or counts toward resuming
							// follow after a touch: seven points bring mapcount to 7.
							if(isMoveTo){
								final LatLng movePoint=currPoint;
								final int moveDirection=direction;
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										animTo(movePoint,initMapZoom, moveDirection);
									}
								});
							}else{
								mapcount++;
								if(mapcount>=Stop_Location_Count){
									isMoveTo=true;
								}
							}
							
							try {
								Thread.sleep(1000);
								aa++;	//模拟的时候1秒一帧
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	Thread moniThread;
	/**
	 * Asks the route service for a driving route between the two points; routeSearchListener
	 * starts the replay when it arrives.
	 */
	private void naviTest(LatLng firstLng,LatLng secLng){
		//模拟数据
    	RouteSearch routeSearch=new RouteSearch(this);
    	routeSearch.setRouteSearchListener(routeSearchListener);
    	RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				new LatLonPoint(firstLng.latitude,
								firstLng.longitude),
				new LatLonPoint(secLng.latitude,secLng.longitude));
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
				null, "");// 参数依次为起终点、驾车模式、途经点、避让区域、避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 开始算路 
    }
    
    RouteSearch.OnRouteSearchListener routeSearchListener=new RouteSearch.OnRouteSearchListener() {
		
		@Override
		public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {
			
		}
		
		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
			// Only a success code with at least one path starts a replay; the first path's step
			// polylines are joined into testroute.
			DialogHelper.closeProgressDialog();
			if(rCode==0&&result!=null){
				if(result.getPaths()!=null&&result.getPaths().size()>0){
					DrivePath drivePath=result.getPaths().get(0);
					List<DriveStep> steps=drivePath.getSteps();
					testroute.clear();
					for(DriveStep driveStep:steps){
						testroute.addAll(driveStep.getPolyline());
					}
					
					// Real locations are ignored from here on, and a new thread runs the re-armed
					// runner.
					if (testroute.size() > 0) {
						isMoniFlag=true;
						
						testrun.start();
				    	moniThread=new Thread(testrun);
						moniThread.start();
					}
				}
			}
		}
		
		@Override
		public void onBusRouteSearched(BusRouteResult arg0, int arg1) {
			
		}
	};   
	
	/**
	 * Resets everything the broadcasts and pop pages built: queue, index, markers, pages, pane,
	 * highway toggle and broadcast text.
	 */
	private void clearData(){
		broadcastContents.clear();
		broadcastIndex=-1;
		for (Marker marker : broadcastMarkers) {
			marker.remove();
		}
		broadcastMarkers.clear();
		for (Marker marker : popMarkers) {
			marker.remove();
		}
		popMarkers.clear();
		popViews.clear();
		if(rlPopContent.getVisibility()==View.VISIBLE){
			closePopView();
		}
		tgHighway.setChecked(false);
		tgHighway.setVisibility(View.GONE);
		tvBroadcast.setText("");
	}
	
	/****************/
	class loadRoadDataTask extends AsyncTask<String, Object, List<RoadStationSiteMDL>>{
		String direction="";
		/**
		 * Replaces roadstations, and rebuilds mylist in reverse order with the current start
		 * station. The first station gets the arrow flag "1" and ends up as the last row. A null
		 * result leaves the old rows and does not show the strip.
		 */
		@Override
		protected void onPostExecute(List<RoadStationSiteMDL> result) {
			super.onPostExecute(result);
			roadstations=new ArrayList<RoadStationSiteMDL>();
			if(result!=null){
				roadstations.addAll(result);
				
				mylist.clear();
				for(int i=roadstations.size()-1;i>=0;i--){
					RoadStationSiteMDL station=roadstations.get(i);
					
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("stationname", station.getStationName());
					map.put("pointtype", station.getPointtype());
					map.put("mile", station.getMiles()+"");
					map.put("startstation", s1+"");
					map.put("poiid", station.getPoiId()+"");
					map.put("trafficcolor", station.getTrafficColorCode());
					
					if(i==0){
						map.put("arrawup", "1");
					}else{
						map.put("arrawup", "0");
					}
					mylist.add(map);
				}
				
				highwayAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessage(Type_Highway_Show);
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Fetches the stations of the road and direction from the line service and maps the JSON
		 * to the station model list.
		 */
		@Override
		protected List<RoadStationSiteMDL> doInBackground(String... params) {
			int roadoldid=ObjectHelper.Convert2Int(params[0]);
			direction=params[1];
			JSONObject result=new LineWS().getStationByLines(roadoldid,direction+"");
			List<RoadStationSiteMDL> roadStation=(List<RoadStationSiteMDL>)JsonTransfer.fromJson(result,new TypeToken<List<RoadStationSiteMDL>>(){}.getType());
			return roadStation;
		}
		
	}
	
	/**
	 * Fetches picture URLs for one camera and shows them in a camera dialog, filling in tempcctv.
	 */
	class loadCCTVUrlTask extends AsyncTask<String, String, JSONObject>{
		String deviceid;
		List<CCTV> cctvs=new ArrayList<CCTV>();
		ShowCCTVsDialog dialog;
		/**
		 * Sends the logged-in user's id, or an empty id converted to an int when nobody is logged
		 * in.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			deviceid=params[0];
			String userId="";
			if(getCurrApplication().isLogin()){
				userId=getCurrApplication().getUserLoginer(NaviActivity.this).getUserid();
			}
			return new CctvWS().GetCCTVPictureURL(deviceid, ObjectHelper.Convert2Int(userId));
		}
		
		/**
		 * Dialog is built when the task is created and shown before the background work starts.
		 */
		public loadCCTVUrlTask() {
			dialog = DialogHelper.showCCTVsDialog(NaviActivity.this);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		/**
		 * A null response closes the dialog. A success status fills tempcctv from the first data
		 * entry: three picture URLs, favourite flag ("0" means not a favourite), picture time and
		 * name.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result==null){
				dialog.dismiss();
			}else{
				if(JsonUtil.GetJsonStatu(result)){
					try{
						JSONObject object=(JSONObject)result.getJSONArray("data").opt(0);
						tempcctv.setImageurl3(JsonUtil.GetString(object, "picturefile3"));
						tempcctv.setImageurl2(JsonUtil.GetString(object, "picturefile2"));
						tempcctv.setImageurl(JsonUtil.GetString(object, "picturefile"));
						if(JsonUtil.GetString(object, "isfavorite").equalsIgnoreCase("0")){
							tempcctv.setIsfav(false);
						}else{
							tempcctv.setIsfav(true);
						}
						tempcctv.setModified(JsonUtil.GetString(object, "picturetime"));
						tempcctv.setPoiName(JsonUtil.GetString(object, "name"));
						cctvs.add(tempcctv);
						dialog.setData(cctvs);
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
			}		
		}
	}
    
  //===========STATRT 连接socket服务器，取车机盒子数据==============
 	private class loadSocketsTask extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		/**
		 * On a success status, starts a socket client on its own thread using the first address
		 * returned; any parse or connect-setup error is only logged.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(JsonUtil.GetJsonStatu(result)){
				try {
					JSONObject object=result.getJSONArray("data").getJSONObject(0);
					String socketip=JsonUtil.GetString(object, "socketip");
					int socketport=ObjectHelper.Convert2Int(JsonUtil.GetString(object, "socketport"));
					
					tcp=new TCPSocketConnect(tcpcallbak);
					tcp.setAddress(socketip, socketport);
					tcpThread=new Thread(tcp);
					tcpThread.start();
				} catch (Exception e) {
					Log.e("tcpError", e.getMessage());
				}
			}
		}

		/**
		 * Looks up the socket address for this app key and device id.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			String appkey=params[0];
			String deviceid=params[1];
			JSONObject result=new LocationWS().getSockets(appkey,deviceid);	
			return result;
		}
 	}
 	
 	/**
 	 * Receives raw bytes from the socket thread; only the receive callback does any work.
 	 */
 	TCPSocketCallback tcpcallbak =new TCPSocketCallback() {
					
		@Override
		public void tcp_receive(byte[] buffer) {
			// Decodes the buffer as UTF-8, joining lines without separators, then splits on '#'
			// and handles each piece as JSON on the main thread. A parse error ends work on this
			// buffer; an error while handling skips that piece.
			try {    		
				StringBuffer sb = new StringBuffer();
				InputStream is = new ByteArrayInputStream(buffer);
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
				String data = "";
				while((data=br.readLine())!=null){
					sb.append(data);
				}
				String result=sb.toString();
				if(result.trim()!=""){
					String[] jsonStrs=result.trim().split("#");
					for(int i=0;i<jsonStrs.length;i++){
						final JSONObject json = new JSONObject(jsonStrs[i]);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									handleCommand(json);
								} catch (Exception e) {
								}
							}
						});
					}
				}
			} catch (Exception e) {
				
			}
		}
		
		@Override
		public void tcp_disconnect() {
		}
		
		@Override
		public void tcp_connected() {				
			
		}
	};
	//===========END 连接socket服务器，取车机盒子数据==============
}
