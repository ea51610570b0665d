/*
 * Lists every locally stored highway so the user can mark favourites. onCreate loads the user's
 * favourite ids from the server once. The ids of local roads found in that set go into favRoadids,
 * which is shared with FavRoadAdapter, and linelist gets one map per local road. If the request
 * fails, allRoads stays the empty list from init, so no rows are added.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.belrero.gst.adapter.FavRoadAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.UserWS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavRoadActivity extends BaseActivity {
	ListView lvRoadList;
	List<Map<String, String>> linelist;
	private List<RoadOldMDL> allRoads;
	private List<String> favRoadids;
	private FavRoadAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_favroad);
		init();
		loadRoadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		setTitle("高速收藏");
		lvRoadList = (ListView) findViewById(R.id.lvRoadList);
		allRoads = new ArrayList<RoadOldMDL>();
		favRoadids = new ArrayList<String>();
		linelist = new ArrayList<Map<String, String>>();
		adapter = new FavRoadAdapter(this, linelist, favRoadids);
		lvRoadList.setAdapter(adapter);
	}

	private void loadRoadData() {
		String userid = getCurrApplication().getUserLoginer(this).getUserid();
		new searchFavRoadTask().execute(userid);
	}

	/**
	 * Any parse error returns an empty list, dropping ids already read.
	 */
	private List<String> getRoadOldids(JSONObject result) {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray jsonArray = result.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				list.add(object.getString("roadoldid"));
			}
		} catch (Exception e) {
			list = new ArrayList<String>();
		}
		return list;
	}

	private void getFavRoadData(List<String> roadoldids) {
		allRoads = new RoadOldDAL(this).Select();
		// The list is cleared in place rather than replaced, so the adapter keeps the same
		// reference.
		favRoadids.clear();
		for (RoadOldMDL road : allRoads) {
			// Ids are compared as strings: road id 7 becomes "7" and matches only a server value
			// of exactly "7".
			if (roadoldids.contains(road.getRoadOldId() + "")) {
				favRoadids.add(road.getRoadOldId() + "");
			}
		}
	}

	/**
	 * Each map carries the keys IcoFile, roadId, roadName and picurl for the adapter.
	 */
	private void setAdapter() {
		for (RoadOldMDL road : allRoads) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("IcoFile", road.getIcoFile());
			map.put("roadId", String.valueOf(road.getRoadOldId()));
			map.put("roadName", road.getShortName());
			map.put("picurl", road.getPicurl());
			linelist.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 搜索收藏的高速
	 */
	private class searchFavRoadTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			// A null result leaves allRoads as the empty list from init, so setAdapter adds no
			// rows.
			if (result != null) {
				List<String> roadoldids = getRoadOldids(result);
				getFavRoadData(roadoldids);
			}
			setAdapter();
			setPageEndLoading();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			setPageLoading();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String userid = params[0];
				JSONObject result = new UserWS().GetUserHighWayFav(userid);
				// A failed status is treated like an exception: both return null.
				if (JsonHelper.GetJsonStatu(result)) {
					return result;
				} else {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}

	}

}
