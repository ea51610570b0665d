/*
 * Shows roads in a pull-to-refresh list, turning RoadOldMDL objects into string maps that
 * RoadListAdapter reads through the shared mylist. loadData orders roads so that those with events
 * come first, then those with construction, then the rest. A pull-down completes the refresh at
 * once and asks the inherited refreshInterface to load page 0. Clicking a road stores it in
 * GlobalData.Highway_SelectedRaod and opens AllRoadDetailTabActivity with its event count, id and
 * the isFav flag set through setFav.
 */
package com.belrero.gst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.AllRoadDetailTabActivity;
import com.belrero.gst.R;
import com.belrero.gst.adapter.RoadListAdapter;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 线路列表界面的Fragment
 * 
 */
public class HighRoadFragment extends BaseFragment {
	// 线路列表界面的下拉刷新组件
	PullToRefreshListView lvRoadList;
	ProgressBar pbLoading;
	RoadListAdapter adapter;
	// 存放线路信息
	ArrayList<HashMap<String, String>> mylist;
	// 线路列表数据
	JSONArray myJson = null;
	// 判断是否已经收藏了改线路
	boolean isFav = false;

	List<RoadOldMDL> roads;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View roadView = setBaseContentLayout(R.layout.view_pulltorefresh_listview);
		lvRoadList = (PullToRefreshListView) roadView
				.findViewById(R.id.lvPullList);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new RoadListAdapter(getActivity(), mylist);
		lvRoadList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lvRoadList.setAdapter(adapter);
		lvRoadList.hideFootView();
		lvRoadList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView.onRefreshComplete();
						refreshInterface.load(0);
					}
				});

		lvRoadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The click position is shifted down by one before indexing mylist, so position 1
				// maps to the first road row.
				int index = position - 1;
				GlobalData.Highway_SelectedRaod = new RoadOldDAL(
						getActivity())
						.Select(ObjectHelper
								.Convert2Int(mylist.get(index)
										.get("roadoldid")));
				Intent intent = new Intent(getActivity(),
						AllRoadDetailTabActivity.class);
				intent.putExtra("EventCount",
						mylist.get(index).get("EventCount"));
				intent.putExtra("roadoldid",
						mylist.get(index).get("roadoldid"));
				// Passes the flag last set through setFav; it is false until setFav is called.
				intent.putExtra("isFav", isFav);
				getActivity().startActivity(intent);
			}
		});

		lvRoadList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			public void onPullUpToRefresh(PullToRefreshBase refreshView,
					int currentPage) {
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				lvRoadList.onRefreshComplete();
				refreshInterface.load(0);
			}
		});

	}

	public void setFav(boolean fav) {
		isFav = fav;
	}

	/**
	 * Keeps the caller's list in roads and rebuilds mylist from a sorted copy of its order; a null
	 * list yields an empty table.
	 */
	public void loadData(List<RoadOldMDL> oldRoads) {
		roads = oldRoads;
		mylist.clear();// 清空集合
		List<RoadOldMDL> list = oldRoads;
		// 此处做事件和施工排序规则
		if (list != null) {
			list = sortByEventAndConstruc(list);
		} else {
			list = new ArrayList<RoadOldMDL>();
		}
		for (RoadOldMDL roadOldMDL : list) {
			HashMap<String, String> map;
			map = new HashMap<String, String>();
			map.put("ShortName", roadOldMDL.getShortName());
			map.put("StartEnd", roadOldMDL.getStartEnd());
			map.put("ConCount", roadOldMDL.getConCount() + "");
			map.put("EventCount", roadOldMDL.getEventCount() + "");
			// Appending "" turns a null icon name into the text "null".
			map.put("IcoFile", roadOldMDL.getIcoFile() + "");
			map.put("roadoldid", roadOldMDL.getRoadOldId() + "");
			map.put("picurl", roadOldMDL.getPicurl());
			mylist.add(map);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * 先把具有事件的路段排在前面(按事件数降序)，再把具有施工的路段排在后面(按施工数降序)，其余路段排在最后
	 * 
	 * @param roads 待排序的路段
	 */
	private List<RoadOldMDL> sortByEventAndConstruc(List<RoadOldMDL> roads) {
		List<RoadOldMDL> sortRoads = new ArrayList<RoadOldMDL>();// 返回的线路集合
		EventComparator eventCompare = new EventComparator();
		Collections.sort(roads, eventCompare);// 按照事件数降序排列
		for (RoadOldMDL road : roads) {
			if (road.getEventCount() > 0 && !sortRoads.contains(road)) {
				sortRoads.add(road);
			}
		}
		ConstructComparator conCompare = new ConstructComparator();
		Collections.sort(roads, conCompare);// 按照施工数降序排列
		for (RoadOldMDL road : roads) {
			if (road.getConCount() > 0 && !sortRoads.contains(road)) {
				sortRoads.add(road);
			}
		}
		// This pass walks the list in construction order; Collections.sort is stable, so roads
		// with equal construction counts keep their event-sorted order.
		for (RoadOldMDL road : roads) {// 添加完具有事件或者具有施工的路段，还有其他无事件或者无施工的路段，也需要添加进来
			if (!sortRoads.contains(road)) {
				sortRoads.add(road);
			}
		}
		return sortRoads;
	}

	/**
	 * 比较施工总数类
	 * 
	 */
	private class ConstructComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			RoadOldMDL first = (RoadOldMDL) lhs;
			RoadOldMDL second = (RoadOldMDL) rhs;
			// Returns a negative value when the first road has more construction, which puts it
			// earlier; e.g. first 5 and second 2 give -3.
			return second.getConCount() - first.getConCount();// 降序
		}
	}

	/**
	 * 比较事件个数类
	 * 
	 */
	private class EventComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			RoadOldMDL first = (RoadOldMDL) lhs;
			RoadOldMDL second = (RoadOldMDL) rhs;
			// Same rule on event counts: a road with 4 events against one with 1 gives -3 and
			// sorts first.
			return second.getEventCount() - first.getEventCount();// 降序
		}
	}
}
