/*
 * Lists road POIs such as service areas and toll stations as expandable rows, and logs each
 * lifecycle callback under a tag that counts up from EventFragment0. onCreate binds a
 * StationAndServiceAdapter to the mylist rows. loadData later refills that same list from POI
 * records and notifies the adapter. Each row map carries an isShow flag, "1" for open and "" for
 * closed, and the item click handler keeps at most one row open.
 */
package com.belrero.gst.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.R;
import com.belrero.gst.adapter.StationAndServiceAdapter;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends BaseFragment {
	Activity activity;
	ProgressBar pbLoading;
	String[] isRead;
	ListView listView;
	boolean isFirstLoad = true;
	ArrayList<HashMap<String, String>> mylist;
	StationAndServiceAdapter adapter;
	/**
	 * Incremented by each counted log call so the tag shows call order. The constructor logs with
	 * 0, because the field is set before its body runs.
	 */
	int logIndex = 0;
	int pageindex = 1;
	JSONArray jsonArray = null;

	public ServiceFragment() {

		Log.e("EventFragment" + (logIndex++), "构造函数");
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
		Log.e("EventFragment" + (logIndex++), "onAttach");
	}

	public void onViewStateRestored(Bundle savedInstanceState) {
		Log.e("EventFragment" + (logIndex++), "onViewStateRestored");

	}

	@Override
	public void onDetach() {
		Log.e("EventFragment" + (logIndex++), "onDetach");
		super.onDetach();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("EventFragment" + (logIndex++), "ViewCreate");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This one call logs without the counter and does not advance it.
		Log.e("EventFragment", "onActivityCreated");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("EventFragment" + (logIndex++), "onResume");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainview = setBaseContentLayout(R.layout.view_chargeorservice);
		listView = (ListView) mainview.findViewById(R.id.lvLineStation);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new StationAndServiceAdapter(getActivity(), mylist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int index, long arg3) {
				// The click position is read one ahead of the adapter, so tapping position 3
				// toggles adapter item 2.
				Log.e("EventFragment", "click" + (index - 1));
				HashMap<String, String> map = (HashMap<String, String>) adapter
						.getItem(index - 1);
				// loadData sets isShow on every row it adds, so the flag read here is present.
				// Flipping it opens a closed row or closes an open one.
				String isShow = map.get("isShow");
				map.remove("isShow");
				if (isShow.equals(""))
					map.put("isShow", "1");
				else
					map.put("isShow", "");
				int length = adapter.getCount();
				// Every other row is closed, so after the notify at most one row is expanded.
				for (int i = 0; i < length; i++) {
					if (i != (index - 1)) {
						HashMap<String, String> mapi = (HashMap<String, String>) adapter
								.getItem(i);
						mapi.remove("isShow");
						mapi.put("isShow", "");
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		Log.e("EventFragment" + (logIndex++), "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.e("EventFragment" + (logIndex++), "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		Log.e("EventFragment" + (logIndex++), "onDestroyView");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.e("EventFragment" + (logIndex++), "onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.e("EventFragment" + (logIndex++), "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("EventFragment" + (logIndex++), "onStop");
	}

	/**
	 * Replaces the rows with one map per POI whose remark is a JSON object string. A null
	 * poiList leaves the list empty.
	 */
	public void loadData(List<RoadPoiMDL> poiList) {
		mylist.clear();
		// roadName is declared outside the loop, so a POI with no road id or no stored road reuses
		// the previous POI's name, starting from empty.
		String roadName = "";
		if (poiList != null) {
			for (int i = 0; i < poiList.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				try {
					JSONObject object = new JSONObject(poiList.get(i)
							.getRemark());
					map.put("PointType", poiList.get(i).getPointType());
					// Road ids of 0 or less skip the lookup and keep the carried-over name.
					int roadid = poiList.get(i).getRoadOldId();
					if (roadid > 0) {
						RoadOldDAL roadOldDal = new RoadOldDAL(getActivity());
						RoadOldMDL roadOldMDL = roadOldDal.Select(roadid);
						if (roadOldMDL != null)
							roadName = roadOldMDL.getShortName();
					}
					map.put("RoadName", roadName);
					map.put("ServiceAreaName", poiList.get(i).getName());
					map.put("Miles", poiList.get(i).getMiles() + "");
					// Toll stations store lane counts, lane names and phone. Every other type
					// stores parking and four service fields. A remark that is not such an object
					// (an interchange's road list) throws and leaves that POI out.
					if (poiList.get(i).getPointType()
							.equals(PoiTypeEnum.收费站.getCode())) {
						map.put("address", object.getString("address"));
						map.put("exportlanes", object.getString("exportlanes"));
						map.put("entralanes", object.getString("entralanes"));
						map.put("exportetclanes",
								object.getString("exportetclanes"));
						map.put("entraetclanes",
								object.getString("entraetclanes"));
						map.put("exportnames", object.getString("exportnames"));
						map.put("entranames", object.getString("entranames"));
						map.put("externalroad",
								object.getString("externalroad"));
						map.put("phone", object.getString("phone"));
					} else {
						map.put("address",
								object.getString("address") + "");
						map.put("parknum", object.getString("parknum") + "");
						map.put("services1", object.getString("services1"));
						map.put("services2", object.getString("services2"));
						map.put("services3", object.getString("services3"));
						map.put("services4", object.getString("services4"));
					}
					// New rows start closed.
					map.put("isShow", "");
					mylist.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs even when poiList is null, so the adapter then shows the emptied list.
		adapter.notifyDataSetChanged();
	}

}
