/*
 * Lists the toll stations and service areas along a saved road line as expandable rows, for the
 * current travel direction. init reads the line, the direction and the city and station names of
 * both ends from the intent, then binds the pull list, with refresh disabled, to an adapter over
 * mylist. onResume and changeDirection both go through loadData. It loads on the first call and
 * later reloads only when GlobalData.Highway_Direction differs from the current direction,
 * swapping the title ends. LoadServiceTask collects the line's poi ids from LineWS and matches
 * them against all locally stored pois, and setAdapter turns each match that has a JSON remark
 * into a row map.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.belrero.gst.adapter.StationAndServiceAdapter;
import com.belrero.gst.common.AllEntitiesOperater;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.LineWS;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的常走路径服务区
 */
public class MyLineServiceAreaActivity extends BaseHighwayActivity {
	PullToRefreshListView lvPullList;
	StationAndServiceAdapter adapter;
	LoadServiceTask task;
	/**
	 * Each row is a map of display strings; the "isShow" key holds "1" for the expanded row and ""
	 * for every other row.
	 */
	ArrayList<HashMap<String, String>> mylist;
	String roadlineid;
	String direction;
	String fromcity;
	String tocity;
	String fromstation;
	String tostation;
	boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_pulltorefresh_listview);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		roadlineid = bundle.getString("roadlineid");
		direction = bundle.getString("direction");
		fromcity = bundle.getString("fromcity");
		tocity = bundle.getString("tocity");
		fromstation = bundle.getString("fromstation");
		tostation = bundle.getString("tostation");
		lvPullList = (PullToRefreshListView) findViewById(R.id.lvPullList);
		loadDirection(direction);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new StationAndServiceAdapter(this, mylist);
		lvPullList.setMode(PullToRefreshBase.Mode.DISABLED);
		lvPullList.hideFootView();
		lvPullList.setAdapter(adapter);
		lvPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are one greater than adapter indices, so item arg2 - 1 is used;
				// tapping position 1 acts on item 0.
				Log.e("EventFragment", "click" + (arg2 - 1));
				HashMap<String, String> data = (HashMap<String, String>) adapter
						.getItem(arg2 - 1);
				String isShow = data.get("isShow");
				data.remove("isShow");
				// isShow must be non-null, which setAdapter ensures by starting every row at "".
				// The tapped row is toggled and all others are collapsed, so at most one row is
				// expanded at a time.
				if (isShow.equals("")) {
					data.put("isShow", "1");
				} else {
					data.put("isShow", "");
				}
				int len = adapter.getCount();
				for (int i = 0; i < len; i++) {
					if (i != arg2 - 1) {
						HashMap<String, String> item = (HashMap<String, String>) adapter
								.getItem(i);
						item.remove("isShow");
						item.put("isShow", "");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * The first call always loads and sets the title ends from the intent. Later calls reload only
	 * when the global direction is set and differs from the current one, e.g. current "1" and
	 * global "2".
	 */
	private void loadData() {
		if (isFirst) {
			loadService();
			isFirst = false;
			setStarEnd(fromcity, fromstation, tocity, tostation);
		} else if (GlobalData.Highway_Direction != null
				&& !GlobalData.Highway_Direction.equals(direction)) {
			// Adopting the global direction before reloading makes the next comparison equal, so
			// resuming again does not reload a second time.
			direction = GlobalData.Highway_Direction;
			changeDirTitle();
			loadService();
		}
	}

	private void loadService() {
		task = new LoadServiceTask();
		task.execute(new String[] { roadlineid, direction });
	}

	/**
	 * Swaps origin and destination names so the title reads in the new direction; a second swap
	 * restores the original order.
	 */
	private void changeDirTitle() {
		String p = fromcity;
		fromcity = tocity;
		tocity = p;
		p = fromstation;
		fromstation = tostation;
		tostation = p;
		setStarEnd(fromcity, fromstation, tocity, tostation);
	}

	private class LoadServiceTask extends
			AsyncTask<String, Integer, List<RoadPoiMDL>> {

		@Override
		protected void onPostExecute(List<RoadPoiMDL> result) {
			super.onPostExecute(result);
			setPageEndLoading();
			// Null and empty results both show the failure state; this screen has no separate
			// no-data state.
			if (result == null || result.size() == 0) {
				setPageLoadFail();
			} else {
				setAdapter(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected List<RoadPoiMDL> doInBackground(String... params) {
			String roadlineid = params[0];
			String direction = params[1];
			// The service call sits outside the try. A null response still fails inside it at
			// getJSONArray, and any exception in parsing or lookup falls through to return null.
			JSONObject obj = new LineWS().getStationByLines(
					ObjectHelper.Convert2Int(roadlineid), direction);
			try {
				List<String> servicePoiid = new ArrayList<String>();
				JSONArray SrcArrary = obj.getJSONArray("data");
				for (int i = 0; i < SrcArrary.length(); i++) {
					JSONObject SrcObj = (JSONObject) SrcArrary.opt(i);
					servicePoiid.add(SrcObj.getString("poiid"));
					if (SrcObj.opt("servicepoiids") != null) {
						servicePoiid.addAll(ObjectHelper.Convert2ListString(
								SrcObj.getString("servicepoiids"), "\\,"));
					}
				}
				// With no ids collected, null is returned and the page shows failure. Otherwise
				// every stored poi is loaded once and getRoadPoiMDLByPoiIds picks out the listed
				// ids.
				if (servicePoiid.size() > 0) {
					RoadPoiDAL poiDal = new RoadPoiDAL(
							MyLineServiceAreaActivity.this);
					List<RoadPoiMDL> pois = poiDal.Select();
					return AllEntitiesOperater.getRoadPoiMDLByPoiIds(
							servicePoiid, pois);
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Rebuilds mylist from the pois and refreshes the adapter. Records with a null remark are
	 * skipped. A remark that is not valid JSON, or that lacks a required key, drops only that
	 * record after printing the stack trace.
	 */
	public void setAdapter(List<RoadPoiMDL> poiMDLs) {
		mylist.clear();
		// Declared outside the loop, so a poi with no road id, or whose road is not found, gets
		// the road name of the previous row, or "" if no earlier poi resolved one.
		String roadName = "";
		if (poiMDLs != null) {
			for (int i = 0; i < poiMDLs.size(); i++) {
				try {
					if (poiMDLs.get(i).getRemark() != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject json = new JSONObject(poiMDLs.get(i)
								.getRemark());
						map.put("PointType", poiMDLs.get(i).getPointType());
						int roadid = poiMDLs.get(i).getRoadOldId();
						if (roadid > 0) {
							RoadOldDAL roadoldDal = new RoadOldDAL(this);
							RoadOldMDL roadOld = roadoldDal.Select(roadid);
							if (roadOld != null) {
								roadName = roadOld.getShortName();
							}
						}
						map.put("roadname", roadName);
						map.put("ServiceAreaName", poiMDLs.get(i).getName());
						// Distance text is "K" followed by the Convert2Miles result for the poi's
						// miles value.
						map.put("Miles", "K"
								+ CommonMethod.Convert2Miles(poiMDLs.get(i)
										.getMiles()));
						// Toll stations (the 收费站 code) get lane, exit, external road and phone
						// fields; every other point type gets parking and the four services
						// fields. getPointType must be non-null here.
						if (poiMDLs.get(i).getPointType()
								.equals(PoiTypeEnum.收费站.getCode())) {
							map.put("address", json.getString("address"));
							map.put("exportlanes",
									json.getString("exportlanes"));
							map.put("entralanes", json.getString("entralanes"));
							map.put("exportetclanes",
									json.getString("exportetclanes"));
							map.put("entraetclanes",
									json.getString("entraetclanes"));
							map.put("exportnames", json.getString("exportnames"));
							map.put("entranames", json.getString("entranames"));
							map.put("externalroad",
									json.getString("externalroad"));
							map.put("phone", json.getString("phone"));
						} else {
							map.put("address", "" + json.getString("address"));
							map.put("parknum", "" + json.getString("parknum"));
							map.put("services1", json.getString("services1"));
							map.put("services2", json.getString("services2"));
							map.put("services3", json.getString("services3"));
							map.put("services4", json.getString("services4"));
						}
						// Every rebuilt row starts collapsed, which also resets any expansion made
						// before a reload.
						map.put("isShow", "");
						mylist.add(map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void changeDirection() {
		loadData();
	}
}
