/*
 * Shows nearby service sites both as a pull-to-refresh list and as map markers, stacked in one
 * frame with buttons to switch between them. A progress dialog is shown while the location is
 * awaited. The first location passed to afterLocation is stored in mLocation and starts a single
 * background fetch of nearby sites by longitude and latitude. The fetched sites replace the
 * contents of the shared list that both the adapter and the markers draw from. Switching to the
 * map rebuilds the markers from that list. The right-hand button opens a search screen with the
 * stored coordinates once a location is known.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.reflect.TypeToken;
import com.belrero.gst.adapter.YTCardShopAdapter;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.model.YTCardShopMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.YTCardWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YTCardBusinessNetWorkActivity extends BaseMapActivity {

	FrameLayout main;
	View listView;
	View mapView;
	MapView mMapView;
	AMap aMap;
	Button btnTomap;
	Button btnToList;
	YTCardShopAdapter adpter;
	List<YTCardShopMDL> list;

	PullToRefreshListView lvPullList;

	List<Marker> markers;

	AMapLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.frame_content);
		init();
		// This has to run after init, because init is what assigns mMapView; the map view then
		// receives the saved state.
		mMapView.onCreate(savedInstanceState);
	}

	private void init() {
		setTitle("该模块信息是由广东联合电子服务股份有限公司提供");
		main = (FrameLayout) findViewById(R.id.content_frame);

		setRightRes(R.drawable.btn_search_f1);

		mapView = LayoutInflater.from(this).inflate(R.layout.view_ytcardmap,
				null);
		mMapView = (MapView) mapView.findViewById(R.id.mapView);
		aMap = mMapView.getMap();

		// The camera starts at zoom level 10 before any markers or location are applied.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(10));

		btnToList = (Button) mapView.findViewById(R.id.btnToList);
		btnToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToList();
			}
		});
		initBaseMapView(mMapView, true);

		markers = new ArrayList<Marker>();

		listView = LayoutInflater.from(this).inflate(
				R.layout.activity_businessnetwork, null);
		lvPullList = (PullToRefreshListView) listView
				.findViewById(R.id.lvPullList);
		btnTomap = (Button) listView.findViewById(R.id.btnTomap);
		btnTomap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMap();
			}
		});

		list = new ArrayList<YTCardShopMDL>();
		adpter = new YTCardShopAdapter(this, list);
		lvPullList.setAdapter(adpter);

		// The list layer is added after the map, so the frame draws it on top of the map until
		// goToMap hides it.
		main.addView(mapView);
		main.addView(listView);

		aMap.setOnMarkerClickListener(markerClickListener);
		aMap.setInfoWindowAdapter(infoWindowAdapter);

		showIOSProgressDialog("正在获取您的位置");
	}

	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

		@Override
		public View getInfoWindow(Marker arg0) {
			// Returning null here makes the map keep its default window frame and call
			// getInfoContents for the body.
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {

			View view = MapHelper.showInfoWindow(
					YTCardBusinessNetWorkActivity.this, mMapView, marker, 5);
			return view;
		}
	};

	AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {
			// Returning false leaves the map's default marker-click handling in place, which opens
			// the info window built by infoWindowAdapter.
			return false;
		}
	};

	@Override
	protected void onRightClick(View v) {
		// Until the first location arrives, the search button does nothing.
		if (mLocation == null) {
			return;
		}
		Intent intent = new Intent(this, YTCardNWFindActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("lon", mLocation.getLongitude() + "");
		bundle.putString("lat", mLocation.getLatitude() + "");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 跳转到地图
	 */
	private void goToMap() {
		listView.setVisibility(View.GONE);
		mapView.setVisibility(View.VISIBLE);
		// Markers are rebuilt every time the map is shown, so they match the sites most recently
		// loaded into the list.
		showOverlays();
	}

	/**
	 * 跳转到列表
	 */
	private void goToList() {
		listView.setVisibility(View.VISIBLE);
		mapView.setVisibility(View.GONE);
	}

	private void showOverlays() {
		// When the list is empty, this returns early, so any markers already on the map are left
		// in place.
		if (list == null || list.size() <= 0) {
			return;
		}
		// Markers already added to the map are removed before the local marker list is cleared.
		for (Marker marker : this.markers) {
			marker.remove();
		}
		this.markers.clear();
		for (int i = 0; i < list.size(); i++) {
			YTCardShopMDL twcardShopMDL = list.get(i);
			// The site coordinates arrive as values that ObjectHelper converts to doubles, and
			// LatLng takes latitude first.
			double golatitude = ObjectHelper.Convert2Double(twcardShopMDL
					.getArealat());
			double golongitude = ObjectHelper.Convert2Double(twcardShopMDL
					.getArealon());
			LatLng latLng = new LatLng(golatitude, golongitude);
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(latLng);
			markerOption.title(twcardShopMDL.getAreaname()).snippet(
					twcardShopMDL.getAreatype());
			markerOption.perspective(true);
			markerOption.draggable(true);
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_map_market_red));
			markers.add(aMap.addMarker(markerOption));
		}
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		// Only the first location triggers a load. Later fixes go straight to the base class, and
		// mLocation keeps the first fix, which is what the search button sends.
		if (mLocation == null) {

			mLocation = location;
			loadData();
		}

		super.afterLocation(location);
	}

	private void loadData() {
		// Longitude goes first and latitude second, the same order in which getNearSite receives
		// them.
		new loadDataTask().execute(new String[] {
				mLocation.getLongitude() + "", mLocation.getLatitude() + "" });
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return new YTCardWS().getNearSite(params[0], params[1]);

		}

		@Override
		protected void onPreExecute() {
			YTCardBusinessNetWorkActivity.this.showIOSProgressDialog("正在获取数据");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			YTCardBusinessNetWorkActivity.this.closeIOSProgressDialog();

			if (JsonUtil.GetJsonStatu(result)) {
				List<YTCardShopMDL> data = (List<YTCardShopMDL>) JsonTransfer.fromJson(result,
						new TypeToken<List<YTCardShopMDL>>() {
						}.getType());
				// Empty data only shows a toast and keeps the previously loaded sites. A failed
				// status instead shows the text of the response's "data" field.
				if (data == null || data.size() == 0) {
					DialogHelper
							.showTost(YTCardBusinessNetWorkActivity.this, "暂无数据");
				} else {
					// Clearing before adding replaces the sites rather than appending them. The
					// markers still show the old sites until goToMap runs again.
					list.clear();
					list.addAll(data);
					adpter.notifyDataSetChanged();
				}
			} else {
				String error = JsonUtil.GetString(result, "data");
				showShortToast("加载出错：" + error);
			}

			super.onPostExecute(result);
		}

	}

}
