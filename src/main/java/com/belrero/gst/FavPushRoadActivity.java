/*
 * Shows the user's followed highways in a HighRoadFragment, each with event counts taken from a
 * second request. Each onResume and each fragment refresh runs a FavRoadListTask. The task fetches
 * the favourite ids from the server, joins them into a comma list, loads the matching local roads
 * through RoadOldDAL, then fetches the road event JSON. That JSON is cached in eventJson across
 * tasks. onPostExecute chooses a failure, empty or list state, and setEventCount copies the type1
 * and type2 values onto the matching roads. The right button opens FavRoadActivity.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.common.AllEntitiesOperater;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.fragment.HighRoadFragment;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavPushRoadActivity extends BaseActivity {
	HighRoadFragment favRoadListView;
	FavRoadListTask favRoadListTask;
	String userid;
	JSONObject eventJson = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_favpushroad);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFavRoadList();
	}

	private void init() {
		setTitle("我的关注");
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText("");
		getRightButton().setBackgroundResource(R.drawable.btn_fav_new1);
		// Assumes a logged-in user, because getUserid() is called directly on the returned object.
		userid = getCurrApplication().getUserLoginer(this).getUserid();
		favRoadListView = new HighRoadFragment();
		favRoadListView.setFav(true);
		favRoadListTask = new FavRoadListTask();
		favRoadListView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int pageIndex) {
				// pageIndex is ignored, so each refresh reloads the whole list. An AsyncTask runs
				// only once, so a started one is replaced.
				if (favRoadListTask.getStatus() != AsyncTask.Status.PENDING)
					favRoadListTask = new FavRoadListTask();
				favRoadListTask.execute(userid);
			}
		});
		// commitAllowingStateLoss lets the commit go through even after the activity state has
		// been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, favRoadListView)
				.commitAllowingStateLoss();

	}

	private void loadFavRoadList() {
		// An empty user id skips the load, and the fragment keeps its previous state.
		if (!"".equals(userid)) {
			// An AsyncTask can run only once, so a new task is built before each execute.
			if (favRoadListTask != null)
				favRoadListTask = new FavRoadListTask();
			favRoadListTask.execute(userid);
		}
	}

	private class FavRoadListTask extends
			AsyncTask<String, Integer, JSONObject> {
		List<RoadOldMDL> roads;
		boolean loadFailed = false;

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String userid = params[0];
				JSONObject jsonObject = new UserWS().GetUserHighWayFav(userid);
				String ids = "";
				// If the favourites request fails its status check, ids stays empty and the task
				// returns null with roads unset. This shows the empty-state hint, not the failure
				// state.
				if (JsonHelper.GetJsonStatu(jsonObject)) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

						// Builds the id list without a leading comma; for ids 3, 7 and 12 the
						// result is "3,7,12".
						if (i == 0) {
							ids += JsonHelper.GetJsonString(jsonObject2
									.getString("roadoldid"));
						} else {
							ids += ("," + JsonHelper
									.GetJsonString(jsonObject2
											.getString("roadoldid")));
						}
					}
				}

				if (ids != null && !ids.equals("")) {
					roads = new RoadOldDAL(FavPushRoadActivity.this)
							.Select(ids);
					if (roads != null && roads.size() > 0) {
						// The event request runs at most once per activity instance. Once
						// eventJson is set, it is reused even when its status check fails.
						if (eventJson == null) {
							EventWS ws = new EventWS();
							eventJson = ws.GetRoadOldEvent();
						}
						if (JsonHelper.GetJsonStatu(eventJson)) {
							return eventJson;
						}
					}
				}
			} catch (Exception e) {
				// An exception thrown after roads was filled still leaves those roads to be shown,
				// without counts.
				loadFailed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			favRoadListView.setEndLoading();
			// No roads shows the load failure after an exception, else the empty-state hint; valid
			// event data merges the counts first; otherwise the roads are shown without counts.
			if ((roads == null || roads.size() == 0) && loadFailed) {
				favRoadListView.setLoadFail();
			} else if (roads == null || roads.size() == 0) {
				favRoadListView.setLoadingNOdata(R.drawable.icon_highway_nodata,
						"您还没有相关收藏\n马上去添加收藏吧", null, "");
			} else if(result!=null&&JsonUtil.GetJsonStatu(result)){
				setEventCount(roads, result);
				favRoadListView.loadData(roads);
			}else{
				favRoadListView.loadData(roads);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			favRoadListView.setLoading();
		}

	}

	/**
	 * Each event entry is matched to a road by roadoldid, and entries with no matching road are
	 * skipped. A JSONException, such as a missing "data" array, stops the loop and leaves earlier
	 * updates in place.
	 */
	private void setEventCount(List<RoadOldMDL> roads, JSONObject result) {
		try {
			JSONArray jsonArray = result.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				int roadOldId = JsonHelper.GetInt(object, "roadoldid");
				int eventCount = JsonHelper.GetInt(object, "type1");
				int conCount = JsonHelper.GetInt(object, "type2");
				RoadOldMDL roadOldMDL = AllEntitiesOperater.GetRoadOldByID(
						roadOldId, roads);
				if (roadOldMDL != null) {
					roadOldMDL.setConCount(conCount);
					roadOldMDL.setEventCount(eventCount);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onRightClick(View v) {
		super.onRightClick(v);
		// Only the base right button opens the favourites editor.
		if(v.getId()==R.id.btnBaseRight){
			openActivity(FavRoadActivity.class);
		}
	}
}
