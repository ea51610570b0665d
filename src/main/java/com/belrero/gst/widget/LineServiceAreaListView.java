/*
 * Lists the service areas along one line from CommonlywayListView.linesList, picked by the "index"
 * extra of the hosting Activity's intent, for the direction set at construction. loadServiceData
 * refreshes myLine, then loadServiceAreaTask asks LineWS for the line's stations off the UI
 * thread. Back on the UI thread, the POI ids in the reply are matched against all POIs in the
 * local store, and the matches become rows in mylist, the list the adapter was built over. Tapping
 * a row opens ServiceAreaDetailActivity with the row view's tag as its PoiID.
 */
package com.belrero.gst.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.R;
import com.belrero.gst.ServiceAreaDetailActivity;
import com.belrero.gst.adapter.ChargeStationListAdapter;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.LineMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.LineWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineServiceAreaListView  extends EmptyView implements ViewBase  {
	ListView lvLineService;
	View view;
	boolean isLoad = false;
	ArrayList<HashMap<String, String>> mylist;
	ChargeStationListAdapter adapter;

	int index;
	List<RoadPoiMDL> lineService;
	List<String> poiids;
	String roadlineid;
	
	Map<String, String> map;
	LineMDL myLine = new LineMDL();
	/**
	 * Direction sent to LineWS; it stays "1" unless the (Context, String) constructor passes
	 * another value.
	 */
	String direction = "1";
	
	Context mContext;
	public LineServiceAreaListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public LineServiceAreaListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	public LineServiceAreaListView(Context context,String _direction) {
		super(context);
		mContext = context;
		direction = _direction;
		init();
	}
	private void init() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_chargeorservice, null, true);
		lvLineService = (ListView) view.findViewById(R.id.lvLineStation);
		mylist = new ArrayList<HashMap<String, String>>();
		lineService = new ArrayList<RoadPoiMDL>();
		poiids = new ArrayList<String>();
		// mylist is shared with the adapter, so setAdapter refills it in place rather than
		// replacing it.
		adapter = new ChargeStationListAdapter(mContext, mylist, false);
		lvLineService.setAdapter(adapter);
		lvLineService.setOnItemClickListener(mLineClickItemClickListener);

		addContentView(view);
	}

	private void loadMyLineData() {
		// Requires mContext to be an Activity whose intent carries extras; the line index is read
		// again on every load.
		index = ((Activity)mContext).getIntent().getExtras().getInt("index");
		map = CommonlywayListView.linesList.get(index);
		myLine.setUserId(ObjectHelper.Convert2Int(map.get("userid")));
		myLine.setRoadLineId(ObjectHelper.Convert2Int(map.get("roadlineid")));
		myLine.setFromCity(map.get("fromcity"));
		myLine.setFromStation(map.get("fromstation"));
		myLine.setFromStationCode(map.get("fromstationcode"));
		myLine.setFromCoorPoint(ObjectHelper.Convert2GeoPoint(map.get("fromcoor_y"), map.get("fromcoor_x")));// 起点坐标
		myLine.setToCity(map.get("tocity"));
		myLine.setToStation(map.get("tostation"));
		myLine.setToCoorPoint(ObjectHelper.Convert2GeoPoint(map.get("tocoor_y"), map.get("tocoor_x")));
		myLine.setToStationCode(map.get("tostationcode"));
		myLine.setGoogleMapApiUrl(MapHelper.getRouteApiURL(ObjectHelper.Convert2GeoPoint(map.get("fromcoor_y"), map.get("fromcoor_x")), ObjectHelper.Convert2GeoPoint(map.get("tocoor_y"), map.get("tocoor_x"))));// 路线api
	
	}
	private void loadServiceData() {
		loadMyLineData();
		// Both values go as strings because the task's parameter type is String.
		new loadServiceAreaTask().execute(myLine.getRoadLineId() + "",
				direction + "");
	}

	private class loadServiceAreaTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result, from a failed status check or a swallowed exception, leaves the
			// previous rows unchanged.
			if (result != null) {
				poiids = GetServicePois(result);
				Log.e("loadServiceAreaTask",poiids.size() + "");
				serviceAreaPoisByLine(poiids);
				setAdapter();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				int roadlineid = ObjectHelper.Convert2Int(params[0]);
				String direction = params[1];
				LineWS lineWS = new LineWS();
				JSONObject jsonObject = lineWS.getStationByLines(roadlineid,
						direction);
				if (JsonHelper.GetJsonStatu(jsonObject)) {
					return jsonObject;
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * 从返回数据中取出服务区的POI ID，组建成一个List
	 */
	private List<String> GetServicePois(JSONObject result) {
		List<String> list = new ArrayList<String>();
		try {
			// A missing "data" array throws, and the whole list becomes empty; an entry without
			// "servicepoiids" is skipped.
			JSONArray jsonArray = result.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				if (jsonObject2.opt("servicepoiids") != null) {
					// Each entry's servicepoiids string is passed to Convert2ListString with an
					// escaped comma pattern, and the results are appended, so the ids from all
					// entries end up in one list.
					list.addAll(ObjectHelper.Convert2ListString(jsonObject2.getString("servicepoiids"), "\\,"));
				}
			}
		} catch (Exception e) {
			list = new ArrayList<String>();
		}
		return list;
	}

	/**
	 * 根据PoiID列表取出所有服务区poi信息
	 */
	private void serviceAreaPoisByLine(List<String> servicePois) {
		// The list is cleared first, so each load replaces the previous matches.
		lineService.clear();
		// Every stored POI is checked against every id, so rows follow the store's order, not the
		// reply's, and an id listed twice adds its POI twice; e.g. ids "15","12" with stored POIs
		// 12, 15, 30 give 12 then 15.
		List<RoadPoiMDL> allPois = new RoadPoiDAL(mContext).Select();
		for (RoadPoiMDL poi : allPois) {
			for (int i = 0; i < servicePois.size(); i++) {
				// The match compares strings, so "012" does not match a POI whose id is 12.
				if (servicePois.get(i).equals("" + poi.getPoiId())) {
					lineService.add(poi);

				}
			}
		}
	}

	/**
	 * 填充列表
	 */
	private void setAdapter() {
		if (lineService == null)
			return;
		mylist.clear();
		for (RoadPoiMDL roadPoi : lineService) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ServiceAreaName", roadPoi.getName());
			map.put("PointType", roadPoi.getPointType());
			map.put("PoiId", roadPoi.getPoiId() + "");
			// Mileage is shown as a K prefix followed by CommonMethod.Convert2Miles of the POI's
			// miles.
			map.put("Miles", "K" + CommonMethod.Convert2Miles(roadPoi.getMiles()));
			// Every row starts with IsTag "0".
			map.put("IsTag", "0");
			mylist.add(map);
		}
		Log.e("LineServiceAreaListView","LineServiceAreaListView");
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoad() {
		// Only the first onLoad fetches; onReLoad fetches every time.
		if (!isLoad) {
			loadServiceData();
			isLoad = true;
		}
	}

	@Override
	public void onReLoad() {
		loadServiceData();
	}
	
	private AdapterView.OnItemClickListener mLineClickItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// The tag is read from the row view, not from mylist; "" or "0" opens nothing, and any
			// other value is passed as the PoiID extra.
			String tag = (String) view.getTag();
			if (tag.equals("") || tag.equals("0"))
				return;
			Intent i = new Intent(mContext, ServiceAreaDetailActivity.class);
			i.putExtra("PoiID", tag);
			mContext.startActivity(i);
		}
	};
}
