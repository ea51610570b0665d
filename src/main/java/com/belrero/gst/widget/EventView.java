/*
 * Shows events of type EventTypeEnum.重大事件 for one road in a pull-to-refresh list that keeps at
 * most one row expanded. Each load runs a GetEventTipTask, which fetches a page from EventWS in
 * the background. On the main thread, the task maps each event to strings, adds the road's name
 * and icon from RoadOldDAL, and replaces or appends to dataList. loadData(int) only records the
 * road; a fetch starts from loadData(boolean), onLoad, onReLoad or a pull gesture.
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
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class EventView extends EmptyView implements ViewBase {
	private PullToRefreshListView lvEvent;
	private View view;
	EventListAdapter adapter;
	ArrayList<HashMap<String, String>> dataList;
	/**
	 * Starts at 1, and pull-down sets it to 0, so every later loadData(boolean) call also requests
	 * page 0.
	 */
	public int pageIndex = 1;
	private Context mContext;
	boolean isLoad = false;
	int pageSize = 10;
	/**
	 * Read by each background request; it stays 0 until loadData(int) sets it.
	 */
	int roadOldId = 0;

	public EventView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public EventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public EventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.view_pulltorefresh_listview, null, true);
		lvEvent = (PullToRefreshListView) view.findViewById(R.id.lvPullList);
		lvEvent.hideFootView();
		dataList = new ArrayList<HashMap<String, String>>();
		adapter = new EventListAdapter(mContext, dataList);
		lvEvent.setAdapter(adapter);
		lvEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions run one ahead of adapter indices, so position - 1 picks the
				// tapped row.
				HashMap<String, String> data = (HashMap<String, String>) adapter.getItem(position - 1);
				String isShow = data.get("isShow");
				data.remove("isShow");
				// Every row built in onPostExecute has isShow set, so the tapped row flips between
				// "" and "1".
				if (isShow.equals("")) {
					data.put("isShow", "1");
				} else {
					data.put("isShow", "");
				}
				int len = adapter.getCount();
				// Collapses every other row, so at most one row stays expanded.
				for (int i = 0; i < len; i++) {
					if (i != position - 1) {
						HashMap<String, String> item = (HashMap<String, String>) adapter.getItem(i);
						item.remove("isShow");
						item.put("isShow", "");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		lvEvent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Page 0 is requested and the list is replaced, with the pull header shown instead
				// of the progress bar.
				pageIndex = 0;
				loadData(true);
			}

			public void onPullUpToRefresh(PullToRefreshBase refreshView, int pageCount) {
				GetEventTipTask task = new GetEventTipTask(pageCount, true);
				// Must be set before execute so that onPostExecute keeps the existing rows and
				// skips the empty view.
				task.append = true;
				task.execute("");
			}
		});

		addContentView(view);
	}

	/**
	 * Records the road for later requests without starting a fetch.
	 */
	public void loadData(int roadoldid) {
		roadOldId = roadoldid;
	}

	public void loadData(boolean showLoadHeader) {
		// The task constructor shows the refresh header or the progress bar before the background
		// work begins.
		new GetEventTipTask(pageIndex, showLoadHeader).execute("");
	}

	private class GetEventTipTask extends AsyncTask<Object, Object, List<EventMDL>> {
		/**
		 * Shadows the outer pageIndex, so each task keeps the page it was created with.
		 */
		int pageIndex = 0;
		boolean append = false;

		public GetEventTipTask(int page, boolean showLoadHeader) {
			if (showLoadHeader) {
				lvEvent.setRefreshing();
			} else {
				setLoading();
			}
			pageIndex = page;
		}

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			// Ends the loading state first, so the no-data image set below stays shown.
			setEndLoad();
			// Unless appending a further page, cleared before the result is checked, so a failed
			// or empty load empties the list and shows the no-data image.
			if (!append) {
				dataList.clear();
			}
			if (result != null && result.size() > 0) {
				int i = 0;
				for (EventMDL eventMDL : result) {
					String roadName = "";
					String fileName = "";
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("Content", eventMDL.getRemark());
					map.put("OpTime", ObjectHelper.Convert2String(eventMDL.getOccTime(), "MM月dd日 HH:mm"));
					map.put("isRead", "1");
					// the keys EventListAdapter reads on every row
					map.put("eventtype", eventMDL.getEventtype());
					map.put("StartNodeName", eventMDL.getStartnodename());
					map.put("StartStake", eventMDL.getStartStake());
					map.put("EndNodeName", eventMDL.getEndNodeName());
					map.put("EndStake", eventMDL.getEndStake());
					map.put("broadcast", "0");
					// Only the first row of a fresh load starts expanded.
					if (i == 0 && !append) {
						map.put("isShow", "1");
					} else {
						map.put("isShow", "");
					}
					i++;
					// An event whose road is not found gets "" for both name and icon.
					RoadOldMDL roadOldMDL = new RoadOldDAL(mContext).Select(eventMDL.getRoadOldId());
					if (roadOldMDL != null) {
						roadName = roadOldMDL.getShortName();
						fileName = roadOldMDL.getIcoFile();
					}
					map.put("RoadName", roadName);
					map.put("IcoFile", fileName);
					dataList.add(map);
				}
			} else if (!append) {
				setEmptyView();
			}
			// Fewer than 10 rows marks the last page, so the footer is hidden. A page of exactly
			// 10 keeps the footer shown.
			if (result == null || result.size() < 10) {
				lvEvent.hideFootView();
			} else {
				lvEvent.showFootView();
			}
			adapter.notifyDataSetChanged();
			// Ends the pull animation even when the load failed.
			lvEvent.onRefreshComplete();
			super.onPostExecute(result);
		}

		@Override
		protected List<EventMDL> doInBackground(Object... params) {
			List<EventMDL> list = null;
			try {
				JSONObject jsonObject = new EventWS().GetTrafficEventsByByLines(
						roadOldId, EventTypeEnum.重大事件.getCode(), pageIndex);
				list = (List<EventMDL>) JsonTransfer.fromJson(jsonObject, new TypeToken<List<EventMDL>>() {
				}.getType());
			} catch (Exception e) {
				// Logs the exception and lets list stay null, which onPostExecute treats as an
				// empty page.
				Log.e("Exception", e + "");
			}
			return list;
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
		// Reloads with the progress bar regardless of isLoad.
		loadData(false);
	}
}
