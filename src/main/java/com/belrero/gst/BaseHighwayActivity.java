/*
 * Base screen for highway pages that adds a sliding road-picker panel on the right, plus a
 * title-bar right button that either flips travel direction or toggles whether the current road is
 * a favourite. Subclasses set their layout through setBaseHighwayContentView, call loadData to
 * fill the picker, and call loadDirection or loadFav to give the right button its role, which is
 * kept in the button's tag. Road lists come from the local RoadOldDAL table with per-road event
 * counts from the web service laid over them, and they are cached in GlobalData so later calls to
 * loadData skip the fetch. Picks, direction flips and favourite changes reach subclasses through
 * the empty hooks listSelected, changeDirection and roadFav.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrero.gst.adapter.HighwaySelectAdapter;
import com.belrero.gst.common.AllEntitiesOperater;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.DataTrasferUtil;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.UserWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHighwayActivity extends BaseActivity {
	RelativeLayout llContent, llLeftMenu;
	Button btnOK;
	ListView lvPullList;
	/**
	 * True while the picker list is open; btnOK clicks use it to choose between openList and
	 * closeList.
	 */
	boolean isOn = false;
	List<RoadOldMDL> roads;
	HighwaySelectAdapter adapter;
	ArrayList<String> strs;
	ArrayList<Integer> pics;
	/**
	 * Static, so every instance shares it: the position in roads of the highlighted road, which is
	 * also the row marked 1 in pics.
	 */
	public static int index = 0;
	String direction = "1";// 行驶方向，在 1 和 2 之间切换
	String roadid, userid;
	/**
	 * isFav chooses the favourites-only list over all roads; isAlreadyFav says whether roadid is
	 * already a favourite, which picks delete over add.
	 */
	boolean isFav, isAlreadyFav = false;
	boolean isFirstRoadList = true;
	/**
	 * Filled by FavRoadIdsTask and cleared in loadFav before each fetch.
	 */
	List<String> favRoadids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBase();
	}

	/**
	 * Inflates the picker panel and docks it below the title bar at the right edge of the base
	 * layout. The adapter holds strs and pics by reference, so setAdapterData only refills those
	 * lists and notifies it.
	 */
	private void initBase() {
		llContent = (RelativeLayout) findViewById(R.id.base_main_relative);
		llLeftMenu = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_base_highway, null);
		btnOK = (Button) llLeftMenu.findViewById(R.id.btnOK);
		lvPullList = (ListView) llLeftMenu.findViewById(R.id.lvPullList);
		favRoadids = new ArrayList<String>();
		strs = new ArrayList<String>();
		pics = new ArrayList<Integer>();
		adapter = new HighwaySelectAdapter(this, strs, pics);
		lvPullList.setAdapter(adapter);

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lParams.addRule(RelativeLayout.BELOW, R.id.base_titlelayout);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		llContent.addView(llLeftMenu, lParams);
		getRightButton().setOnClickListener(clickListener);
		btnOK.setOnClickListener(clickListener);
		lvPullList.setOnItemClickListener(itemListener);
	}

	// 设置内容
	public void setBaseHighwayContentView(int mainContentLayoutId) {
		setBaseContentLayout(mainContentLayoutId);
	}

	// 初始化高速列表
	public void loadData(String roadoldid, boolean isFav) {
		this.roadid = roadoldid;
		this.isFav = isFav;
		llLeftMenu.setVisibility(View.VISIBLE);
		if (!GlobalData.isLoadRoadList) {
			if (isFav) {
				if (getCurrApplication().isLogin()) {
					userid = getCurrApplication().getUserLoginer(this)
							.getUserid();
					new FavRoadListTask().execute(userid);
				}
			} else {
				new RoadListTask().execute("");
			}
		} else {
			roads = GlobalData.Highway_roads;
			// A negative result means roadid is not in the cached list; index and the adapter then
			// stay as they were.
			int found = DataTrasferUtil.GetIndexByRoadOldId(roadid, roads);
			if (found >= 0) {
				index = found;
				setAdapterData(roads, index);
			}
		}
	}

	// 初始化右侧切换方向按钮
	public void loadDirection(String direction) {
		getRightButton().setBackgroundResource(
				R.drawable.btn_changedirection_selector);
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setTag("commonlyway");
		this.direction = direction;
	}

	// 加载收藏状态
	public void loadFav(String roadoldid, boolean isFavs) {
		this.roadid = roadoldid;
		isFav = isFavs;
		getRightButton().setVisibility(View.VISIBLE);
		isAlreadyFav = false;
		GlobalData.Highway_IsAlreadyFav = false;
		getRightButton().setBackgroundResource(R.drawable.highway_fav_f1);
		if (getCurrApplication().isLogin()) {
			favRoadids.clear();
			userid = getCurrApplication().getUserLoginer(this).getUserid();
			new FavRoadIdsTask().execute(userid);
		}
	}

	/**
	 * Sets the favourite state directly, with no network check, and tags the button as the
	 * favourite toggle.
	 */
	public void setFavButton(boolean isFav) {
		this.isAlreadyFav = isFav;
		getRightButton().setTag("allhighway");
		if (isFav)
			getRightButton().setBackgroundResource(R.drawable.highway_fav_f2);
		else
			getRightButton().setBackgroundResource(R.drawable.highway_fav_f1);
	}

	/**
	 * Rebuilds the adapter rows from oldRoads: each label is the new code followed by the short
	 * name, and pics holds 1 for the highlighted row and 0 for the rest. index must lie between 0
	 * and size-1, or pics.set throws. For example, three roads with index 1 give pics [0, 1, 0].
	 */
	private void setAdapterData(List<RoadOldMDL> oldRoads, int index) {
		roads = oldRoads;
		strs.clear();
		pics.clear();
		for (int i = 0; i < roads.size(); i++) {
			strs.add(roads.get(i).getNewCode() + roads.get(i).getShortName());
			pics.add(0);
		}
		pics.set(index, 1);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onRightClick(View view) {
		if ("commonlyway".equals("" + view.getTag())) {
			// "1" becomes "2", and any other value becomes "1".
			if (direction.equals("1"))
				direction = "2";
			else
				direction = "1";
			GlobalData.Highway_Direction = direction;
			changeDirection();
		} else if ("allhighway".equals("" + view.getTag())) {
			if (getCurrApplication().isLogin()) {
				userid = getCurrApplication().getUserLoginer(this).getUserid();
				new FavRoadIdsTask().execute(userid);
				if (isAlreadyFav) {
					new deleteFavRoadTask().execute(userid, roadid);
				} else {
					new addFavRoadTask().execute(userid, roadid);
				}
			} else {
				openActivity(ThirdLoginActivity.class);
				showShortToast("请先登录");
			}
		}
	}

	/**
	 * btnOK opens or closes the picker according to isOn. The right-button branch repeats
	 * onRightClick, except that it does nothing when no user is logged in.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btnOK) {
				if (!isOn)
					openList();
				else
					closeList();
			} else if (view.getId() == R.id.btnBaseRight) {
				if ("commonlyway".equals("" + view.getTag())) {
					if (direction.equals("1"))
						direction = "2";
					else
						direction = "1";
					GlobalData.Highway_Direction = direction;
					changeDirection();
				} else if ("allhighway".equals("" + view.getTag())) {
					userid = getCurrApplication().getUserLoginer(
							BaseHighwayActivity.this).getUserid();
					if (getCurrApplication().isLogin()) {
						new FavRoadIdsTask().execute(userid);
						if (isAlreadyFav) {
							new deleteFavRoadTask().execute(userid, roadid);
						} else {
							new addFavRoadTask().execute(userid, roadid);
						}
					}
				}
			}
		}

	};

	/**
	 * Setting isOn makes the next btnOK click close the list.
	 */
	private void openList() {
		lvPullList.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(BaseHighwayActivity.this,
				R.anim.base_push_left_in);
		llLeftMenu.startAnimation(anim);
		btnOK.setBackgroundResource(R.drawable.btn_list_close);
		isOn = true;
	}

	private void closeList() {
		Animation anim = AnimationUtils.loadAnimation(BaseHighwayActivity.this,
				R.anim.base_push_right_out);
		llLeftMenu.startAnimation(anim);
		btnOK.setBackgroundResource(R.drawable.btn_list_open);
		// The list is hidden only after 300 ms so the slide-out animation plays while it is still
		// visible; isOn is cleared at once.
		llLeftMenu.postDelayed(new Runnable() {
			public void run() {
				lvPullList.setVisibility(View.GONE);
			}
		}, 300);
		isOn = false;
	}

	/**
	 * Moves the highlight to the tapped row, makes that road current in roadid and
	 * GlobalData.Highway_SelectedRaod, rechecks its favourite state, tells the subclass through
	 * listSelected, then closes the panel. The old row must be cleared before index is reassigned.
	 */
	private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			pics.set(index, 0);
			index = position;
			pics.set(index, 1);
			roadid = roads.get(position).getRoadOldId() + "";
			adapter.notifyDataSetChanged();
			GlobalData.Highway_SelectedRaod = roads.get(position);
			loadFav(roads.get(position).getRoadOldId() + "", isFav);
			listSelected(roads.get(position));
			closeList();
		}
	};

	/**
	 * Hook for subclasses, called after a road is picked and before the panel closes.
	 */
	protected void listSelected(RoadOldMDL selectRoad) {
	}

	/**
	 * Hook called after a direction flip; GlobalData.Highway_Direction already holds the new
	 * value.
	 */
	protected void changeDirection() {
	}

	/**
	 * Hook called only after an add or delete of a favourite succeeds.
	 */
	protected void roadFav() {
		
	}

	/**
	 * Fetches the user's favourite road ids and updates the icon, isAlreadyFav and GlobalData for
	 * the current roadid. A failed status or a JSON error returns null, and onPostExecute then
	 * changes nothing.
	 */
	private class FavRoadIdsTask extends
			AsyncTask<String, Integer, List<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<String> doInBackground(String... userids) {
			String userid = userids[0];
			JSONObject jsonObject = new UserWS().GetUserHighWayFav(userid);
			List<String> ids = new ArrayList<String>();
			boolean b = JsonHelper.GetJsonStatu(jsonObject);
			try {
				if (b) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.opt(i);
						String roadoldid = JsonHelper.GetJsonString(json
								.getString("roadoldid"));
						ids.add(roadoldid);
					}
					return ids;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				favRoadids.addAll(result);
				// Ids are compared as strings, so roadid must match the text form of the
				// "roadoldid" values.
				if (result.contains(roadid)) {
					getRightButton().setBackgroundResource(
							R.drawable.highway_fav_f2);
					isAlreadyFav = true;
				} else {
					getRightButton().setBackgroundResource(
							R.drawable.highway_fav_f1);
					isAlreadyFav = false;
				}
				GlobalData.Highway_IsAlreadyFav = isAlreadyFav;
				getRightButton().setTag("allhighway");
			}

		}
	}

	/**
	 * Builds the favourites-only list: it joins the favourite ids with commas, loads those roads
	 * from the local table, then fetches event counts and attaches them in onPostExecute. It
	 * returns the event JSON only when the local roads are non-empty and the event call succeeds;
	 * otherwise, or on any exception, it returns null.
	 */
	private class FavRoadListTask extends
			AsyncTask<String, Integer, JSONObject> {
		/**
		 * Written in the background and read in onPostExecute; it hides the activity's roads field
		 * until setAdapterData assigns it there.
		 */
		List<RoadOldMDL> roads;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... userids) {
			try {
				String userid = userids[0];
				JSONObject jsonObject = new UserWS().GetUserHighWayFav(userid);
				JSONObject result = null;
				JSONArray jsonArray;
				String ids = "";
				boolean b = JsonHelper.GetJsonStatu(jsonObject);
				if (b) {
					jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.opt(i);
						// For example, ids 12 and 7 give "12,7".
						if (i == 0)
							ids += JsonHelper.GetJsonString(json
									.getString("roadoldid"));
						else
							ids = ids
									+ ","
									+ JsonHelper.GetJsonString(json
											.getString("roadoldid"));
					}
				}
				if (ids != null && !ids.equals("")) {
					roads = new RoadOldDAL(BaseHighwayActivity.this)
							.Select(ids);
					if (roads != null && roads.size() > 0) {
						JSONObject jsonResult = new EventWS().GetRoadOldEvent();
						if (JsonHelper.GetJsonStatu(jsonResult))
							result = jsonResult;
					}
				}
				return result;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					JSONArray jsonArray = result.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.opt(i);
						int roadoldid = JsonHelper.GetInt(json, "roadoldid");
						// type1 is stored as the event count and type2 as the con count.
						int eventcount = JsonHelper.GetInt(json, "type1");
						int concount = JsonHelper.GetInt(json, "type2");
						RoadOldMDL roadmodel = AllEntitiesOperater
								.GetRoadOldByID(roadoldid, roads);
						if (roadmodel != null) {
							roadmodel.setConCount(concount);
							roadmodel.setEventCount(eventcount);
						}
					}
					// roads is non-empty whenever result is non-null, so the fallback to row 0
					// always has a row. A current road that is not a favourite lands on the first
					// row.
					index = DataTrasferUtil.GetIndexByRoadOldId(roadid, roads);
					if (index >= 0)
						setAdapterData(roads, index);
					else {
						index = 0;
						setAdapterData(roads, index);
					}
					GlobalData.isLoadRoadList = true;
					GlobalData.Highway_roads = roads;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Loads every road from the local table and lays per-road event counts from the web service
	 * over them. A failed status gives null, which leaves the list untouched.
	 */
	private class RoadListTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = new EventWS().GetRoadOldEvent();
			if (!JsonHelper.GetJsonStatu(result))
				result = null;
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					JSONArray jsonArray = result.getJSONArray("data");
					List<RoadOldMDL> roads = new RoadOldDAL(
							BaseHighwayActivity.this).Select();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = (JSONObject) jsonArray.opt(i);
						int roadoldid = JsonHelper.GetInt(json, "roadoldid");
						int eventcount = JsonHelper.GetInt(json, "type1");
						int concount = JsonHelper.GetInt(json, "type2");
						// Event rows with no matching local road are skipped.
						RoadOldMDL roadmodel = AllEntitiesOperater
								.GetRoadOldByID(roadoldid, roads);
						if (roadmodel != null) {
							roadmodel.setConCount(concount);
							roadmodel.setEventCount(eventcount);
						}
					}
					index = DataTrasferUtil.GetIndexByRoadOldId(roadid, roads);
					if (index >= 0)
						setAdapterData(roads, index);
					else {
						index = 0;
						setAdapterData(roads, index);
					}
					// setAdapterData has already stored this list in the activity's roads field,
					// so the cache gets the same list.
					GlobalData.Highway_roads = BaseHighwayActivity.this.roads;
					GlobalData.isLoadRoadList = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Adds roadid to the user's favourites behind a progress dialog. An exception makes
	 * doInBackground return null, which is reported as failure, like a false status. On success
	 * the icon and GlobalData switch to favourited and roadFav runs.
	 */
	private class addFavRoadTask extends AsyncTask<String, Integer, Boolean> {
		String roadoldid;

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(BaseHighwayActivity.this,
					"正在添加...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String userid = params[0];
				roadoldid = params[1];
				JSONObject result = new UserWS().addUserHighWayFav(userid,
						roadoldid);
				return JsonHelper.GetJsonStatu(result);
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null || !result) {
				DialogHelper.showTost(BaseHighwayActivity.this, "添加收藏失败！");
			} else {
				DialogHelper.showTost(BaseHighwayActivity.this, "添加收藏成功！");
				isAlreadyFav = true;
				getRightButton().setBackgroundResource(R.drawable.highway_fav_f2);
				GlobalData.Highway_IsAlreadyFav = isAlreadyFav;
				roadFav();
			}
			// The dialog closes on both outcomes.
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}
	}

	/**
	 * Counterpart of addFavRoadTask that removes the favourite and, on success, switches the state
	 * back to not favourited.
	 */
	private class deleteFavRoadTask extends
			AsyncTask<String, Integer, Boolean> {
		String roadoldid;

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(BaseHighwayActivity.this,
					"正在取消...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String userid = params[0];
				roadoldid = params[1];
				JSONObject result = new UserWS().deleteUserHighWayFav(userid,
						roadoldid);
				return JsonHelper.GetJsonStatu(result);
			} catch (Exception ex) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result == null || !result) {
				DialogHelper.showTost(BaseHighwayActivity.this, "取消收藏失败！");
			} else {
				DialogHelper.showTost(BaseHighwayActivity.this, "取消收藏成功！");
				isAlreadyFav = false;
				getRightButton()
						.setBackgroundResource(R.drawable.highway_fav_f1);
				GlobalData.Highway_IsAlreadyFav = isAlreadyFav;
				roadFav();
			}
			DialogHelper.closeProgressDialog();
			super.onPostExecute(result);
		}
	}

}
