/*
 * Shows either toll stations or service areas near a point as a list, filled from the local POI
 * table in the background. The host sets the origin with setPoint, then calls loadData with the
 * POI ids to show. The background task matches each id against every RoadPoiMDL, builds one string
 * map per match with name, distance from the origin, road short name, coordinates and details read
 * from the remark JSON, and hands the rows back to the UI thread. The maps are appended to
 * nearbystationlist, which both adapters share, and a tap hands the row's map to
 * itemClickInterface.
 */
package com.belrero.gst.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.R;
import com.belrero.gst.adapter.ChargeStationListAdapter;
import com.belrero.gst.adapter.ServiceListAdapter;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 收费广场、服务区分页
 */
public class NearTollFragment extends BaseFragment {

	private ListView lvRoad;
	ChargeStationListAdapter adapter;
	ServiceListAdapter adapter1;
	/**
	 * Reassigned on the background thread with every row from RoadPoiDAL on each load; only read
	 * inside doInBackground.
	 */
	private List<RoadPoiMDL> stations;
	/**
	 * Backing list for whichever adapter is built. It is appended to only in onPostExecute and
	 * read by the click listener to hand the tapped row on.
	 */
	private ArrayList<HashMap<String, String>> nearbystationlist;
	List<String> idStrings;
	String newRoadName = "";
	/**
	 * Selects toll-station or service-area mode: which adapter is built and which remark keys are
	 * copied into each row.
	 */
	boolean isStation;
	private Context mContext;
	/**
	 * Origin for every row's distance. The background task reads it, so setPoint has to be called
	 * before loadData.
	 */
	LatLng mPoint;
	public NearTollFragment() {
	}

