/*
 * Lets the user pick a toll station on a highway as the start or end point of a report, stores the
 * choice in GlobalData and closes. On create it does one of two things. If a road is already kept
 * in GlobalData, it lists every toll station of that road. Otherwise it reads a JSON extra naming
 * a road and its nearby stations, lists only those, and offers a footer row that appends the
 * road's remaining stations. Tapping the road title shows the road list, and picking a road
 * reloads all its stations. The station rows are HashMaps shared with StationSelectAdapter, so
 * each change to selectStations is followed by notifyDataSetChanged.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.belrero.gst.adapter.RoadListAdapter;
import com.belrero.gst.adapter.StationSelectAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.NumberUtil;
import com.belrero.util.JsonUtil;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一键报料收费站选择
 * 
 * 
 */
public class SelectStationActivity extends BaseActivity {

	ListView lvStations, lvHighway;
	StationSelectAdapter adapterStation;
	List<HashMap<String, String>> selectStations;
	List<RoadPoiMDL> stations;
	List<RoadOldMDL> allRoads;
	TextView tvHighway;
	/**
	 * Poi ids named in the JSON extra; they split a road's stations into the near ones shown first
	 * and the rest added by the footer.
	 */
	List<String> nearSatations;
	RoadOldMDL road;
	/**
	 * Road whose stations are listed; it is copied into GlobalData when a station is picked.
	 */
	String selectRoadOldid = "";
	RoadListAdapter adapterRoad;
	ArrayList<HashMap<String, String>> selectRoads;
	View footerView;
	RelativeLayout rlBottom;
	ProgressBar pbLoading, pbLoadMore;
	/**
	 * start stays null when the application has no location, and then every distance text is left
	 * empty.
	 */
	AMapLocation mLocation = null;
	LatLng start = null;
	/**
	 * Values of the type extra: "1" picks the start station, and any other value is treated as the
	 * end station.
	 */
	public final static String StartStation = "1";
	public final static String endStation = "2";
	String type = StartStation;
	/**
	 * Kept because loadData() reads the json extra after onCreate has stored it.
	 */
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentLayout(R.layout.activity_report_stationselect);
		this.setTitle("一键报料");
		init();
		bundle = this.getIntent().getExtras();
		type = bundle.getString("type");
		// A road kept from an earlier pick wins over the JSON extra, and all its toll stations are
		// listed.
		if (!TextUtils.isEmpty(GlobalData.selectRoadOldid)) {
			loadData(GlobalData.selectRoadOldid);
		} else
			loadData();
	}

	private void init() {
		tvHighway = (TextView) this.findViewById(R.id.tvHighway);
		lvHighway = (ListView) this.findViewById(R.id.lvHighway);
		lvStations = (ListView) this.findViewById(R.id.lvStations);
		pbLoading = (ProgressBar) this.findViewById(R.id.pbLoading);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.view_item_footerview_stationselect, null);
		rlBottom = (RelativeLayout) footerView.findViewById(R.id.rlBottom);
		pbLoadMore = (ProgressBar) footerView.findViewById(R.id.pbLoadMore);
		selectStations = new ArrayList<HashMap<String, String>>();
		selectRoads = new ArrayList<HashMap<String, String>>();
		adapterRoad = new RoadListAdapter(this, selectRoads);
		adapterStation = new StationSelectAdapter(this, selectStations);
		lvStations.setAdapter(adapterStation);
		lvHighway.setAdapter(adapterRoad);
		// The footer holds rlBottom, whose click appends the stations that are not in the near
		// list.
		lvStations.addFooterView(footerView);
		lvStations.setFooterDividersEnabled(false);
		nearSatations = new ArrayList<String>();
		allRoads = new RoadOldDAL(this).Select();
		mLocation = getCurrApplication().getmLocation();
		if (mLocation != null)
			start = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
		lvHighway.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// selectRoads is filled from allRoads in the same order, so the clicked position
				// indexes allRoads directly.
				RoadOldMDL road = allRoads.get(position);
				selectRoadOldid = "" + road.getRoadOldId();
				loadData("" + road.getRoadOldId());
			}
		});
		lvStations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row positions match selectStations because the rows are built from that list in
				// order.
				HashMap<String, String> data = selectStations.get(position);
				if (type.equalsIgnoreCase(StartStation))
					GlobalData.startStationid = data.get("poiid");
				else
					GlobalData.endStationid = data.get("poiid");
				// Keeps start and end on one road. With no road stored, this road is stored. If a
				// different road was stored, the other endpoint is cleared: with road 5 stored and
				// an end station set, picking a start on road 7 clears the end station and stores
				// road 7.
				if (TextUtils.isEmpty(GlobalData.selectRoadOldid))
					GlobalData.selectRoadOldid = selectRoadOldid;
				else if (!GlobalData.selectRoadOldid.equals(selectRoadOldid)) {
					if (type.equalsIgnoreCase(StartStation)) {
						GlobalData.endStationid = "";
					} else {
						GlobalData.startStationid = "";
					}
					GlobalData.selectRoadOldid = selectRoadOldid;

				}
				// The choice is passed back only through GlobalData; no activity result is set.
				finish();
			}
		});
		tvHighway.setOnClickListener(clickListener);
		rlBottom.setOnClickListener(clickListener);
	}

	/**
	 * Rebuilds the road rows from allRoads each time the list is shown; with no roads the old rows
	 * stay and only the list becomes visible.
	 */
	private void showSelectRoads() {
		lvHighway.setVisibility(View.VISIBLE);
		if (allRoads != null && allRoads.size() > 0) {
			selectRoads.clear();
			for (RoadOldMDL road : allRoads) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ShortName", road.getShortName());
				map.put("StartEnd", road.getStartEnd());
				map.put("ConCount", road.getConCount() + "");
				map.put("EventCount", road.getEventCount() + "");
				map.put("IcoFile", road.getIcoFile() + "");
				map.put("roadoldid", road.getRoadOldId() + "");
				map.put("picurl", road.getPicurl());
				selectRoads.add(map);
			}
		}
		adapterRoad.notifyDataSetChanged();
	}

	/**
	 * Appends, without clearing, the road's toll stations that are not in nearSatations, so they
	 * follow the near ones already listed; the footer is then hidden, so a second tap cannot add
	 * them again.
	 */
	private void showMoreStation(String roadoldid) {
		stations = new RoadPoiDAL(this).SelectTypeByRoadid(roadoldid,
				PoiTypeEnum.收费站.getCode());
		for (RoadPoiMDL poi : stations) {
			if (!nearSatations.contains(poi.getPoiId() + ""))// 所要的数据
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("poiid", poi.getPoiId() + "");
				map.put("name", poi.getName());
				String disStr = "";
				double lat=ObjectHelper.Convert2Double(poi.getCoor_y());
				double lon=ObjectHelper.Convert2Double(poi.getCoor_x());
				// A distance is given only with a current location and both converted coordinates
				// positive; coor_y is used as latitude and coor_x as longitude.
				if (start != null && lat>0&&lon>0) {
					LatLng end = new LatLng(lat,
							lon);
					// calculateLineDistance gives metres and dividing by 1000 gives km; for
					// example 12345 m becomes 12.345, which is rounded to two places and suffixed
					// with km.
					double dis = AMapUtils.calculateLineDistance(start, end)
							 / (float) 1000;
					disStr = NumberUtil.round(dis, 2) + "km";
				}
				map.put("distance", disStr);
				map.put("pointtype", poi.getPointType());
				selectStations.add(map);
			}
		}
		adapterStation.notifyDataSetChanged();
		showFooterView(false);
	}

	/**
	 * Reads the json extra: the first entry of its roadoldid array gives the road, and every
	 * stationid entry is added to nearSatations.
	 */
	private void loadData() {
		String json = bundle.getString("json");
		// A parse failure is swallowed and keeps whatever was read before it; an empty road id
		// then leads to the fallback below.
		try {
			JSONObject object = new JSONObject(json);
			JSONArray arr1 = JsonUtil.GetArr(object, "roadoldid");
			JSONObject obj1 = arr1.optJSONObject(0);
			selectRoadOldid = JsonUtil.GetString(obj1, "roadoldid");
			JSONArray arr2 = JsonUtil.GetArr(object, "stationid");
			for (int i = 0; i < arr2.length(); i++) {
				JSONObject obj2 = arr2.getJSONObject(i);
				String stationid = JsonUtil.GetString(obj2, "stationid");
				nearSatations.add(stationid);
			}
		} catch (Exception ex) {
		}

		if (!TextUtils.isEmpty(selectRoadOldid)) {
			stations = new RoadPoiDAL(this).SelectTypeByRoadid(selectRoadOldid,
					PoiTypeEnum.收费站.getCode());
			road = new RoadOldDAL(this).Select(ObjectHelper
					.Convert2Int(selectRoadOldid));
			if (road != null)
				tvHighway.setText(road.getShortName());
			for (RoadPoiMDL poi : stations) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only near stations are listed here, in the road's own order; the rest come from
				// the footer.
				if (nearSatations.contains(poi.getPoiId() + ""))// 所要的数据
				{
					map.put("poiid", poi.getPoiId() + "");
					map.put("name", poi.getName());
					String disStr = "";
					double lat=ObjectHelper.Convert2Double(poi.getCoor_y());
					double lon=ObjectHelper.Convert2Double(poi.getCoor_x());
					if (start != null && lat>0&&lon>0) {
						LatLng end = new LatLng(lat,
								lon);
						double dis = AMapUtils.calculateLineDistance(start, end)
								/ (float) 1000;
						disStr = NumberUtil.round(dis, 2) + "km";
					}
					map.put("distance", disStr);
					map.put("pointtype", poi.getPointType());
					selectStations.add(map);
				}
			}
			adapterStation.notifyDataSetChanged();
			// The footer is hidden only when nothing matched; otherwise it is left as it is, so
			// the rest of the road can still be loaded.
			if (selectStations == null || selectStations.size() == 0)
				showFooterView(false);
		} else {
			// With no road from the extra, the first stored road is shown with all its stations;
			// with no stored roads nothing is loaded.
			if (allRoads != null && allRoads.size() > 0) {
				loadData("" + allRoads.get(0).getRoadOldId());
			}
		}
	}

	/**
	 * Replaces the rows with every toll station of the given road and hides the road list. The
	 * footer is hidden because nothing is left to load. onCreate, the road list and the fallback
	 * above all call it.
	 */
	private void loadData(String roadoldid) {
		selectRoadOldid = roadoldid;
		lvHighway.setVisibility(View.GONE);
		stations = new RoadPoiDAL(this).SelectTypeByRoadid(roadoldid,
				PoiTypeEnum.收费站.getCode());
		selectStations.clear();
		road = new RoadOldDAL(this).Select(ObjectHelper
				.Convert2Int(selectRoadOldid));
		if (road != null)
			tvHighway.setText(road.getShortName());
		for (RoadPoiMDL poi : stations) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("poiid", poi.getPoiId() + "");
			map.put("name", poi.getName());
			String disStr = "";
			double lat=ObjectHelper.Convert2Double(poi.getCoor_y());
			double lon=ObjectHelper.Convert2Double(poi.getCoor_x());
			if (start != null && lat>0&&lon>0) {
				LatLng end = new LatLng(lat,
						lon);
				double dis = AMapUtils.calculateLineDistance(start, end)
						/ (float) 1000;
				disStr = NumberUtil.round(dis, 2) + "km";
			}
			map.put("distance", disStr);
			map.put("pointtype", poi.getPointType());
			selectStations.add(map);
		}

		adapterStation.notifyDataSetChanged();
		showFooterView(false);
	}

	private void showFooterView(boolean isShow) {
		if (isShow) {
			rlBottom.setVisibility(View.VISIBLE);

		} else {
			rlBottom.setVisibility(View.GONE);

		}
	}

	/**
	 * Shared by the road title and the footer row, which are told apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tvHighway) {
				showSelectRoads();
			} else if (v.getId() == R.id.rlBottom) {
				// Nothing more is loaded while no road is selected.
				if (!TextUtils.isEmpty(selectRoadOldid))
					showMoreStation(selectRoadOldid);

			}
		}
	};
}
