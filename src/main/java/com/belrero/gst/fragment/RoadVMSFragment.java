/*
 * Shows the stations of one road picked from local storage, with the variable message sign records
 * of both travel directions drawn beside each station. loadData(int) reads the road, then
 * loadDataTask fetches the station lists for directions "1" and "2", and renderView starts
 * GetRoadPoiTask only when both lists are non-empty. That task fetches the sign records and tags
 * each with the left-station row it belongs to. Its onPostExecute then builds one row per left
 * station with genenalView. The cursor fields leftVMSIndex and rightVMSIndex and the roadPoiMDL
 * field are shared across those row builds, so rows must be built in ascending order after the
 * cursors are reset.
 */
package com.belrero.gst.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.dialog.ShowStationsDetailDialog;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.RoadStationSiteMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.LineWS;
import com.belrero.gst.webservice.NoticeWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadVMSFragment extends BaseFragment {
	TextView tvStartCity;
	TextView tvEndCity;
	Button btnAlarm;
	ScrollView mPullRefreshScrollView;
	LinearLayout llMainPanle;
	loadDataTask task;

	TextView tvEventCount;
	TextView tvAlarmCount;
	String roadoldid;
	RoadOldMDL roadOldMDL;
	String coor_x;
	String coor_y;

	/**
	 * Read cursors into leftVMS and rightVMS. genenalView only moves them forward as it takes each
	 * row's records, and GetRoadPoiTask.onPostExecute resets them to 0 before the first row.
	 */
	int leftVMSIndex = 0;
	int rightVMSIndex = 0;
	int offset = 0;
	List<RoadStationSiteMDL> roadLeftStation;
	List<RoadStationSiteMDL> roadRightStation;
	/**
	 * Sign records as maps with content, date and index keys, where index is the left-station row
	 * the record is drawn beside, in both lists.
	 */
	ArrayList<HashMap<String, String>> leftVMS;
	ArrayList<HashMap<String, String>> rightVMS;
	ArrayList<Integer> heights = new ArrayList<Integer>();
	GetRoadPoiTask poiTask;
	LinearLayout llBottom;
	GeoPoint mGeoPoint;
	/**
	 * POI of the station being drawn. genenalView sets it and VMSView reads it to prefix each
	 * record with a K mileage line.
	 */
	RoadPoiMDL roadPoiMDL = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.activity_simpleroadsite_new);
		tvStartCity=(TextView)view.findViewById(R.id.tvStartCity);
		tvEventCount=(TextView)view.findViewById(R.id.tvEventCount);
		tvAlarmCount=(TextView)view.findViewById(R.id.tvAlarmCount);
		llBottom=(LinearLayout)view.findViewById(R.id.llBottom);
		// The bottom bar, both titles, the alarm button and both counters are hidden here and
		// never shown again by this class.
		llBottom.setVisibility(View.GONE);
		TextView tvEventTitle=(TextView)view.findViewById(R.id.tvEventTitle);
		tvEventTitle.setVisibility(View.GONE);
		TextView tvReportTitle=(TextView)view.findViewById(R.id.tvReportTitle);
		tvReportTitle.setVisibility(View.GONE);
		tvEndCity=(TextView)view.findViewById(R.id.tvEndCity);
		btnAlarm=(Button)view.findViewById(R.id.btnAlarm);
		btnAlarm.setVisibility(View.GONE);
		tvEventCount.setVisibility(View.GONE);
		tvAlarmCount.setVisibility(View.GONE);
		mPullRefreshScrollView = (ScrollView) view
				.findViewById(R.id.scrollView1);
		llMainPanle = (LinearLayout) view.findViewById(R.id.llMainPanle);
		
	}

	/**
	 * The road must be found in the local table, since loadData, renderView and the row builders
	 * all read roadOldMDL.
	 */
	public void loadData(int roadOldID) {
		roadoldid = roadOldID + "";
		RoadOldDAL roadOldDal = new RoadOldDAL(getActivity());
		roadOldMDL = roadOldDal.Select(roadOldID);
		loadData();
	}

	private void loadData() {
		heights.clear();
		offset = 0;
		// An unfinished fetch for an earlier road is cancelled, so its onPostExecute will not run
		// and render stale lists for the new road.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
		if (poiTask != null && poiTask.getStatus() != AsyncTask.Status.FINISHED) {
			poiTask.cancel(true);
		}
		task = new loadDataTask();
		task.execute(roadOldMDL.getRoadOldId());
	}

	class loadDataTask extends AsyncTask<Integer, Object, Object> {

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Integer... params) {
			// Both directions are fetched one after the other on the worker thread. Any exception
			// clears the station lists, so renderView shows the no-data state if a list is null
			// or empty.
			try {
				JSONObject leftobject = new LineWS().getStationByLines(
						params[0], "1");
				JSONObject rightobject = new LineWS().getStationByLines(
						params[0], "2");

				roadLeftStation = (List<RoadStationSiteMDL>) JsonTransfer
						.fromJson(
								leftobject,
								new TypeToken<List<RoadStationSiteMDL>>() {
								}.getType());
				roadRightStation = (List<RoadStationSiteMDL>) JsonTransfer
						.fromJson(
								rightobject,
								new TypeToken<List<RoadStationSiteMDL>>() {
								}.getType());
				
			} catch (Exception e) {
				roadLeftStation = null;
				roadRightStation = null;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			setEndLoading();
			renderView();

		}
	}

	private void renderView() {
		tvStartCity.setText(roadOldMDL.getDirection2());
		tvEndCity.setText(roadOldMDL.getDirection1());
		// The sign fetch needs both lists, since each row pairs one left station with one right
		// station.
		if (roadLeftStation != null && roadRightStation != null
				&& roadLeftStation.size() > 0 && roadRightStation.size() > 0) {
			poiTask = new GetRoadPoiTask();
			poiTask.execute("");
			
		} else {
			setLoadingNOdata();
		}

	}

	private class GetRoadPoiTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... arg0) {
			// Fresh lists are built on each run, and records are appended in ascending row order,
			// which the forward cursor walk in genenalView depends on.
			leftVMS = new ArrayList<HashMap<String, String>>();
			rightVMS = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < roadLeftStation.size(); i++) {
				for (String vms : roadLeftStation.get(i).getVMSIds()) {
					JSONObject object = new NoticeWS().getVMS(vms);
					// A response whose status check fails adds nothing. A JSONException drops the
					// rest of that sign's records but keeps those already added.
					if (JsonHelper.GetJsonStatu(object)) {
						try {
							JSONArray array = object.getJSONArray("data");
							for (int j = 0; j < array.length(); j++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject myObject = (JSONObject) array.opt(j);
								map.put("content",
										myObject.getString("remark"));
								map.put("date", TimeUtil.timeAgo(myObject
										.getString("time")));
								map.put("index", i + "");
								leftVMS.add(map);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				// The right station for row i is mirrored. With 5 right stations, rows 0 to 3 map
				// to 3, 2, 1, 0, and row 4 or any later row falls back to 0. genenalView uses the
				// same formula, so both agree on which station's signs belong to a row.
				int index = roadRightStation.size();
				int rightIndex = 0;
				if (i < roadRightStation.size() - 1) {
					rightIndex = roadRightStation.size() - i - 2;
				}
				for (String vms : roadRightStation.get(rightIndex).getVMSIds()) {
					JSONObject rightobject = new NoticeWS().getVMS(vms);
					if (JsonHelper.GetJsonStatu(rightobject)) {
						try {
							JSONArray array = rightobject.getJSONArray("data");
							for (int j = 0; j < array.length(); j++) {
								HashMap<String, String> rightmap = new HashMap<String, String>();
								JSONObject myObject = (JSONObject) array.opt(j);
								rightmap.put("content",
										myObject.getString("remark"));
								rightmap.put("date", TimeUtil.timeAgo(myObject
										.getString("time")));
								// Right records are tagged with the left row i, not rightIndex, so
								// genenalView can match them by row.
								rightmap.put("index", i + "");
								rightVMS.add(rightmap);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setEndLoading();
			// Old rows are removed and both cursors reset, because genenalView never moves a
			// cursor back.
			llMainPanle.removeAllViews();
			leftVMSIndex = 0;
			rightVMSIndex = 0;
			for (int i = 0; i < roadLeftStation.size(); i++) {
				View genenalView = genenalView(i);
				// A null row means the build failed before inflation; other failures still return
				// a partly filled row.
				if (genenalView != null)
					llMainPanle.addView(genenalView);
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}
	}

	@SuppressWarnings("deprecation")
	private View genenalView(int index) {
		View line = null;
		try {
			RoadStationSiteMDL leftStation = roadLeftStation.get(index);
			int size = roadRightStation.size();
			int rightIndex = 0;
			if (index < roadRightStation.size() - 1) {
				rightIndex = roadRightStation.size() - index - 2;
			}
			RoadStationSiteMDL rightStation = roadRightStation.get(rightIndex);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			line = inflater.inflate(R.layout.view_item_vms, null);
			RoadPoiDAL roadPoiDal = new RoadPoiDAL(getActivity());
			// roadPoiMDL now holds the left station's POI, which the station code label and the
			// left records' K prefix both read.
			roadPoiMDL = roadPoiDal.Select(leftStation.getPoiId());
			RelativeLayout rlcontainerleft = (RelativeLayout) line
					.findViewById(R.id.rlcontainerleft);
			RelativeLayout rlcontainerright = (RelativeLayout) line
					.findViewById(R.id.rlcontainerright);
			TextView tvRoadMiles;
			LinearLayout llcenter = (LinearLayout) line
					.findViewById(R.id.llcenter);
			ImageView llroadRight = (ImageView) line
					.findViewById(R.id.llroadRight);
			ImageView llroadLeft = (ImageView) line
					.findViewById(R.id.llroadLeft);
			LinearLayout llLeftVMS = (LinearLayout) line
					.findViewById(R.id.llLeftVMS);
			LinearLayout llRightVMS = (LinearLayout) line
					.findViewById(R.id.llRightVMS);
			tvRoadMiles = (TextView) line.findViewById(R.id.tvRoadMiles);
			rlcontainerleft.bringChildToFront(llLeftVMS);
			RelativeLayout.LayoutParams lParamsleft = (RelativeLayout.LayoutParams) llLeftVMS
					.getLayoutParams();
			// Each sign column gets half of the screen width left after subtracting dip2px(50).
			// With a 1080-pixel screen and a dip2px(50) of 150, that is (1080 - 150) / 2 = 465
			// pixels.
			lParamsleft.width = (DensityHelper.getScreenWidth(getActivity()) - DensityHelper
					.dip2px(getActivity(), 50)) / 2;
			RelativeLayout.LayoutParams lParamsright = (RelativeLayout.LayoutParams) llRightVMS
					.getLayoutParams();
			lParamsright.width = (DensityHelper.getScreenWidth(getActivity()) - DensityHelper
					.dip2px(getActivity(), 50)) / 2;
			// Without a stored POI, the station code label keeps its layout text.
			if (roadPoiMDL != null) {
				((TextView) line.findViewById(R.id.tvStationName))
						.setText(leftStation.getStationName());
				((TextView) line.findViewById(R.id.tvStationCode))
						.setText("(K"
								+ CommonMethod.Convert2Miles(Double.valueOf(roadPoiMDL
										.getMiles())) + ")");
			} else {
				((TextView) line.findViewById(R.id.tvStationName))
						.setText(leftStation.getStationName());
			}
			tvRoadMiles.setText(leftStation.getMiles() + "");
			llLeftVMS.removeAllViews();
			llRightVMS.removeAllViews();
			// Only stations with sign ids can have records tagged with their row, so other
			// stations skip the walk.
			if (leftStation.getVMSIds().size() > 0) {

				// The cursor takes every fetched record whose stored index matches this row.
				// VMSView returns null once the cursor passes the end of the list.
				while (leftVMSIndex < leftVMS.size()
						&& (index + "").equals(leftVMS.get(leftVMSIndex).get("index"))) {
					View myView = VMSView(leftVMS, leftVMSIndex);
					if (myView != null)
						llLeftVMS.addView(myView);
					leftVMSIndex++;
				}
			}

			// Switched to the right station's POI only after the left records are built, so each
			// column gets its own station's mileage prefix.
			roadPoiMDL = roadPoiDal.Select(rightStation.getPoiId());
			if (rightStation.getVMSIds().size() > 0) {

				// rightVMS is also ordered by left row, so the same forward walk applies.
				while (rightVMSIndex < rightVMS.size()
						&& (index + "").equals(rightVMS.get(rightVMSIndex).get("index"))) {
					View myView = VMSView(rightVMS, rightVMSIndex);
					if (myView != null)
						llRightVMS.addView(myView);
					rightVMSIndex++;
				}
			}
			LinearLayout rlTitlePanel = (LinearLayout) line
					.findViewById(R.id.rlTitlePanel);
			rlTitlePanel.setTag(leftStation);
			rlTitlePanel.setOnClickListener(clickListener);
			// The last row keeps only its title panel: the centre strip and both sign columns are
			// hidden.
			if (index == roadLeftStation.size() - 1) {
				llcenter.setVisibility(View.GONE);
				rlcontainerleft.setVisibility(View.GONE);
				rlcontainerright.setVisibility(View.GONE);
			}
			// The road strip image is mirrored across and repeated down, and one drawable serves
			// both sides.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.bg_vms_road);

			BitmapDrawable bd = new BitmapDrawable(bitmap);
			bd.setTileModeXY(Shader.TileMode.MIRROR, Shader.TileMode.REPEAT);
			bd.setDither(true); // 设置颜色抖动,bitmapDrawable的属性

			llroadLeft.setBackgroundDrawable(bd);
			llroadRight.setBackgroundDrawable(bd);
		} catch (Exception e) {
		}
		return line;
	}

	/**
	 * Opens the station detail dialog with the full left list and the tapped station's POI id,
	 * taken from the tag set in genenalView.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.rlTitlePanel) {
				RoadStationSiteMDL roadsite = (RoadStationSiteMDL) view
						.getTag();
				FragmentManager fm = getFragmentManager();
				ShowStationsDetailDialog f = ShowStationsDetailDialog
						.newInstance();
				f.loadData(roadLeftStation, roadsite.getPoiId());
				f.show(fm, "dialogfragment");
			}

		}
	};

	/**
	 * Builds one framed TextView for a record, or returns null when index is past the end of list.
	 */
	private View VMSView(ArrayList<HashMap<String, String>> list, int index) {
		View line = null;
		if (index >= list.size()) {
			return null;
		} else {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(DensityHelper.dip2px(getActivity(), 5), DensityHelper
					.dip2px(getActivity(), 5), DensityHelper.dip2px(
					getActivity(), 5), DensityHelper.dip2px(getActivity(), 5));
			line = new TextView(getActivity());
			TextView textView2 = new TextView(getActivity());
			// "\n\r" pairs become spaces and "\r\n" becomes a newline. A literal "null" remark
			// shows as empty.
			String content = list.get(index).get("content").replace("\n\r", " ")
					.replace("\r\n", "\n");
			if (content.equals("null")) {
				content = "";
			}
			// The text reads as an optional K mileage line from the current roadPoiMDL, then the
			// relative date, a blank line and the content.
			String miles = roadPoiMDL != null ? "K"
					+ CommonMethod.Convert2Miles(Double.valueOf(roadPoiMDL.getMiles()))
					+ "\n" : "";
			((TextView) line).setText(miles + list.get(index).get("date") + "\n\n" + content);

			textView2.setText(list.get(index).get("date"));
			LinearLayout subLayout = new LinearLayout(getActivity());
			((TextView) line).setBackgroundResource(R.drawable.bg_vms);
			((TextView) line)
					.setPadding(DensityHelper.dip2px(getActivity(), 10),
							DensityHelper.dip2px(getActivity(), 10), DensityHelper.dip2px(getActivity(), 10), DensityHelper.dip2px(
							getActivity(), 10));
			subLayout.setOrientation(LinearLayout.VERTICAL);
			((TextView) line).setLayoutParams(lp);
		}
		return line;

	}
}
