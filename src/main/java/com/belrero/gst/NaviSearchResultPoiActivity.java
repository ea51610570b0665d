/*
 * Lists toll stations or service areas near the current location, depending on the pointtype
 * extra. onCreate sets the title and row label from that extra, then starts loadNearByTask if a
 * location is known, or shows a no-data page if not. The task asks LineWS for nearby ids on a
 * background thread and resolves each id through RoadPoiDAL into pois. loadData then turns pois
 * into row maps for the adapter. Tapping a row expands it and collapses all others, or collapses
 * it if it was already open.
 */
package com.belrero.gst;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.gst.adapter.NaviSearchResultAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.webservice.LineWS;
import com.belrero.util.JsonUtil;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NaviSearchResultPoiActivity extends BaseActivity {
	ListView listView;
	List<HashMap<String, String>> mylist;
	NaviSearchResultAdapter adapter;
	ProgressDialog mProgress;
	AMapLocation mLocation = null;
	String coor_x, coor_y;
	int currentPage = 1;
	int pagesize = 10;
	String pointtips="";
	String pointtype;
	/**
	 * When this is set, the row with the matching POI id is pre-expanded; when it is empty, the
	 * first row is.
	 */
	String poiid="";
	List<RoadPoiMDL> pois;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		listView = (ListView) findViewById(R.id.listView);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new NaviSearchResultAdapter(this, mylist);
		listView.setAdapter(adapter);
		Bundle bundle = getIntent().getExtras();
		pointtype= bundle.getString("pointtype");
		poiid=bundle.getString("poiid");
		pois=new ArrayList<RoadPoiMDL>();
		// Any pointtype other than the toll station code is treated as a service area.
		if(pointtype.equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
			this.setTitle("收费站");
			pointtips="收费站";
		}else{
			this.setTitle("服务区");
			pointtips="服务区";
		}
		
		mLocation = getCurrApplication().getmLocation();
		// The coordinates stay null without a location, but in that case the task never runs and
		// loadData is never reached.
		if (mLocation != null) {
			coor_x = mLocation.getLongitude() + "";
			coor_y = mLocation.getLatitude() + "";
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, String> data = mylist.get(position);
				String isshow = data.get("isshow");
				if (TextUtils.isEmpty(isshow)) {
					for (int i = 0; i < mylist.size(); i++) {
						mylist.get(i).put("isshow", "");
					}
					data.put("isshow", "1");
					adapter.notifyDataSetChanged();
				} else {
					data.put("isshow", "");
					adapter.notifyDataSetChanged();
				}
			}
		});
		if (mLocation != null) {
			// The task is started only when a location exists, because doInBackground and loadData
			// both read mLocation.
			new loadNearByTask().execute("");
		} else {
			setPageLoadingNOdata(R.drawable.icon_highway_nodata, "暂无数据", null, "");
		}
	}
	private void initProgressDialog() {

		mProgress = new ProgressDialog(this);
		mProgress.setIndeterminate(true);
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setMessage("正在搜索");
	}
	private void closeProgressDialog() {

		if (mProgress.isShowing())
			mProgress.dismiss();
	}
	
	
	class loadNearByTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			initProgressDialog();
			mProgress.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// A network call made off the main thread; a null result is reported as a network
			// error in onPostExecute.
			JSONObject object = new LineWS().getRoadNearby(mLocation.getLongitude() + "",
					mLocation.getLatitude() + "");
			return object;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了...");
			} else {
				// On a failed status, the server's msg text is shown instead.
				if (JsonHelper.GetJsonStatu(result)) {
					int id = 0;
					JSONObject data = JsonUtil.GetJsonObject(result, "data");
					if(pointtype.equalsIgnoreCase(PoiTypeEnum.收费站.getCode())){
						// Toll stations come from the stationid array under data, and service
						// areas from the serviceid array; ids with no local record are skipped.
						JSONArray piont_data = JsonUtil.GetArr(data, "stationid");
						for (int i = 0; i < piont_data.length(); i++) {
							JSONObject item = piont_data.optJSONObject(i);
							id = ObjectHelper.Convert2Int(JsonUtil.GetString(item, "stationid"));
							RoadPoiMDL poi=new RoadPoiDAL(NaviSearchResultPoiActivity.this).Select(id);
							if(poi!=null){
								pois.add(poi);
							}
						}
					}else{
						JSONArray piont_data = JsonUtil.GetArr(data, "serviceid");
						for (int i = 0; i < piont_data.length(); i++) {
							JSONObject item = piont_data.optJSONObject(i);
							id = ObjectHelper.Convert2Int(JsonUtil.GetString(item, "serviceid"));
							RoadPoiMDL poi=new RoadPoiDAL(NaviSearchResultPoiActivity.this).Select(id);
							if(poi!=null){
								pois.add(poi);
							}
						}
						
					}
					// Rows are built only after every id has been resolved, so the list updates
					// once.
					loadData();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}
	}
	private void loadData() {
		for (int i = 0; i < pois.size(); i++) {
			RoadPoiMDL poi= pois.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", poi.getName());
			map.put("address", poi.getAddress());
			map.put("coor_x", poi.getCoor_x());
			map.put("coor_y", poi.getCoor_y());
			map.put("loc_x", coor_x);
			map.put("loc_y", coor_y);
			map.put("type", NaviSearchActivity.Type_Other);
			map.put("id", poi.getPoiId()+"");
			map.put("pointtype", pointtips);
			String disStr="";
			 // Coordinates are stored as strings; the distance is filled only when both parsed
			 // values are positive, and is empty otherwise.
			 double lat=ObjectHelper.Convert2Double( poi.getCoor_y());
			 double lon=ObjectHelper.Convert2Double( poi.getCoor_x());
			 LatLng loc = new LatLng(mLocation.getLatitude(),mLocation.getLongitude());
			 LatLng point = new LatLng(lat,lon);
			if(loc!=null&&point!=null&&lat> 0&&lon>0){
				 double	distance= MapHelper.getDistance(loc, point);
				 disStr=NumberUtil.round(distance,2)+"";
			 }
			map.put("distance", disStr);

			// isFav is "1" when a favourite exists for this POI id, looked up by its string form.
			if (new NaviFavDAL(NaviSearchResultPoiActivity.this).Select(poi.getPoiId()+"")==null)
				map.put("isFav", "0");
			else	
				map.put("isFav", "1");
			// For example, poiid "12" expands only the row whose id is "12"; an empty poiid
			// expands row 0 instead.
			if(!TextUtils.isEmpty(poiid)){
				if(poiid.equalsIgnoreCase(poi.getPoiId()+""))
					map.put("isshow", "1");
				else
					map.put("isshow", "");
			}else{
				if(i==0)
					map.put("isshow", "1");
				else
					map.put("isshow", "");
			}


			mylist.add(map);
		}
		// The adapter is notified once, after all rows have been added.
		adapter.notifyDataSetChanged();
	}
}
