/*
 * Shows the service-area points of interest along one saved road line, in a pager that holds a
 * single ServiceFragment. init reads the line id, short name and direction from the launching
 * intent, installs the fragment, starts location and shows a progress dialog. Loading starts only
 * when afterLocation receives a non-null fix. loadServiceAreaTask then asks LineWS for the
 * stations on the line and gathers station and service poi ids into the shared serviceids list. It
 * looks up each id in the local RoadPoiDAL store and passes the records it finds to the fragment,
 * whose loading, empty and failure states follow the result.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.core.GeoPoint;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.gst.fragment.ServiceFragment;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.LineWS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户常走路线服务区信息
 * */
public class MyLineServiceActivity extends BaseHighwayActivity implements
		View.OnClickListener {
	ViewPager pager;
	ServiceFragment services;
	FragmentAdapter adapter;
	RadioGroup rbgEventType;
	RadioButton rbOutLine;
	RadioButton rbTrafficEvent;
	RadioButton rbConstruction;
	RadioButton rbBroadcast;
	GeoPoint mGeoPoint;
	List<Fragment> views;
	boolean isTipFirst = true;
	boolean isConstrFirst = true;
	/**
	 * Cleared and refilled by GetStationAndServicePois inside each doInBackground run, then read
	 * by that same run, so it only ever holds ids from the latest response.
	 */
	List<String> serviceids;
	String roadlineid;
	String direction;
	String shortname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseHighwayContentView(R.layout.activity_trafficevent);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("FavRoadEventActivity", "loadData()");
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	private void init() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras; the line id is read under the key "roadoldid",
		// and the other two values are passed on unchanged to the service call.
		roadlineid = bundle.getString("roadoldid");
		shortname = bundle.getString("ShortName");
		direction = bundle.getString("direction");

		rbgEventType = (RadioGroup) findViewById(R.id.rbgEventType);
		rbOutLine = (RadioButton) findViewById(R.id.rbOutLine);
		rbTrafficEvent = (RadioButton) findViewById(R.id.rbTrafficEvent);
		rbConstruction = (RadioButton) findViewById(R.id.rbConstruction);
		rbBroadcast = (RadioButton) findViewById(R.id.rbBroadcast);
		// The shared layout's event-type tabs are hidden because this screen shows only the one
		// service page.
		rbgEventType.setVisibility(View.GONE);

		pager = (ViewPager) findViewById(R.id.pager);
		// No data is requested here; the first load is triggered from afterLocation once a fix
		// arrives.
		openLocation(true);
		views = new ArrayList<Fragment>();
		serviceids = new ArrayList<String>();
		services = new ServiceFragment();
		views.add(services);
		adapter = new FragmentAdapter(getSupportFragmentManager(), views);
		pager.setAdapter(adapter);
		showIOSProgressDialog("\ufffd\ufffd\u0221\u03bb\ufffd\ufffd\ufffd\ufffd\u03e2...");
	}

	@Override
	public void onClick(View v) {

	}

	private void loadAll() {
		new loadServiceAreaTask().execute(new String[] { roadlineid, direction });
	}

	private class loadServiceAreaTask extends
			AsyncTask<String, Integer, List<RoadPoiMDL>> {

		/**
		 * A null result means an exception was thrown in the background. An empty list covers both
		 * a false service status and ids that have no local record. Anything else is displayed.
		 */
		@Override
		protected void onPostExecute(List<RoadPoiMDL> result) {
			super.onPostExecute(result);
			services.setEndLoading();
			if (result == null) {
				services.setLoadFail();
			} else if (result.size() == 0) {
				services.setLoadingNOdata();
			} else {
				services.loadData(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			services.setLoading();

		}

		@Override
		protected List<RoadPoiMDL> doInBackground(String... params) {
			List<RoadPoiMDL> results = null;
			try {
				int roadlineid = ObjectHelper.Convert2Int(params[0]);
				String direction = params[1];
				results = new ArrayList<RoadPoiMDL>();
				JSONObject json = new LineWS().getStationByLines(roadlineid,
						direction);
				// When the status check fails, the empty list created above falls through to the
				// final return, so the fragment shows its no-data state rather than its failure
				// state.
				if (JsonHelper.GetJsonStatu(json)) {
					GetStationAndServicePois(json);
					// Each id gets a new RoadPoiDAL and a lookup by its integer value. Ids without
					// a stored record are skipped, so results can be shorter than serviceids, and
					// an id listed twice yields its record twice.
					for (String poiid : serviceids) {
						RoadPoiMDL poi = new RoadPoiDAL(
								MyLineServiceActivity.this).Select(ObjectHelper
								.Convert2Int(poiid));
						if (poi != null) {
							results.add(poi);
						}
					}
					return results;
				}

			} catch (Exception ex) {
				results = null;
			}
			return results;
		}
	}

	/**
	 * For each element of the data array, the station's poiid is added first and is followed by
	 * its servicepoiids string, converted to a list with the separator "\\,". Any exception ends
	 * parsing silently and keeps the ids gathered so far.
	 */
	private void GetStationAndServicePois(JSONObject SrcJson) {
		serviceids.clear();
		try {
			JSONArray SrcArrary = SrcJson.getJSONArray("data");
			for (int i = 0; i < SrcArrary.length(); i++) {
				JSONObject SrcObj = (JSONObject) SrcArrary.opt(i);
				serviceids.add(SrcObj.getString("poiid"));
				// opt returns null only for an absent key; a key holding JSON null is stored as
				// JSONObject.NULL and passes this check.
				if (SrcObj.opt("servicepoiids") != null) {
					serviceids
							.addAll(ObjectHelper.Convert2ListString(
									SrcObj.getString("servicepoiids"), "\\,"));
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("TrafficEvent", "onPause");
	}

	@Override
	protected void afterLocation(AMapLocation aMapLocation) {
		super.afterLocation(aMapLocation);
		if (aMapLocation != null) {
			// Coordinates are stored as integer microdegrees, e.g. latitude 23.129163 becomes
			// 23129163.
			mGeoPoint = new GeoPoint(
					(int) (aMapLocation.getLatitude() * 1E6),
					(int) (aMapLocation.getLongitude() * 1E6));
			loadAll();
		}
		// The dialog is closed whether or not a location came back; with a null location no load
		// is started.
		closeIOSProgressDialog();
	}
}
