/*
 * Shows planned-construction events along one saved line in a pull-to-refresh list, with at most
 * one row expanded at a time. loadData rebuilds myLine from CommonlywayListView.linesList at
 * index, then GetEventTask requests events of type 计划施工 for that line from EventWS and parses them
 * with Gson into EventMDL objects. onPostExecute replaces the rows in dataList and looks up each
 * event's road name and icon in the local RoadOldDAL. Tapping a row toggles its "isShow" flag and
 * collapses every other row.
 */
package com.belrero.gst.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.R;
import com.belrero.gst.adapter.EventListAdapter;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.LineMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 路线计划施工事件视图
 */
public class LineConstructionView extends EmptyView implements ViewBase {
	Map<String, String> map;
	PullToRefreshListView lvEvent;
	EventListAdapter adapter;
	ArrayList<HashMap<String, String>> dataList;
	boolean isLoad = false;
	Context mContext;
	int pageSize = 10;
	int roadOldId = 0;
	int pageIndex = 1;
	LineMDL myLine = new LineMDL();
	View view;
	int index = 0;

	/**
	 * index selects the line in CommonlywayListView.linesList; the other constructors leave it at
	 * 0.
	 */
	public LineConstructionView(Context context, int index) {
		super(context);
		mContext = context;
		this.index = index;
		init();
	}

	public LineConstructionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public LineConstructionView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_pulltorefresh_listview, null, true);
		lvEvent = (PullToRefreshListView) view.findViewById(R.id.lvPullList);
		lvEvent.hideFootView();
		dataList = new ArrayList<HashMap<String, String>>();
		adapter = new EventListAdapter(mContext, dataList);
		lvEvent.setAdapter(adapter);
		lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Every row built in onPostExecute carries an "isShow" key, which this toggle depends
			// on. Tapping pos 3 toggles item 2 between "" and "1" and sets all other items to "",
			// so only one row is ever expanded.
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// 减去HeaderView的位置
				Map<String, String> map = (HashMap<String, String>) adapter
						.getItem(pos - 1);
				String isShow = map.get("isShow");
				map.remove("isShow");
				if (isShow.equals("")) {
					map.put("isShow", "1");
				} else {
					map.put("isShow", "");
				}
				int len = adapter.getCount();
				for (int i = 0; i < len; i++) {
					if (i != pos - 1) {
						map = (HashMap<String, String>) adapter.getItem(i);
						map.remove("isShow");
						map.put("isShow", "");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Both pull directions run the same reload; loadData always requests page "0", and
		// onPostExecute clears the rows before refilling them.
		lvEvent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				pageIndex = 0;
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView,
					int lastVisibleItem) {
				lastVisibleItem++;
				loadData(true);
			}
		});
		addContentView(view);
	}

	private void loadMyLineData() {
		map = CommonlywayListView.linesList.get(index);
		myLine.setUserId(ObjectHelper.Convert2Int(map.get("userid")));
		myLine.setRoadLineId(ObjectHelper.Convert2Int(map.get("roadlineid")));
		myLine.setFromCity(map.get("fromcity"));
		myLine.setFromStation(map.get("fromstation"));
		myLine.setFromStationCode(map.get("fromstationcode"));
		myLine.setFromCoorPoint(ObjectHelper.Convert2GeoPoint(
				map.get("fromcoor_y"), map.get("fromcoor_x")));

		myLine.setToCity(map.get("tocity"));
		myLine.setToStation(map.get("tostation"));
		myLine.setToCoorPoint(ObjectHelper.Convert2GeoPoint(
				map.get("tocoor_y"), map.get("tocoor_x")));
		myLine.setToStationCode(map.get("tostationcode"));
		myLine.setGoogleMapApiUrl(MapHelper.getRouteApiURL(
				ObjectHelper.Convert2GeoPoint(map.get("fromcoor_y"),
						map.get("fromcoor_x")), ObjectHelper.Convert2GeoPoint(
						map.get("tocoor_y"), map.get("tocoor_x"))));
	}

	/**
	 * Reads the line again on every load, so the request uses whatever is currently stored at
	 * index in linesList.
	 */
	public void loadData(boolean showLoadHeader) {

		loadMyLineData();
		new GetEventTask(showLoadHeader).execute(myLine.getRoadLineId() + "",
				EventTypeEnum.计划施工.getCode(), "0");
	}

	@Override
	public void onLoad() {
		// onLoad and onReLoad pass false, so they show the view's loading state instead of the
		// pull header.
		if (!isLoad) {
			loadData(false);
			isLoad = true;
		}
	}

	@Override
	public void onReLoad() {
		loadData(false);
	}

	private class GetEventTask extends AsyncTask<String, Object, List<EventMDL>> {

		/**
		 * true shows the pull-to-refresh header; false switches the view to its loading state
		 * through setLoading.
		 */
		public GetEventTask(boolean showLoadHeader) {
			// 进行单独下拉刷新时才显示刷新提示
			if (showLoadHeader) {
				lvEvent.setRefreshing();
			} else {
				setLoading();
			}
		}

		@Override
		protected void onPostExecute(List<EventMDL> eventList) {
			// Ends the loading state first, so the no-data image set below stays shown.
			setEndLoad();
			dataList.clear(); // 先清空所有控件上的数据

			// A null list (failed status or exception) and an empty list both lead to the empty
			// view.
			if (eventList != null && eventList.size() > 0) {
				// Declared inside the loop, so an event whose road is not found locally gets
				// "" for both name and icon.
				for (EventMDL eventMd : eventList) {
					String roadname = "";
					String iconfile = "";
					HashMap<String, String> temp = new HashMap<String, String>();
					temp.put("Content", eventMd.getRemark());
					temp.put("eventCaseName", eventMd.getEventCauseName());
					temp.put("startStake", eventMd.getStartStake());
					temp.put("endStake", eventMd.getEndStake());
					// The occurrence time is formatted with the pattern "MM月dd日 HH:mm".
					temp.put("OpTime", ObjectHelper.Convert2String(
							eventMd.getOccTime(), "MM月dd日 HH:mm"));
					temp.put("isRead", "1");
					temp.put("isShow", "");// 隐藏
					// Queries the local database once per event, using a new RoadOldDAL each time.
					RoadOldMDL r = new RoadOldDAL(mContext).Select(eventMd.getRoadOldId());
					if (r != null) {
						roadname = r.getShortName();
						iconfile = r.getIcoFile();
					}
					temp.put("RoadName", roadname);
					temp.put("IcoFile", iconfile);
					dataList.add(temp);
				}
			} else {
				setEmptyView();
			}
			// The footer is shown whether or not any events came back.
			lvEvent.showFootView();
			adapter.notifyDataSetChanged();
			lvEvent.onRefreshComplete(); // 下拉刷新完成, 隐藏刷新头

			super.onPostExecute(eventList);
		}

		@Override
		protected List<EventMDL> doInBackground(String... param) {
			try {
				int roadlineid = ObjectHelper.Convert2Int(param[0]);
				String eventtype = param[1];
				int pageindex = ObjectHelper.Convert2Int(param[2]);
				JSONObject json = new EventWS().GetTrafficEventsByByLines(
						roadlineid, eventtype, pageindex);
				if (JsonHelper.GetJsonStatu(json)) {
					Type type = new TypeToken<List<EventMDL>>() {
					}.getType();
					List<EventMDL> eventlists = (List<EventMDL>) JsonTransfer.fromJson(json,
							type);
					return eventlists;
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
			return null;
		}

	}
}
