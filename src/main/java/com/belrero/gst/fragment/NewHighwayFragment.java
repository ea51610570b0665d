/*
 * Lists highway road sections grouped by area under sticky headers and opens a road's detail
 * screen on tap. loadData takes the roads, orders them by area and then by events and
 * construction, and turns each into a string map for AllHighwayAdapter. onItemClick looks the road
 * up again by its id, stores it in GlobalData and starts the detail activity with the id, event
 * count and isFav flag. onCreate must run before loadData, since it creates the list view and
 * mylist.
 */
package com.belrero.gst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.AllRoadDetailTabActivity;
import com.belrero.gst.R;
import com.belrero.gst.adapter.AllHighwayAdapter;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.AreaMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.AreaDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 路段详情中 全部路段 、 我的关注
 */
public class NewHighwayFragment extends BaseFragment implements
		AdapterView.OnItemClickListener,
		StickyListHeadersListView.OnHeaderClickListener {

	/**
	 * One map per road in display order, so its positions match those passed to onItemClick.
	 */
	ArrayList<HashMap<String, String>> mylist;
	List<RoadOldMDL> roads;
	StickyListHeadersListView lvRoadList;
	AllHighwayAdapter adapter;
	JSONArray myJson = null;
	ProgressBar pbLoading;
	/**
	 * Forwarded unchanged as the isFav extra when a road is opened.
	 */
	boolean isFav = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.view_pinned_listview);
		lvRoadList=(StickyListHeadersListView) view.findViewById(R.id.listview);
		mylist = new ArrayList<HashMap<String, String>>();
		lvRoadList.setOnItemClickListener(this);
	}

	public void setFav(boolean isFav) {
		this.isFav = isFav;
	}

	/**
	 * Rebuilds from scratch on each call: mylist is cleared and a new adapter is set. A null list
	 * yields an empty view.
	 */
	public void loadData(List<RoadOldMDL> roadolds) {
		this.roads = roadolds;
		mylist.clear();
		List<RoadOldMDL> sortedRoads = new ArrayList<RoadOldMDL>();
		if (roadolds != null) {
			sortedRoads = sortRoadOlds(roadolds);
		}
		for (RoadOldMDL roadNdl : sortedRoads) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ShortName", roadNdl.getShortName());
			map.put("StartEnd", roadNdl.getStartEnd());
			map.put("ConCount", roadNdl.getConCount() + "");
			map.put("EventCount", roadNdl.getEventCount() + "");
			map.put("IcoFile", roadNdl.getIcoFile() + "");
			map.put("roadoldid", roadNdl.getRoadOldId() + "");
			map.put("areano", roadNdl.getAreano() + "");
			map.put("picurl", roadNdl.getPicurl());
			mylist.add(map);
		}
		adapter = new AllHighwayAdapter(getActivity(), mylist);
		lvRoadList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The full road record is reloaded by id and left in GlobalData before the detail activity
		// starts, with the id and event count passed as extras.
		GlobalData.Highway_SelectedRaod = new RoadOldDAL(getActivity())
				.Select(ObjectHelper.Convert2Int(mylist.get(position).get("roadoldid")
						));
		Intent intent = new Intent(getActivity(), AllRoadDetailTabActivity.class);
		intent.putExtra("EventCount", mylist.get(position).get("EventCount"));
		intent.putExtra("roadoldid",mylist.get(position).get("roadoldid"));
		intent.putExtra("isFav", isFav);
		getActivity().startActivity(intent);
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
		
	}

	/**
	 * 排序
	 */
	private List<RoadOldMDL> sortRoadOlds(List<RoadOldMDL> allRoads) {
		// Roads are grouped in the order AreaDAL returns areas, so a road whose areano matches no
		// area is left out of the result.
		List<AreaMDL> areas = new AreaDAL(getActivity()).Select();

		List<RoadOldMDL> sortedRoad = new ArrayList<RoadOldMDL>();
		for (AreaMDL area : areas) {
			int areano = area.getAreaNo();
			List<RoadOldMDL> areaRoad = selectRoadOldByArea(areano, allRoads);
			if (areaRoad != null) {
				areaRoad = sortByEventAndConstruc(areaRoad);
				sortedRoad.addAll(areaRoad);
			}
				
		}
		return sortedRoad;
	}

	private List<RoadOldMDL> selectRoadOldByArea(int areano,
			List<RoadOldMDL> allRoads) {

		List<RoadOldMDL> roads = new ArrayList<RoadOldMDL>();
		for (RoadOldMDL road : allRoads) {
			if (road.getAreano() == areano) {
				roads.add(road);
			}
		}

		return roads;
	}

	/**
	 * Orders one area's roads in three passes: roads with events by event count descending, then
	 * roads with construction but no events by construction count descending, then the rest.
	 * Example: A(events 2, con 0), B(0, 3), C(5, 1), D(0, 0) gives C, A, B, D. The argument list
	 * is sorted in place, which is harmless here because selectRoadOldByArea builds a fresh list.
	 */
	private List<RoadOldMDL> sortByEventAndConstruc(List<RoadOldMDL> roads) {
		List<RoadOldMDL> sortRoads = new ArrayList<RoadOldMDL>();
		Comparator eventCompare = new EventComparator();
		Collections.sort(roads, eventCompare);
		for (RoadOldMDL road : roads) {
			if (road.getEventCount() > 0) {
				if (!sortRoads.contains(road))
					sortRoads.add(road);
			}
		}
		Comparator conCompare = new ConstructComparator();
		Collections.sort(roads, conCompare);
		for (RoadOldMDL road : roads) {
			if (road.getConCount() > 0) {
				if (!sortRoads.contains(road))
					sortRoads.add(road);
			}
		}
		// Roads with neither count keep the order left by the construction sort.
		for (RoadOldMDL road : roads) {
			if (!sortRoads.contains(road))
				sortRoads.add(road);
		}
		return sortRoads;
	}

	private class EventComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			RoadOldMDL a = (RoadOldMDL) lhs;
			RoadOldMDL b = (RoadOldMDL) rhs;
			// 降序
			return b.getEventCount() - a.getEventCount();
		}

	}

	private class ConstructComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			RoadOldMDL a = (RoadOldMDL) lhs;
			RoadOldMDL b = (RoadOldMDL) rhs;
			// 降序
			return b.getConCount() - a.getConCount();
		}

	}
}
