/*
 * Lets the user pick a place on an AMap map by long-pressing it, reverse-geocodes the point, and
 * then saves it under the page's type, or shows a panel with distance, navigation and a favorite
 * toggle. A long press stores latlonPoint and sends an async RegeocodeQuery. searchListener sets
 * mCurrentPoiItem, places a single marker and opens its info window, which in turn builds the
 * popup and updates the confirm button or bottom panel. mCurrentPoiItem, latlonPoint, mLocation
 * and type are shared by all handlers; those reading mCurrentPoiItem expect a successful geocode
 * to have run first.
 */
package com.belrero.gst;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.common.Navi;
import com.belrero.gst.model.NaviFavMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.DialogHelper;

public class NaviSearchMapActivity extends BaseMapActivity{
	MapView mMapView;
	AMap aMap;
	/**
	 * Read from the intent's "type" extra and compared case-insensitively with
	 * NaviSearchActivity's constants to pick the title, show the confirm button, or show the
	 * bottom panel.
	 */
	String type="";
	
	/**
	 * Used only for the first camera move; geocode results zoom to 15 instead.
	 */
	float zoom=16;
	/**
	 * Point of the latest long press, replaced by the point of the answered query; showBottom
	 * measures distance to it.
	 */
	private LatLonPoint latlonPoint ;
	LinearLayout llBottom;
	TextView tvName,tvDistance,tvAddress,tvMapTips;
	LinearLayout llButtons;
	ToggleButton tgFav;
	Button btnMap;
	Button btnNavi;
	Navi navi;
	NaviFavDAL favDAL;
	private GeocodeSearch geocoderSearch;
	/**
	 * At most one marker is kept; the previous one is removed before a new one is added.
	 */
	private Marker mCurrentMarker;

	/**
	 * User position from the application, or the first fix from afterLocation; while null,
	 * distance is blank and navigation does nothing.
	 */
	AMapLocation mLocation;
	
	Dialog dialog;

