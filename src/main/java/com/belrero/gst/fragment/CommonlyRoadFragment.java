/*
 * Shows saved routes in a pull-to-refresh list and can reverse the direction of every route.
 * loadData turns each route model into a string map, and when direction is not "1" it swaps the
 * from and to city, station, coordinates and station codes. It keeps the model list, so onStart
 * and changeDirection can rebuild the rows. Tapping a row sends that row's fields and the current
 * direction to CommonlywayDetaiTabActivity and stores the direction in GlobalData. Pulling down
 * calls refreshInterface.load(1).
 */
package com.belrero.gst.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.CommonlywayDetaiTabActivity;
import com.belrero.gst.R;
import com.belrero.gst.adapter.CommonlywayAdapter;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.CommonlyWayMDL;
import com.belrero.util.ActivityUtil;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 *@remark 常用路线
 */
public class CommonlyRoadFragment extends BaseFragment {

	PullToRefreshListView lvCommonlyRoad;
	CommonlywayAdapter adapter;

	List<CommonlyWayMDL> commonlyway;
	JSONArray myJson = null;
	/**
	 * "1" shows each route as stored. Any other value, such as "2" from changeDirection, shows it
	 * reversed.
	 */
	String direction = "1";

	/**
	 * This field is static, so all instances share it. It is reassigned each time onCreateView
	 * runs, and only the adapter built in that call reads the new list.
	 */
	public static ArrayList<HashMap<String, String>> mylist;

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view comes from the superclass. lvPullList is then looked up inside that root
		// after setBaseContentLayout.
		view = super.onCreateView(inflater, container, savedInstanceState);
		setBaseContentLayout(R.layout.view_pulltorefresh_listview);
		lvCommonlyRoad = (PullToRefreshListView) view
				.findViewById(R.id.lvPullList);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new CommonlywayAdapter(getActivity(), mylist);
		lvCommonlyRoad.setAdapter(adapter);
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh is empty and the
		// footer is hidden.
		lvCommonlyRoad.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		lvCommonlyRoad.hideFootView();
		lvCommonlyRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions are off by one. Tapped position minus one indexes mylist, so position
				// 1 reads row 0, and that same index is sent as index.
				Map<String, String> dry = mylist.get(arg2 - 1);
				Bundle bundle = new Bundle();
				bundle.putInt("index", arg2 - 1);
				bundle.putString("direction", direction);
				bundle.putString("fromcity", dry.get("fromcity"));
				bundle.putString("tocity", dry.get("tocity"));
				bundle.putString("fromstation", dry.get("fromstation"));
				bundle.putString("tostation", dry.get("tostation"));
				bundle.putString("roadlineid", dry.get("roadlineid"));
				// Joins the two station names with "--", so stations A and B give A--B.
				bundle.putString(
						"StartEnd",
						dry.get("fromstation") + "--" + dry.get("tostation"));
				bundle.putString("fromcoor_x", dry.get("fromcoor_x"));
				bundle.putString("fromcoor_y", dry.get("fromcoor_y"));
				bundle.putString("tocoor_x", dry.get("tocoor_x"));
				bundle.putString("tocoor_y", dry.get("tocoor_y"));
				// Stores the direction globally as well as in the bundle, so the opened screen can
				// read it either way.
				GlobalData.Highway_Direction = direction;
				ActivityUtil.openActivity(getActivity(),
						CommonlywayDetaiTabActivity.class, bundle);
			}
		});
		lvCommonlyRoad.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView,
					int pageIndex) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The refresh indicator is closed at once, before page 1 is requested.
				lvCommonlyRoad.onRefreshComplete();
				refreshInterface.load(1);
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds the rows from the models saved by the last loadData, using the current
		// direction.
		if (commonlyway != null)
			loadData(commonlyway);
	}

	public void loadData(List<CommonlyWayMDL> temp) {
		// An empty list clears the rows. A null temp throws.
		mylist.clear();
		commonlyway = temp;
		if (temp.size() > 0) {
			for (int i = 0; i < temp.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", String.valueOf(temp.get(i).getUserid()));
				map.put("type", String.valueOf(temp.get(i).getType()));
				// Each row records the direction it was built with.
				map.put("direction", direction);
				map.put("roadlineid",
						String.valueOf(temp.get(i).getRoadlineid()));
				if (direction.equals("1")) {
					map.put("fromcity",
							String.valueOf(temp.get(i).getFromcity()));
					map.put("fromstation", String.valueOf(temp.get(i)
							.getFromstation()));
					map.put("tocity",
							String.valueOf(temp.get(i).getTocity()));
					map.put("tostation", String.valueOf(temp.get(i)
							.getTostation()));
					map.put("fromcoor_x",
							String.valueOf(temp.get(i).getFromcoor_x()));
					map.put("fromcoor_y",
							String.valueOf(temp.get(i).getFromcoor_y()));
					map.put("tocoor_x",
							String.valueOf(temp.get(i).getTocoor_x()));
					map.put("tocoor_y",
							String.valueOf(temp.get(i).getTocoor_y()));
					map.put("fromstationcode", String.valueOf(temp.get(i)
							.getFromstationcode()));
					map.put("tostationcode", String.valueOf(temp.get(i)
							.getTostationcode()));

				} else {
					map.put("tocity", String.valueOf(temp.get(i).getFromcity()));
					map.put("tostation", String.valueOf(temp.get(i)
							.getFromstation()));
					map.put("fromcity", String.valueOf(temp.get(i).getTocity()));
					map.put("fromstation", String.valueOf(temp.get(i)
							.getTostation()));
					map.put("tocoor_x",
							String.valueOf(temp.get(i).getFromcoor_x()));
					map.put("tocoor_y",
							String.valueOf(temp.get(i).getFromcoor_y()));
					map.put("fromcoor_x",
							String.valueOf(temp.get(i).getTocoor_x()));
					map.put("fromcoor_y",
							String.valueOf(temp.get(i).getTocoor_y()));
					map.put("tostationcode", String.valueOf(temp.get(i)
							.getFromstationcode()));
					map.put("fromstationcode", String.valueOf(temp.get(i)
							.getTostationcode()));
				}
				mylist.add(map);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Switches between "1" and "2" and rebuilds the rows from the saved models. Before the first
	 * loadData only the flag changes.
	 */
	public void changeDirection() {
		if (direction.equals("1"))
			direction = "2";
		else
			direction = "1";
		if (commonlyway != null)
			loadData(commonlyway);
	}
}
