/*
 * Shows events for one line taken from CommonlywayListView.linesList in a pull-to-refresh list.
 * loadData first copies that line into myLine, then starts GetEventTask, which fetches the line's
 * events from EventWS off the UI thread. Back on the UI thread, the task rewrites dataList, the
 * same list the EventListAdapter was built over, so notifyDataSetChanged shows the new rows.
 * onLoad fetches only on its first call, while onReLoad, a pull-down and a pull-up fetch every
 * time. Tapping a row flips its "isShow" flag and clears the flag on all other rows.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LineEventView extends EmptyView implements ViewBase {
	View view;
	boolean isLoad = false;
	PullToRefreshListView lvEvent;
	ArrayList<HashMap<String, String>> dataList;
	Map<String, String> map;
	EventListAdapter adapter;
	int pageSize = 10;
	int roadOldId = 0;
	int pageIndex = 1;

	/**
	 * Position in CommonlywayListView.linesList; only the (Context, int) constructor sets it, so
	 * the other constructors read entry 0.
	 */
	int index = 0;
	 LineMDL myLine = new LineMDL();
	
	Context mContext;
	public LineEventView(Context context,int _index) {
		super(context);
		mContext = context;
		index = _index;
		init();
	}
	
	public LineEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	public LineEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * dataList is handed to the adapter here, so later code must change it in place rather than
	 * assign a new list, or the adapter stops seeing updates.
	 */
	private void init() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_pulltorefresh_listview, null, true);
		lvEvent = (PullToRefreshListView) view.findViewById(R.id.lvPullList);
		// The footer stays hidden until the first result arrives; onPostExecute shows it.
		lvEvent.hideFootView();
		dataList = new ArrayList<HashMap<String, String>>();
		adapter = new EventListAdapter(mContext, dataList);

		lvEvent.setAdapter(adapter);

		lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter index is taken as position - 1, so a tap at position 3 toggles
				// adapter item 2 and the loop below skips index 2.
				HashMap<String, String> map = (HashMap<String, String>) adapter
						.getItem(position - 1);
				String val = map.get("isShow");
				map.remove("isShow");
				// An empty flag means collapsed: "" becomes "1" and "1" becomes "".
				if (val.equals("")) {
					map.put("isShow", "1");
				} else {
					map.put("isShow", "");
				}
				int len = adapter.getCount();
				// Every other row is reset to "", so at most one row is expanded at any time.
				for (int i = 0; i < len; i++) {
					if (i != position - 1) {
						HashMap<String, String> item = (HashMap<String, String>) adapter
								.getItem(i);
						item.remove("isShow");
						item.put("isShow", "");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		lvEvent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// A pull-down reloads through loadData(true), so the list keeps its own refreshing
				// header rather than EmptyView's loading state.
				pageIndex = 0;
				loadData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView,
					int pageIndex) {
				int n = pageIndex + 1;
				// A pull-up runs the same reload as a pull-down.
				loadData(true);
			}
		});
		addContentView(view);
	}

	/**
	 * Runs at the start of every load, so myLine always mirrors the current entry of linesList
	 * before its road-line id is read.
	 */
	private void loadMyLineData() {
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
		// The route URL is built from the same from and to coordinates used for the two points
		// above.
		myLine.setGoogleMapApiUrl(MapHelper.getRouteApiURL(ObjectHelper.Convert2GeoPoint(map.get("fromcoor_y"), map.get("fromcoor_x")), ObjectHelper.Convert2GeoPoint(map.get("tocoor_y"), map.get("tocoor_x"))));// 路线api

	}
	
	public void loadData(boolean isPullRefresh) {
		loadMyLineData();
		
		int roadlineid = myLine.getRoadLineId();//路线ID
		String eventtype = EventTypeEnum.重大事件.getCode();//事件类型
		int pageindex = 0;
		// The arguments go as strings because the task's parameter type is String; doInBackground
		// parses the id and page back to int, and the page sent here is always 0.
		new GetEventTask(isPullRefresh).execute(roadlineid + "", eventtype,
				pageindex + "");
	}

	private class GetEventTask extends AsyncTask<String, Object, List<EventMDL>> {
		/**
		 * The constructor runs on the calling thread before execute, so a pull refresh shows the
		 * list's refreshing header and any other load shows EmptyView's loading state.
		 */
		public GetEventTask(boolean isPullRefresh) {
			super();
			if (isPullRefresh)
				lvEvent.setRefreshing();
			else
				setLoading();
		}

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			// Ends the loading state first, so the no-data image set below stays shown.
			setEndLoad();
			// The list is cleared before rebuilding, so it holds only this result; a null or empty
			// result leaves it empty and shows the empty view.
			dataList.clear();
			if (result != null && result.size() > 0) {
				// Declared inside the loop, so an event whose road lookup returns null gets "" for
				// both name and icon.
				for (EventMDL eventMDL : result) {
					String roadName = "", file = "";
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Content", eventMDL.getRemark());
					map.put("eventCaseName", eventMDL.getEventCauseName());
					map.put("startStake", eventMDL.getStartStake());
					map.put("endStake", eventMDL.getEndStake());
					// The occurrence time is formatted as month, day, hour and minute.
					map.put("OpTime", ObjectHelper.Convert2String(eventMDL
							.getOccTime(), "MM月dd日 HH:mm"));
					map.put("isRead", "1");
					// Every new row starts collapsed.
					map.put("isShow", "");
					// Road name and icon come from the local store, keyed by the event's old-road
					// id, with one lookup per event.
					RoadOldMDL roadOldMDL = new RoadOldDAL(mContext)
							.Select(eventMDL.getRoadOldId());
					if (roadOldMDL != null) {
						roadName = roadOldMDL.getShortName();
						file = roadOldMDL.getIcoFile();
					}
					map.put("RoadName", roadName);
					map.put("IcoFile", file);
					dataList.add(map);
				}
			} else {
				setEmptyView();
			}
			lvEvent.showFootView();
			adapter.notifyDataSetChanged();
			// The pull-to-refresh state is ended whether or not any rows were added.
			lvEvent.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			try {
				// Parameters arrive in the order loadData passes them: road-line id, event type
				// code and page index.
				int roadOldId = ObjectHelper.Convert2Int(params[0]);
				String eventType = params[1];
				int pageIndex = ObjectHelper.Convert2Int(params[2]);
				EventWS eventWS = new EventWS();//获取事件数据的webservice接口
				JSONObject jsonObject = eventWS.GetTrafficEventsByByLines(
						roadOldId, eventType, pageIndex);
				// The task returns null when the status check fails or any step throws, and
				// onPostExecute treats that like an empty result.
				if (JsonHelper.GetJsonStatu(jsonObject)) {
					List<EventMDL> list = (List<EventMDL>) JsonTransfer
							.fromJson(jsonObject,
									new TypeToken<List<EventMDL>>() {
									}.getType());
					return list;
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
			return null;
		}
	}

	@Override
	public void onLoad() {
		if (!isLoad) {
			loadData(false);
			isLoad = true;
		}
	}

	@Override
	public void onReLoad() {
		loadData(false);
	}

}