	/**
	 * Null until the first successful reverse geocode.
	 */
	private PoiItem mCurrentPoiItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navisearch_map);
		// The starting intent must carry extras with a "type" string, since type is dereferenced
		// right away.
		type=getIntent().getExtras().getString("type");
		if(type.equalsIgnoreCase(NaviSearchActivity.Type_Home))
			setTitle("家");
		else if(type.equalsIgnoreCase(NaviSearchActivity.Type_Company))
			setTitle("公司");
		else
			setTitle("地图选点");
		
		init();
		mMapView.onCreate(savedInstanceState);
	}
	private void init(){
		
		mMapView=(MapView)findViewById(R.id.mMapView);
		aMap=mMapView.getMap();
		
		llBottom=(LinearLayout) findViewById(R.id.llBottom);
		tvName=(TextView) findViewById(R.id.tvName);
		tvDistance=(TextView) findViewById(R.id.tvDistance);
		tvAddress=(TextView) findViewById(R.id.tvAddress);
		tvMapTips=(TextView) findViewById(R.id.tvMapTips);
		llButtons=(LinearLayout) findViewById(R.id.llButtons);
		tgFav=(ToggleButton) findViewById(R.id.tgFav);
		btnMap=(Button) findViewById(R.id.btnMap);
		btnNavi=(Button) findViewById(R.id.btnNavi);
		tvMapTips.setVisibility(View.VISIBLE);
		
		// May still be null here if no fix exists yet; afterLocation fills it later.
		mLocation= getCurrApplication().getmLocation();
		LatLng target=new LatLng(23.14478, 113.262177);
		// Moves to a fixed target at zoom 16 over 500 ms before the user picks anything.
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, zoom, 0, 0)), 500, null);
		
		
		initBaseMapView(mMapView, true);
		
		navi =new Navi(this);
		favDAL=new NaviFavDAL(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(searchListener);
		
		aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(LatLng point) {
				// Each long press overwrites latlonPoint and sends a new query with a 200 m
				// radius; the result arrives later in searchListener.
				latlonPoint = new LatLonPoint(point.latitude, point.longitude);
				RegeocodeQuery query = new RegeocodeQuery(latlonPoint, 200,
						"autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
				geocoderSearch.getFromLocationAsyn(query);
			} 
		});
		aMap.setInfoWindowAdapter(infoWindowAdapter);
		getRightButton().setBackgroundResource(
				R.drawable.btn_blue_selector);
		getRightButton().setText("确定");
		int padding=getResources().getDimensionPixelSize(R.dimen.space_size_default);
		getRightButton().setPadding(padding, 0, padding, 0);
		
		btnNavi.setOnClickListener(clickListener);
		getRightButton().setOnClickListener(clickListener);
		tgFav.setOnClickListener(clickListener);
	
	}
	
	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoContents(Marker marker) {
			// Returning null here lets getInfoWindow supply the whole popup.
			return null;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Building the popup is also where the page reacts to a new pick, so the panel
			// refreshes each time the marker's info window opens.
			View view = getInfoView();
			if(!type.equalsIgnoreCase(NaviSearchActivity.Type_Home)&&
					!type.equalsIgnoreCase(NaviSearchActivity.Type_Company)){
				showBottom();
			}
			return view;
		}
	};
	private void showBottom(){
		llBottom.setVisibility(View.VISIBLE);
		llButtons.setVisibility(View.VISIBLE);
		btnMap.setVisibility(View.GONE);
		tvName.setText(mCurrentPoiItem.getTitle());
		tvAddress.setText(mCurrentPoiItem.getSnippet());
		String disStr="";
		if(mLocation!=null){
			LatLng start=new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			LatLng end=new LatLng(latlonPoint.getLatitude(), latlonPoint.getLongitude());
			
			// calculateLineDistance returns meters, so 2345 m becomes 2.345 before
			// NumberUtil.round keeps two decimals and "km" is appended.
			float disKM=AMapUtils.calculateLineDistance(start, end);
			disStr=NumberUtil.round(disKM/1000, 2)+"km";
		}
		
		tvDistance.setText(disStr);
		
		// The toggle shows whether a record with this POI id is already stored.
		NaviFavMDL favMDL=favDAL.Select(mCurrentPoiItem.getPoiId());
		if(favMDL!=null)
			tgFav.setChecked(true);
		else
			tgFav.setChecked(false);
	}
	/**
	 * 获取infowindow样式
	 */
	private View getInfoView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.pop_navisearch_mappoi, null);
		TextView tvName =(TextView) view.findViewById(R.id.tvName);
		tvName.setText(mCurrentPoiItem.getTitle());
		// Confirm is offered only when picking home or company.
		if(type.equalsIgnoreCase(NaviSearchActivity.Type_Company)||type.equalsIgnoreCase(NaviSearchActivity.Type_Home)){
			getRightButton().setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.btnBaseRight){//确定
				savePoi();
			}else if(v.getId()==R.id.btnNavi){//开始导航
				// Navigation starts from mLocation; without a known position the click is ignored.
				if(mLocation!=null){
					LatLng end=new LatLng(mCurrentPoiItem.getLatLonPoint().getLatitude(),
							mCurrentPoiItem.getLatLonPoint().getLongitude());
					navi.launchNavigator(true,mLocation, end);
				}
			}else if(v.getId()==R.id.tgFav){//是否收藏
				// Toggles by looking up the POI id: insert when absent, delete when present.
				NaviFavMDL favMDL=favDAL.Select(mCurrentPoiItem.getPoiId());
				if(favMDL==null){
					favMDL=new NaviFavMDL();
					favMDL.setName(mCurrentPoiItem.getTitle());
					favMDL.setPoiid(mCurrentPoiItem.getPoiId());
					favMDL.setCoor_x(String.valueOf(mCurrentPoiItem.getLatLonPoint().getLongitude()));
					favMDL.setCoor_y(String.valueOf(mCurrentPoiItem.getLatLonPoint().getLatitude()));
					favMDL.setSeq(mCurrentPoiItem.getSnippet());
					// Stored as Type_Fav whatever type this page was opened with.
					favMDL.setType(NaviSearchActivity.Type_Fav);
					
					Boolean ret=favDAL.Insert(favMDL);
					if(ret){
						dialog=new Dialog(NaviSearchMapActivity.this, R.style.baseCustomDialog);
						View view=LayoutInflater.from(NaviSearchMapActivity.this).inflate(R.layout.dialog_navisearch_fav_success, null);
						dialog.setContentView(view);
						dialog.show();
						// Closes the success dialog after 2000 ms, skipping it if the activity is
						// finishing or the dialog is already gone.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if (!NaviSearchMapActivity.this.isFinishing() && dialog.isShowing())
									dialog.dismiss();
							}
						}, 2*1000);
					}
				}else {
					// The toast appears only when the delete succeeds.
					Boolean result = favDAL.DeleteByid(mCurrentPoiItem.getPoiId());
					if (result) 
						DialogHelper.showTost(NaviSearchMapActivity.this,
								"取消收藏成功");
				}
			}
		}
	};
	
	private void savePoi() {
		NaviFavMDL fav=new NaviFavMDL();
		NaviFavDAL	favDAL=new NaviFavDAL(this);
		
		fav.setName(mCurrentPoiItem.getTitle());
		fav.setCoor_x(String.valueOf(mCurrentPoiItem.getLatLonPoint().getLongitude()));
		fav.setCoor_y(String.valueOf(mCurrentPoiItem.getLatLonPoint().getLatitude()));
		// Saved under the page's own type, such as home or company.
		fav.setType(type);
		
		fav.setSeq(mCurrentPoiItem.getSnippet());
		// A POI without an id gets the current time in milliseconds as its id.
		if(!TextUtils.isEmpty(mCurrentPoiItem.getPoiId())){
			fav.setPoiid(mCurrentPoiItem.getPoiId());
		}else
			fav.setPoiid(String.valueOf(System.currentTimeMillis()));
		
		Boolean ret=favDAL.Insert(fav);
		if(ret){
			// The same record is inserted again as history only after the first insert succeeds;
			// if it fails, the page stays open.
			fav.setType(NaviSearchActivity.Type_History);
			
			favDAL.Insert(fav);
			
			finish();
		}
	}
	
	private GeocodeSearch.OnGeocodeSearchListener searchListener = new GeocodeSearch.OnGeocodeSearchListener() {

		/**
		 * 逆地理编码回调
		 */
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Only rCode 0 with a formatted address is handled; anything else leaves the marker
			// and current POI unchanged.
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					// latlonPoint is taken from the query of this result, so the marker, title
					// and POI always belong to the same press.
					latlonPoint = result.getRegeocodeQuery().getPoint();
					LatLng point = new LatLng(latlonPoint.getLatitude(),
							latlonPoint.getLongitude());
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							point, 15));
					if(mCurrentMarker!=null)
						mCurrentMarker.remove();
					String title=result.getRegeocodeAddress()
							.getFormatAddress();
					// The first POI of the result is preferred; otherwise a PoiItem is built from
					// the formatted address with a suffix, used as its id, title and snippet.
					if(result.getRegeocodeAddress().getPois()!=null&&
							result.getRegeocodeAddress().getPois().size()>0){
						mCurrentPoiItem = result.getRegeocodeAddress().getPois().get(0);
					}else {
						mCurrentPoiItem=new PoiItem(title+"附近",
								latlonPoint, title+"附近",
								title+"附近");
					}
					mCurrentMarker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 0.5f).position(point).title(title)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_navisearch_mapselect)));
					// Opening the info window calls infoWindowAdapter, which shows the confirm
					// button or the bottom panel.
					mCurrentMarker.showInfoWindow();
					
				}
			}
		}

		/**
		 * 地理编码查询回调
		 */
		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}
	};
	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		// Only the first fix is kept, so later updates do not change the start used for distance
		// and navigation.
		if(mLocation==null)
			mLocation=location;
	}
}
