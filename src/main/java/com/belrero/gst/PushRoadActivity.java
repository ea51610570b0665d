/*
 * Shows the roads stored on the device and lets a logged-in user switch road push on or off for
 * each one through a web service. On create, setPushRoadTask fetches the user's pushed road ids
 * from the service and reads all roads from the local database in the background. On completion it
 * rebuilds roadList with every road marked "0", then marks the returned ids "1" and records them
 * in myPushRoad. A row tap starts addPushRoadTask or deletePushRoadTask, and each success updates
 * myPushRoad, the row's haspush flag and the adapter together.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.adapter.PushRoadAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.webservice.PushWS;
import com.belrero.util.JsonUtil;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushRoadActivity extends BaseActivity {

	ListView lvRoad;

	List<RoadOldMDL> roads;

	/**
	 * Road ids currently pushed for this user, kept in step with the rows' haspush flags so a tap
	 * only acts when the flag and this list agree.
	 */
	List<String> myPushRoad;

	/**
	 * One map per road with keys IcoFile, roadId, roadName, haspush and picurl; the same list
	 * instance backs the adapter, so it is changed in place and followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> roadList;

	PushRoadAdapter adapter;

	private String userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentLayout(R.layout.activity_pushroad);
		init();
		loadRoadList();

	}

	private void init() {
		setTitle("道路推送");
		lvRoad = (ListView) findViewById(R.id.lvRoad);
		// userid, both lists and the adapter are only created for a logged-in user.
		if (getCurrApplication().isLogin()) {
			UserMDL user = getCurrApplication().getUserLoginer(this);
			userid = user.getUserid();
			roadList = new ArrayList<Map<String, String>>();
			myPushRoad = new ArrayList<String>();
			adapter = new PushRoadAdapter(this, roadList);
			lvRoad.setAdapter(adapter);
		}
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes roadList directly because the adapter was built on that list.
				String roadid = roadList.get(position).get("roadId");
				boolean ischecked = roadList.get(position).get("haspush")
						.equalsIgnoreCase("1");
				// An unpushed row adds only if its id is not yet in myPushRoad, and a pushed row
				// deletes only if it is; a row whose flag and list disagree does nothing.
				if (!ischecked) {
					if (!myPushRoad.contains(roadid))
						new addPushRoadTask()
								.execute(new String[] { userid, roadid,
										position + "" });
				} else {
					if (myPushRoad.contains(roadid)) {
						new deletePushRoadTask().execute(new String[] { userid,
								roadid, position + "" });
					}
				}

			}
		});
	}

	private void loadRoadList() {
		// One task loads both the server's pushed ids and the local roads, since the rows must
		// exist before they can be marked.
		new setPushRoadTask().execute(new String[] { userid });
	}

	/**
	 * Appends a row for each road in roads, all unpushed; adds nothing while roads is null, and
	 * relies on the caller clearing roadList to avoid duplicates.
	 */
	private void getAllRoads() {
		if (roads != null) {
			for (RoadOldMDL r : roads) {
				Map<String, String> road = new HashMap<String, String>();
				road.put("IcoFile", r.getIcoFile());
				road.put("roadId", String.valueOf(r.getRoadOldId()));
				road.put("roadName", r.getShortName());
				road.put("haspush", "0");
				road.put("picurl", r.getPicurl());
				roadList.add(road);
			}
		}
	}

	private class deletePushRoadTask extends
			AsyncTask<String, Integer, Boolean> {
		int position = -1;
		String roadid;

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(PushRoadActivity.this, "正在处理...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// result is false both when the service reports failure and when doInBackground caught
			// an exception.
			if (!result) {
				DialogHelper.showTost(PushRoadActivity.this, "取消推送失败！");
			} else {
				DialogHelper.showTost(PushRoadActivity.this, "取消推送成功！");
				// roadid and position were saved by doInBackground so this step can update the
				// tapped row.
				myPushRoad.remove(roadid);
				roadList.get(position).put("haspush", "0");
				adapter.notifyDataSetChanged();
			}
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			try {
				String userid = params[0];
				roadid = params[1];
				position = ObjectHelper.Convert2Int(params[2]);
				PushWS ws = new PushWS();
				JSONObject result = ws.deletePushRoad(userid, roadid);
				b = JsonUtil.GetJsonStatu(result);
			} catch (Exception ex) {

			}
			// Any exception, such as a network error, leaves b false and ends in the failure
			// toast.
			return b;
		}

	}

	private class addPushRoadTask extends AsyncTask<String, Integer, Boolean> {
		int position = -1;
		String roadid;

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(PushRoadActivity.this, "正在处理...");
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				DialogHelper.showTost(PushRoadActivity.this, "添加推送失败！");
			} else {
				DialogHelper.showTost(PushRoadActivity.this, "添加推送成功！");
				myPushRoad.add(roadid);
				roadList.get(position).put("haspush", "1");
				adapter.notifyDataSetChanged();
			}
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;
			try {
				// This assigns the activity's userid field, with the same value the click handler
				// passed from it.
				userid = params[0];
				roadid = params[1];
				position = ObjectHelper.Convert2Int(params[2]);
				PushWS ws = new PushWS();
				JSONObject result = ws.addPushRoad(userid, roadid);
				b = JsonUtil.GetJsonStatu(result);
			} catch (Exception ex) {

			}
			return b;
		}

	}

	private class setPushRoadTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			setPageLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setPageEndLoading();
			// A null result means the service call returned nothing, so the page shows its
			// load-fail state instead of rows.
			if (result == null) {
				setPageLoadFail();
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					// Both collections are cleared before rebuilding, so a reload starts again
					// from the local roads.
					roadList.clear();
					myPushRoad.clear();
					getAllRoads();
					JSONArray arr = null;
					// If "data" is missing, arr stays null and every road stays unpushed.
					try {
						arr = result.getJSONArray("data");
					} catch (Exception ex) {
					}
					if (arr != null && arr.length() > 0) {
						// Example: data [{roadoldid:"5"}] with roads 3 and 5 gives myPushRoad
						// ["5"] and only the row with roadId "5" set to "1"; each returned id is
						// compared against every row, ignoring case.
						for (int i = 0; i < arr.length(); i++) {
							String roadoldid = JsonUtil.GetString(
									arr.optJSONObject(i), "roadoldid");
							myPushRoad.add(roadoldid);
							for (int j = 0; j < roadList.size(); j++) {
								Map<String, String> map = roadList.get(j);
								if (map.get("roadId").equalsIgnoreCase(
										roadoldid)) {
									map.put("haspush", "1");
								}
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			PushWS ws = new PushWS();
			JSONObject result = ws.getPushRoad(userid);
			RoadOldDAL dal = new RoadOldDAL(PushRoadActivity.this);
			// roads is filled on the background thread and only read later in onPostExecute
			// through getAllRoads.
			roads = dal.Select();
			return result;
		}

	}
}