	/**
	 * Only this constructor sets mode and context. After the system recreates the fragment through
	 * the empty constructor, onCreate restores isStation from the saved bundle and takes the
	 * context from the activity.
	 */
	public NearTollFragment(Context context, boolean blnStation) {
		isStation = blnStation;
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			isStation = savedInstanceState.getBoolean("isStation", isStation);
		}
		if (mContext == null) {
			mContext = getActivity();
		}
		View view = setBaseContentLayout(R.layout.view_listview);
		nearbystationlist = new ArrayList<HashMap<String, String>>();
		lvRoad = (ListView) view.findViewById(R.id.listView);
		// Only one of adapter and adapter1 is created, both over nearbystationlist, so
		// onPostExecute must notify the one that matches the same isStation value.
		if (isStation) {
			adapter = new ChargeStationListAdapter(mContext,
					nearbystationlist, true);
			lvRoad.setAdapter(adapter);
		} else {
			adapter1 = new ServiceListAdapter(mContext, nearbystationlist);
			lvRoad.setAdapter(adapter1);
		}
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemClickInterface != null && nearbystationlist != null) {
					HashMap<String, String> map = NearTollFragment.this.nearbystationlist
							.get(position);
					// The map at the tapped position goes along with the usual click arguments, so
					// the receiver gets all of the row's keys.
					itemClickInterface.onItemClick(parent, view, position, id,
							map);
				}
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the mode survives recreation, when the two-argument constructor is not used.
		outState.putBoolean("isStation", isStation);
	}

	public void setPoint(LatLng point) {
		this.mPoint = point;
	}

	/**
	 * Rows are appended, not replaced: nearbystationlist is never cleared, so a second call adds
	 * its matches after the rows from the first.
	 */
	public void loadData(List<String> idStrs) {
		idStrings = idStrs;
		// The empty string argument is not read by doInBackground; the ids come from idStrings.
		new loadDataTask().execute("");
	}

	class loadDataTask extends
			AsyncTask<String, String, ArrayList<HashMap<String, String>>> {

		/**
		 * The rows built by doInBackground are added and the adapter is notified only here, on
		 * the UI thread.
		 */
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			nearbystationlist.addAll(result);
			if (isStation) {
				adapter.notifyDataSetChanged();
			} else {
				adapter1.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			if (isStation) {
				// The whole POI table is read, then scanned once per id. Rows therefore come out
				// in idStrings order, an id with no match adds nothing, and an id listed twice
				// adds its row twice.
				stations = new RoadPoiDAL(mContext).Select();
				for (String id : idStrings) {
					for (RoadPoiMDL station : stations) {
						if (id.equals(station.getPoiId() + "")) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ServiceAreaName", station.getName());
							map.put("PointType", station.getPoiType().getCode());
							map.put("PoiId", station.getPoiId() + "");
							LatLng start = mPoint;
							// coor_y is used as latitude and coor_x as longitude; both are held as
							// strings and converted for the distance call.
							double lat = ObjectHelper.Convert2Double(station
									.getCoor_y());
							double lon = ObjectHelper.Convert2Double(station
									.getCoor_x());
							LatLng end =  new LatLng(lat, lon);
							double distance = MapHelper
									.getDistance(start, end);
							map.put("Miles", ObjectHelper.Convert2MathCount(2,
									distance) + "\ufffd\ufffd\ufffd\ufffd");
							map.put("IsTag", "0");
							map.put("isShow", "");
							// One RoadOldDAL lookup per matching station supplies the road's short
							// name.
							RoadOldMDL roadMDL = new RoadOldDAL(mContext)
									.Select(station.getRoadOldId());
							map.put("roadname", roadMDL.getShortName());
							map.put("coor_x", station.getCoor_x());
							map.put("coor_y", station.getCoor_y());
							map.put("roadname", roadMDL.getShortName());
							// The remark is parsed as a JSON object holding lane counts and
							// entrance and exit names. If parsing or a read throws, the exception
							// is swallowed and the row is still added, keeping only the keys put
							// before the failure.
							try {
								if (station.getRemark() != null) {
									JSONObject json = new JSONObject(station
											.getRemark());
									map.put("address",
											JsonHelper
													.GetString(json, "address"));
									map.put("phone",
											JsonHelper.GetString(json, "phone"));
									map.put("exportlanes", JsonHelper
											.GetString(json, "exportlanes"));
									map.put("entralanes", JsonHelper
											.GetString(json, "entralanes"));
									map.put("exportetclanes", JsonHelper
											.GetString(json, "exportetclanes"));
									map.put("entraetclanes", JsonHelper
											.GetString(json, "entraetclanes"));
									map.put("exportnames", JsonHelper
											.GetString(json, "exportnames"));
									map.put("entranames",
											JsonHelper.GetString(json,
													"entranames"));
									map.put("externalroad",
											JsonHelper.GetString(json,
													"externalroad"));
								}
							} catch (Exception e) {
							}
							rows.add(map);
						}
					}
				}
			} else {
				// Same matching and common keys as the station branch; only the remark keys
				// differ, here parking and service fields.
				stations = new RoadPoiDAL(mContext).Select();
				for (String id : idStrings) {
					for (RoadPoiMDL station : stations) {
						if (id.equals(station.getPoiId() + "")) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("ServiceAreaName", station.getName());
							map.put("PointType", station.getPoiType().getCode());
							map.put("PoiId", station.getPoiId() + "");
							LatLng  start = mPoint;
							double lat  =  ObjectHelper.Convert2Double(station
									.getCoor_y());
							double lon = ObjectHelper.Convert2Double(station
									.getCoor_x());
							LatLng end =new LatLng(lat, lon);
							double distance = MapHelper
									.getDistance(start, end);
							map.put("Miles", ObjectHelper.Convert2MathCount(2,
									distance) + "\ufffd\ufffd\ufffd\ufffd");
							map.put("IsTag", "0");
							map.put("isShow", "");
							RoadOldMDL roadMDL = new RoadOldDAL(mContext)
									.Select(station.getRoadOldId());
							map.put("roadname", roadMDL.getShortName());
							map.put("coor_x", station.getCoor_x());
							map.put("coor_y", station.getCoor_y());
							RoadPoiMDL servicePoi = station;
							try {
								if (servicePoi.getRemark() != null) {
									JSONObject json = new JSONObject(
											servicePoi.getRemark());
									map.put("address",
											JsonHelper
													.GetString(json, "address"));
									map.put("phone",
											JsonHelper.GetString(json, "phone"));
									map.put("parknum",
											JsonHelper.GetString(json,
													"parknum"));
									map.put("services1",
											JsonHelper.GetString(json,
													"services1"));
									map.put("services2",
											JsonHelper.GetString(json,
													"services2"));
									map.put("services3",
											JsonHelper.GetString(json,
													"services3"));
									map.put("services4",
											JsonHelper.GetString(json,
													"services4"));
								}
							} catch (Exception e) {

							}

							rows.add(map);
						}
					}
				}
			}
			// The rows are returned so the UI thread can add them to nearbystationlist.
			return rows;
		}
	}
}
