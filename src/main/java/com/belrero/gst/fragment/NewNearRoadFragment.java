/*
 * Shows a list of nearby roads, stations and service points and opens a detail or map screen when
 * a row is tapped. onCreate sets up the empty list and reads the app's current location once. The
 * caller sets an origin with setPoint, then passes id lists and a JSON result to loadIds. loadIds
 * loads each record through the DAL classes, merges per-road counts from the JSON, orders the
 * roads, adds distances, and binds one map per row to a NearRoadAdapter. mylist, stations and
 * services are never cleared here, so repeated loadIds calls append to them.
 */
package com.belrero.gst.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.AllRoadDetailTabActivity;
import com.belrero.gst.NaviSearchActivity;
import com.belrero.gst.NaviSearchPoisMapActivity;
import com.belrero.gst.R;
import com.belrero.gst.adapter.NearRoadAdapter;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.stickylistheaders.StickyListHeadersListView;
import com.belrero.util.ActivityUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewNearRoadFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener {
	StickyListHeadersListView lvNear;
	NearRoadAdapter adapter;
	/**
	 * One map per row, in display order; onItemClick looks rows up by the clicked position and
	 * reads their "type" and "object" entries.
	 */
	List<HashMap<String, Object>> mylist;
	View view = null;
	List<RoadOldMDL> roads;
	/**
	 * Only the stations that were found; onClick passes this whole list to the map screen, not
	 * just the tapped one.
	 */
	List<RoadPoiMDL> stations;
	List<RoadPoiMDL> services;
	/**
	 * Origin for the distances in loadIds; while it is null, the "miles" entries stay empty.
	 */
	LatLng point;
	/**
	 * Captured once here; onClick dereferences it for every POI, so it must be non-null by the
	 * time a station or service is tapped.
	 */
	AMapLocation mLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = setBaseContentLayout(R.layout.view_pinned_listview);

		lvNear = (StickyListHeadersListView) view.findViewById(R.id.listview);
		mylist = new ArrayList<HashMap<String, Object>>();
		roads = new ArrayList<RoadOldMDL>();
		stations = new ArrayList<RoadPoiMDL>();
		services = new ArrayList<RoadPoiMDL>();
		lvNear.setOnItemClickListener(this);

		mLocation = CommonMethod.getCurrApplication(getActivity())
				.getmLocation();
	}

	public void setPoint(LatLng latLng) {
		point = latLng;
	}

	/**
	 * All three id lists must be non-null, because the first check calls size() on each of them
	 * before any null test.
	 */
	public void loadIds(List<String> roadids, List<String> stationids,
			List<String> serviceids, JSONObject result) {
		if (roadids.size() == 0 && stationids.size() == 0
				&& serviceids.size() == 0) {
			setLoadingNOdata();
		} else {
			if (roadids != null && roadids.size() > 0) {
				// Joins the ids with commas and then drops the trailing comma, so ["3","7"]
				// becomes "3,7" for a single Select call.
				String ids = "";
				for (int i = 0; i < roadids.size(); i++) {
					ids += roadids.get(i) + ",";
				}
				ids = ids.substring(0, ids.length() - 1);
				RoadOldDAL daroad = new RoadOldDAL(getActivity());
				// This local list, not the roads field, is what gets sorted and shown.
				List<RoadOldMDL> roads = daroad.Select(ids);
				for (RoadOldMDL road : roads) {
					if (road != null && result != null) {
						try {
							// For each road, scans every entry in "data": where roadoldid matches,
							// type1 becomes the event count and type2 the construction count. A
							// JSON error is swallowed, leaving that road's counts unchanged.
							JSONArray jsonArray = result.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = (JSONObject) jsonArray
										.opt(i);
								int roadOldId = JsonHelper.GetInt(object,
										"roadoldid");
								int eventCount = JsonHelper.GetInt(object,
										"type1");
								int conCount = JsonHelper
										.GetInt(object, "type2");
								if (road.getRoadOldId() == roadOldId) {
									road.setConCount(conCount);
									road.setEventCount(eventCount);
								}
							}
						} catch (Exception e) {
						}
					}
				}
				roads = sortByEventAndConstruc(roads);
				for (RoadOldMDL road : roads) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("object", road);
					map.put("type", "road");
					// Numeric group code stored next to the type string: roads use 1, stations 2
					// and services 3.
					map.put("Id", 1);
					map.put("picurl", road.getPicurl());
					mylist.add(map);
				}
			}

			if (stationids != null && stationids.size() > 0) {
				for (String stationid : stationids) {
					RoadPoiDAL dal = new RoadPoiDAL(getActivity());
					RoadPoiMDL station = dal.Select(ObjectHelper
							.Convert2Int(stationid));
					// Unknown ids are skipped, so stations keeps only records that were found, in
					// stationids order.
					if (station == null)
						continue;
					LatLng start = point;
					// coor_y is used as latitude and coor_x as longitude.
					LatLng end = new LatLng(ObjectHelper.Convert2Double(station
							.getCoor_y()), ObjectHelper.Convert2Double(station
							.getCoor_x()));
					String miles = "";
					// end is always non-null here, so only a missing point leaves miles empty;
					// otherwise the distance is formatted to 2 places with the kilometre suffix.
					if ((start != null) && (end != null)) {
						double distance = MapHelper.getDistance(start, end);
						miles = ObjectHelper.Convert2MathCount(2, distance)
								+ "公里";
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("object", station);
					map.put("type", "station");
					map.put("Id", 2);
					map.put("miles", miles);
					mylist.add(map);
					if (station != null) {
						stations.add(station);
					}
				}
			}

			// Mirrors the station branch but fills the services list with group code 3.
			if (serviceids != null && serviceids.size() > 0) {
				for (String serviceid : serviceids) {
					RoadPoiDAL dal = new RoadPoiDAL(getActivity());
					RoadPoiMDL service = dal.Select(ObjectHelper
							.Convert2Int(serviceid));
					if (service == null)
						continue;
					LatLng start = point;
					LatLng end = new LatLng(ObjectHelper.Convert2Double(service
							.getCoor_y()), ObjectHelper.Convert2Double(service
							.getCoor_x()));
					String miles = "";
					if ((start != null) && (end != null)) {
						double distance = MapHelper.getDistance(start, end);
						miles = ObjectHelper.Convert2MathCount(2, distance)
								+ "公里";
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("object", service);
					map.put("type", "service");
					map.put("Id", 3);
					map.put("miles", miles);
					mylist.add(map);
					if (service != null) {
						services.add(service);
					}
				}
			}
			// The adapter is rebuilt over the whole of mylist; if that throws, the list keeps its
			// previous adapter.
			try {
				adapter = new NearRoadAdapter(getActivity(), mylist);
				lvNear.setAdapter(adapter);
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView l, View header,
			int itemPosition, long headerId, boolean currentlySticky) {
	}

	// Roads with events first, then roads with construction, then the rest
	private List<RoadOldMDL> sortByEventAndConstruc(List<RoadOldMDL> roads) {
		// Builds the order in three passes and sorts the input list in place. Example: A(e0,c2),
		// B(e3,c0), C(e1,c1), D(e0,c0). The event pass adds B then C. The construction sort gives
		// A, C, B, D and adds A. The final pass adds D, giving B, C, A, D.
		List<RoadOldMDL> sortRoads = new ArrayList<RoadOldMDL>();
		EventComparator eventCompare = new EventComparator();
		Collections.sort(roads, eventCompare);
		for (RoadOldMDL road : roads) {
			if (road.getEventCount() > 0) {
				if (!sortRoads.contains(road)) {
					sortRoads.add(road);
				}
			}
		}
		ConstructComparator conCompare = new ConstructComparator();
		Collections.sort(roads, conCompare);
		for (RoadOldMDL road : roads) {
			if (road.getConCount() > 0) {
				if (!sortRoads.contains(road)) {
					sortRoads.add(road);
				}
			}
		}
		for (RoadOldMDL road : roads) {
			if (!sortRoads.contains(road)) {
				sortRoads.add(road);
			}
		}
		return sortRoads;
	}

	private class EventComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			RoadOldMDL a = (RoadOldMDL) lhs;
			RoadOldMDL b = (RoadOldMDL) rhs;
			// Descending by event count, so higher counts sort first.
			return b.getEventCount() - a.getEventCount();
		}
	}

	private class ConstructComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			RoadOldMDL a = (RoadOldMDL) lhs;
			RoadOldMDL b = (RoadOldMDL) rhs;
			return b.getConCount() - a.getConCount();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The "type" string stored in loadIds decides which screen opens.
		String type = mylist.get(position).get("type").toString();
		if (type.equalsIgnoreCase("road")) {
			RoadOldMDL road = (RoadOldMDL) mylist.get(position).get("object");
			Bundle bundle = new Bundle();
			bundle.putString("roadoldid", road.getRoadOldId() + "");
			bundle.putBoolean("isFav", false);
			// The detail activity gets the road through this global as well as its id in the
			// bundle.
			GlobalData.Highway_SelectedRaod = road;
			ActivityUtil.openActivity(getActivity(),
					AllRoadDetailTabActivity.class, bundle);
		} else if (type.equalsIgnoreCase("station")) {
			RoadPoiMDL station = (RoadPoiMDL) mylist.get(position)
					.get("object");
			// Sends every loaded station along with the tapped station's id, so the map can show
			// all of them and highlight one.
			onClick(stations, station.getPoiId() + "");
		} else if (type.equalsIgnoreCase("service")) {
			RoadPoiMDL service = (RoadPoiMDL) mylist.get(position).get("object");
			onClick(services, service.getPoiId() + "");
		}
	}

	/**
	 * Builds one map per POI. The POI whose id equals poiid gets isshow "1" and becomes mapShow;
	 * if poiid is empty, the first POI does. mapShow is read after the loop, so poiid must match a
	 * POI, or pois must be non-empty when poiid is empty.
	 */
	private void onClick(List<RoadPoiMDL> pois, String poiid) {
		List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> mapShow = null;
		for (int i = 0; i < pois.size(); i++) {
			RoadPoiMDL poi = pois.get(i);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", poi.getName());
			map.put("address", poi.getAddress());
			map.put("coor_x", poi.getCoor_x());
			map.put("coor_y", poi.getCoor_y());
			map.put("loc_x", mLocation.getLongitude() + "");
			map.put("loc_y", mLocation.getLatitude() + "");
			map.put("type", NaviSearchActivity.Type_Other);
			map.put("id", poi.getPoiId() + "");
			// A POI whose type code equals the enum's code gets the first label; any other type
			// gets the second.
			if (poi.getPointType().equalsIgnoreCase(
					PoiTypeEnum.收费站.getCode())) {
				map.put("pointtype", "收费站");
			} else {
				map.put("pointtype", "服务区");
			}
			String disStr = "";
			double lat = ObjectHelper.Convert2Double(poi.getCoor_y());
			double lon = ObjectHelper.Convert2Double(poi.getCoor_x());
			LatLng loc = new LatLng(mLocation.getLatitude(),
					mLocation.getLongitude());
			LatLng point = new LatLng(lat, lon);
			// loc and point are always constructed, so only a latitude or longitude of zero or
			// below leaves the distance empty.
			if (loc != null && point != null && lat > 0 && lon > 0) {
				double distance = MapHelper.getDistance(loc, point);
				disStr = NumberUtil.round(distance, 2) + "";
			}
			map.put("distance", disStr);
			NaviFavDAL dal = new NaviFavDAL(getActivity());
			// The favourite flag is "1" when NaviFavDAL finds a saved entry for this POI id,
			// otherwise "0".
			if (dal.Select(poi.getPoiId() + "") == null) {
				map.put("isFav", "0");
			} else {
				map.put("isFav", "1");
			}
			if (!TextUtils.isEmpty(poiid)) {
				if (poiid.equalsIgnoreCase(poi.getPoiId() + "")) {
					map.put("isshow", "1");
					mapShow = map;
				} else {
					map.put("isshow", "");
				}
			} else {
				if (i == 0) {
					map.put("isshow", "1");
					mapShow = map;
				} else {
					map.put("isshow", "");
				}
			}
			datas.add(map);
		}
		// mapShow is the map flagged isshow "1", and its label is also sent on its own as
		// pointtype.
		String pointtype = mapShow.get("pointtype");
		Bundle bundle = new Bundle();
		bundle.putSerializable("object", (Serializable) datas);
		bundle.putSerializable("map", mapShow);
		bundle.putString("pointtype", pointtype);
		ActivityUtil.openActivity(getActivity(),
				NaviSearchPoisMapActivity.class, bundle);
	}
}
