/*
 * Lists the POIs returned for one of the user's saved lines in a given direction, here shown
 * through ChargeStationListAdapter. loadStationData rebuilds myLine from
 * CommonlywayListView.linesList at the index found in the hosting Activity's intent, then
 * loadStationTask asks LineWS for the poi ids of that line and direction. On the UI thread the ids
 * are resolved against local RoadPoiDAL records into lineStation and turned into adapter rows in
 * mylist. Tapping a row opens ServiceAreaDetailActivity for the POI id held in the row view's tag.
 */
package com.belrero.gst.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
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

/**
 * @Description: 线路收费站列表视图
 */
public class LineChargeStationListView extends EmptyView implements ViewBase {
	ListView lvLineStation;
	Map<String, String> map;
	ArrayList<HashMap<String, String>> mylist;
	ChargeStationListAdapter adapter;
	boolean isLoad = false;
	Context mContext;
	View view;
	List<String> poiids;// 收费站POIID
	List<RoadPoiMDL> lineStation;
	/**
	 * Defaults to "1"; only the (Context, String) constructor replaces it, and it is sent to
	 * LineWS unchanged.
	 */
	String direction = "1";
	String roadlineid;// 线路ID
	LineMDL myLine = new LineMDL();
	int index;

	private AdapterView.OnItemClickListener mLineClickItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			String tag = (String) arg1.getTag();

			// A row whose tag is "" or "0" opens nothing.
			if (!tag.equals("") && !tag.equals("0")) {
				Intent i = new Intent(mContext, ServiceAreaDetailActivity.class);
				i.putExtra("PoiID", tag);
				mContext.startActivity(i);
			}
		}
	};

	public LineChargeStationListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public LineChargeStationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_chargeorservice, null, true);
		lvLineStation = (ListView) view.findViewById(R.id.lvLineStation);
		mylist = new ArrayList<HashMap<String, String>>();
		lineStation = new ArrayList<RoadPoiMDL>();
		adapter = new ChargeStationListAdapter(mContext, mylist, false);
		lvLineStation.setAdapter(adapter);
		lvLineStation.setOnItemClickListener(mLineClickItemClickListener);
		addContentView(view);
	}

	public LineChargeStationListView(Context context, String direction) {
		super(context);
		mContext = context;
		this.direction = direction;
		init();
	}

	@Override
	public void onLoad() {
		if (!isLoad) {
			loadStationData();
			isLoad = true;
		}
	}

	@Override
	public void onReLoad() {
		loadStationData();
	}

	private void loadStationData() {
		loadMyLineData();
		// The line id is turned into a string here and parsed back to an int in doInBackground.
		new loadStationTask().execute(myLine.getRoadLineId() + "", direction
				+ "");
	}

	/**
	 * Requires mContext to be an Activity whose intent extras hold "index", a valid position in
	 * CommonlywayListView.linesList. Coordinates are passed y first, then x, and the route URL is
	 * built from the same two points.
	 */
	private void loadMyLineData() {
		index = ((Activity) mContext).getIntent().getExtras().getInt("index");
		map = CommonlywayListView.linesList.get(index);
		myLine.setUserId(ObjectHelper.Convert2Int(map.get("userid")));
		myLine.setRoadLineId(ObjectHelper.Convert2Int(map.get("roadlineid")));
		myLine.setFromCity(map.get("fromcity"));
		myLine.setFromStation(map.get("fromstation"));
		myLine.setFromStationCode(map.get("fromstationcode"));
		myLine.setFromCoorPoint(ObjectHelper.Convert2GeoPoint(map.get("fromcoor_y"),
				map.get("fromcoor_x")));

		myLine.setToCity(map.get("tocity"));
		myLine.setToStation(map.get("tostation"));
		myLine.setToCoorPoint(ObjectHelper.Convert2GeoPoint(map.get("tocoor_y"),
				map.get("tocoor_x")));
		myLine.setToStationCode(map.get("tostationcode"));
		myLine.setGoogleMapApiUrl(MapHelper.getRouteApiURL(
				ObjectHelper.Convert2GeoPoint(map.get("fromcoor_y"),
						map.get("fromcoor_x")),
				ObjectHelper.Convert2GeoPoint(map.get("tocoor_y"),
						map.get("tocoor_x"))));
	}

	/**
	 * Never returns null: a missing "data" array gives an empty list, and items without a poiid
	 * are skipped one by one. For example, data [{poiid:"12"}, {}, {poiid:"40"}] gives
	 * ["12","40"], in server order.
	 */
	private List<String> GetStationPois(JSONObject jsobj) {
		List<String> pids = null;
		try {
			JSONArray array = null;
			array = jsobj.getJSONArray("data");
			pids = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject jsondata = (JSONObject) array.opt(i);
					pids.add(jsondata.getString("poiid"));
				} catch (Exception ex) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pids = new ArrayList<String>();
		}
		return pids;
	}

	/**
	 * Keeps the server order of pids and takes the first local POI whose id matches; ids with no
	 * local record are dropped, and a repeated id yields a repeated row. It also clears mylist, so
	 * setAdapter appends to an empty list and a reload replaces the rows instead of adding to
	 * them.
	 */
	private void setStationPois(List<String> pids) {
		RoadPoiDAL poidal = new RoadPoiDAL(mContext);
		lineStation.clear();
		mylist.clear();

		List<RoadPoiMDL> allpois = poidal.Select();
		for (String pid : pids) {
			for (RoadPoiMDL poid : allpois) {
				if (pid.equals(poid.getPoiId() + "")) {
					lineStation.add(poid);
					break;
				}
			}
		}
	}

	private class loadStationTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject jsobj) {
			// A null result leaves both lists as they were, so the previous rows stay on screen.
			if (jsobj != null)
			{
				poiids = GetStationPois(jsobj);
				setStationPois(poiids);
				setAdapter();
			}
			super.onPostExecute(jsobj);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... param) {
			try {
				JSONObject jsobj = new LineWS().getStationByLines(
						ObjectHelper.Convert2Int(param[0]), param[1]);
				if (JsonHelper.GetJsonStatu(jsobj))
					return jsobj;
			} catch (Exception ex) {
				ex.printStackTrace();

			}

			return null;
		}

	}

	/**
	 * Every row gets IsTag "0", and Miles is prefixed with "K".
	 */
	private void setAdapter() {
		if (lineStation != null) {
			for (RoadPoiMDL serviceArea : lineStation) {
				HashMap<String, String> itemmap = new HashMap<String, String>();
				itemmap.put("ServiceAreaName", serviceArea.getName());
				itemmap.put("PointType", serviceArea.getPointType());
				itemmap.put("PoiId", serviceArea.getPoiId() + "");
				itemmap.put("Miles",
						"K" + CommonMethod.Convert2Miles(serviceArea.getMiles())
								+ "");
				itemmap.put("IsTag", 0 + "");
				mylist.add(itemmap);
			}
			adapter.notifyDataSetChanged();
		}

	}
}
