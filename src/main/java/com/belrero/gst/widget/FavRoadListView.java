/*
 * Shows the logged-in user's favourite roads in a pull-to-refresh list, each row carrying
 * construction and event counts. loadData checks the login, then GetEventCountTask fetches the
 * favourite road ids from UserWS in the background, loads those roads from the local RoadOldDAL
 * into the shared roads field, and fetches counts from EventWS. On the UI thread, SetAllRoadData
 * merges the counts into roads by roadoldid and rebuilds favroadlist, which the adapter renders.
 * Tapping a row opens FavRoadDetailTabActivity for that road; onLoad loads once, while onReLoad
 * and pull-to-refresh reload every time.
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

import com.belrero.gst.FavRoadDetailTabActivity;
import com.belrero.gst.R;
import com.belrero.gst.adapter.RoadListAdapter;
import com.belrero.gst.common.AllEntitiesOperater;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadNewDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavRoadListView extends EmptyView implements ViewBase {
	private PullToRefreshListView lvRoad;

	RoadListAdapter adapter;

	/**
	 * Row maps backing the adapter; cleared and refilled in place, so the adapter keeps the same
	 * list instance.
	 */
	private ArrayList<HashMap<String, String>> favroadlist;
	/**
	 * Written in doInBackground and read later by SetAllRoadData on the UI thread; null until the
	 * first successful lookup.
	 */
	private List<RoadOldMDL> roads;
	private View view;
	private boolean isLoad = false;
	private Context mContext;

	public FavRoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FavRoadListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public FavRoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private OnEmptyViewListener onEmptyViewListener;

	public void setOnEmptyViewListener(OnEmptyViewListener l) {
		onEmptyViewListener = l;
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_pulltorefresh_listview, null, true);
		favroadlist = new ArrayList<HashMap<String, String>>();
		adapter = new RoadListAdapter(mContext, favroadlist);
		lvRoad = (PullToRefreshListView) view.findViewById(R.id.lvPullList);
		lvRoad.hideFootView();// 首次加载隐藏加载栏
		lvRoad.setAdapter(adapter);
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				HashMap<String, String> map = favroadlist
						.get(pos - 1);// 减去HeaderView的位置
				Intent intent = new Intent(mContext,
						FavRoadDetailTabActivity.class);

				// These keys are the ones SetAllRoadData puts into each row map.
				intent.putExtra("roadoldid", map.get("roadoldid"));
				intent.putExtra("ShortName", map.get("ShortName"));
				intent.putExtra("StartEnd", map.get("StartEnd"));

				mContext.startActivity(intent);
			}
		});
		lvRoad.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				loadData(true);
			}
		});

		addContentView(view);
		
		// At construction roads is still null, so this only clears the empty list; rows first
		// appear after GetEventCountTask sets roads.
		SetAllRoadData(null);

	}

	public interface OnEmptyViewListener {

		public void onEmptyView();
	}

	/**
	 * Notifies the listener before the base empty view is shown, and ends any pull-to-refresh so
	 * the header does not keep spinning.
	 */
	@Override
	public void setEmptyView() {
		if (onEmptyViewListener != null) {
			onEmptyViewListener.onEmptyView();
		}
		lvRoad.onRefreshComplete();
		super.setEmptyView();
	}

	/**
	 * Does nothing beyond clearing the rows unless roads holds at least one road; with a null
	 * jsonObject the roads are listed with the counts they already carry.
	 */
	private void SetAllRoadData(JSONObject jsonObject) {
		// 加载完成 , 无数据 ,显示暂无数据提示
		favroadlist.clear();
		if (roads != null && roads.size() > 0) {

			new RoadNewDAL(mContext);

			if (jsonObject != null) {
				try {

					// For example, a data item {roadoldid:5, type1:2, type2:1} sets road 5's
					// EventCount to 2 and ConCount to 1; items whose id matches no favourite road
					// are ignored.
					JSONArray array = jsonObject.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {

						JSONObject jsondata = (JSONObject) array.opt(i);
						int roadOldID = JsonHelper.GetInt(jsondata, "roadoldid");

						int neweventcount = JsonHelper
								.GetInt(jsondata, "type1");
						int conount = JsonHelper.GetInt(jsondata, "type2");

						RoadOldMDL road = AllEntitiesOperater
								.GetRoadOldByID(roadOldID, roads);

						if (road != null) {
							road.setConCount(conount);
							road.setEventCount(neweventcount);

						}


					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Rows follow the order of roads as returned by RoadOldDAL.Select; numbers are stored
			// as strings for the adapter.
			for (int j = 0; j < roads.size(); j++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ShortName", roads.get(j).getShortName());
				map.put("StartEnd", roads.get(j).getStartEnd());
				map.put("ConCount", roads.get(j).getConCount() + "");
				map.put("EventCount", roads.get(j).getEventCount() + "");
				map.put("IcoFile", roads.get(j).getIcoFile() + "");
				map.put("roadoldid", roads.get(j).getRoadOldId() + "");

				String shortName = roads.get(j).getShortName();
				map.put("ShortName", shortName);
				favroadlist.add(map);
			}

			if (favroadlist == null || favroadlist.size() < 1) {

				setEmptyView();
			}
			adapter.notifyDataSetChanged();
			lvRoad.onRefreshComplete();

		}
	}

	/**
	 * Both the login flag and a non-null loginer are required; the cast means mContext must be an
	 * Activity. Otherwise the empty view is shown without starting a task.
	 */
	public void loadData(boolean showLoadHeader) {
		if (((CurrApplication) mContext.getApplicationContext()).isLogin()// 判断是否登录

				&& ((CurrApplication) mContext.getApplicationContext())
						.getUserLoginer((Activity) mContext) != null) {
			new GetEventCountTask(showLoadHeader).execute("");
		} else {
			setEmptyView();
		}
	}

	private class GetEventCountTask extends
			AsyncTask<Object, Object, JSONObject> {

		/**
		 * Runs on the calling thread when the task is created, so the refresh header appears
		 * before the background work starts.
		 */
		public GetEventCountTask(boolean showLoadHeader) {
			// 进行单独下拉刷新时才显示刷新提示
			if (showLoadHeader) {
				lvRoad.setRefreshing();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			// A null result clears the rows and shows the empty view.
			if (jsonObject != null) {
				SetAllRoadData(jsonObject);
				setEndLoad();
			} else {
				favroadlist.clear();
				adapter.notifyDataSetChanged();
				setEmptyView();
			}

			// Runs for both outcomes so the footer never stays visible after a load.
			lvRoad.hideFootView();
			super.onPostExecute(jsonObject);

		}

		@Override
		protected JSONObject doInBackground(Object... param) {
			try {

				JSONObject jsonObject = new UserWS()
						.GetUserHighWayFav(((CurrApplication) mContext
								.getApplicationContext())
								.getUserLoginer((Activity) mContext).getUserid());

				String ids = "";
				if (JsonHelper.GetJsonStatu(jsonObject)) {

					JSONArray array = jsonObject.getJSONArray("data");
					// Builds a comma-separated id list; data [{roadoldid:3},{roadoldid:7}] gives
					// "3,7".
					for (int i = 0; i < array.length(); i++) {

						JSONObject jsondata = (JSONObject) array.opt(i);
						if (i == 0)// 第一个id前不加逗号
						{
							ids = ids
									+ JsonHelper.GetJsonString(jsondata
											.getString("roadoldid"));
						} else {
							ids = ids
									+ ","
									+ JsonHelper.GetJsonString(jsondata
											.getString("roadoldid"));
						}
					}
				}

				if (ids != null && !ids.equals("")) {
				
					RoadOldDAL roadOldDAL = new RoadOldDAL(mContext);
					roads = roadOldDAL.Select(ids);
					
					if(roads!=null && roads.size()>0)
					{
						// This call takes no road argument; matching the counts to favourite roads
						// happens in SetAllRoadData by roadoldid.
						return new EventWS().GetRoadOldEvent();

					}

					
				}

			} catch (Exception ex) {
			}

			return null;
		}
	}

	@Override
	public void onLoad() {
		// isLoad makes only the first onLoad fetch data; later refreshes go through onReLoad or
		// the pull gesture.
		if (!isLoad) {
			loadData(true);
			isLoad = true;
		}
	}

	@Override
	public void onReLoad() {
		loadData(true);
	}
}
