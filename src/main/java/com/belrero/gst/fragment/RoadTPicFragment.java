/*
 * Shows one highway as a vertical strip of station rows, with the road's two travel directions
 * drawn side by side, and opens details for services, events, roadworks, message signs, cameras
 * and junctions at each station. loadData reads the road from the local database and starts
 * loadDataTask, which fetches the station lists for direction "1" and "2". renderView then builds
 * one row per left-direction station through genenalView, which pairs it with a right-direction
 * station and fills both sides through renderLeft and renderRight. EventCountTask fetches the
 * road's event and report counts for the header. The row buttons, control images and title panels
 * carry their RoadStationSiteMDL as the view tag, and the single clickListener picks a dialog or
 * activity by view id; index, ConnPoi, roadoldids and the control image fields are shared state
 * rewritten per row or per click.
 */
package com.belrero.gst.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.core.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.AllRoadDetailTabActivity;
import com.belrero.gst.R;
import com.belrero.gst.ReportActivity;
import com.belrero.gst.ThirdLoginActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.dialog.ShowCCTVsDialog;
import com.belrero.gst.dialog.ShowEventDetailDialog;
import com.belrero.gst.dialog.ShowServiceDetailDialog;
import com.belrero.gst.dialog.ShowStationsDetailDialog;
import com.belrero.gst.dialog.ShowVMSDetailDialog;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.RoadStationSiteMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.CctvWS;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.LineWS;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadTPicFragment extends BaseFragment {
	ScrollView mPullRefreshScrollView;
	String coor_x;
	String coor_y;
	TextView tvStartCity;
	TextView tvEventCount;
	TextView tvAlarmCount;
	TextView tvEndCity;
	String EventCount = "0";
	GeoPoint mGeoPoint;
	String roadoldid;
	String[] roadoldids;
	Button btnAlarm;
	RoadOldMDL roadOldMDL;
	List<RoadStationSiteMDL> roadLeftStation;
	List<RoadStationSiteMDL> roadRightStation;
	ProgressBar pbEvent;
	ProgressBar pbReport;
	TextView tvNoRoadInfo;
	LinearLayout llMainPanle;
	LinearLayout llRoadOfCopyLeft;
	LinearLayout llRoadOfCopyRight;
	RoadOldMDL roadMDL = null;
	AMapLocation mLocation;
	boolean isConnRoad = false;
	RoadPoiMDL ConnPoi = null;
	AlertDialog.Builder ConnDialog;
	TextView tvRoadName;
	TextView tvRoadLeftName;
	TextView tvRoadRightName;
	RelativeLayout rlRoadCenter;
	RelativeLayout rlroadCenter;
	RelativeLayout rlRoadLeft;
	RelativeLayout rlRoadLeftName;
	RelativeLayout rlRoadRight;
	RelativeLayout rlRoadRightName;
	ImageView imgInvLeft;
	ImageView imgInvRight;
	double distance = 0;
	/**
	 * The four control image fields point at the widgets of the row most recently built by
	 * genenalView. renderLeft writes to them, so genenalView must look them up before calling it.
	 */
	ImageView imgLeftControl1, imgLeftControl2;
	ImageView imgRightControl1, imgRightControl2;
	/**
	 * Rows in the order they were added to llMainPanle. The delayed scroll sums their heights, so
	 * this list must stay parallel to the panel's children.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Row number of the first station whose event list contains myeventid, or -1 when none
	 * matched. renderView resets it before rows are rebuilt.
	 */
	int index = -1;
	/**
	 * Event id from the arguments, compared case-insensitively with the id part of each station
	 * event entry. It becomes null when the argument is missing, which the matching code checks
	 * for.
	 */
	String myeventid = "";
	/**
	 * Camera ids of the station whose camera button was last pressed. showCCTVs sets it and
	 * GetCCTVPoiTask reads it in the background, so it must be assigned before the task starts.
	 */
	List<String> cctvPois;
	/**
	 * The station-loading task in flight, kept so that a new loadData call can cancel one that has
	 * not finished.
	 */
	loadDataTask task;
	List<CCTV> cctvs;
	EventCountTask eventCount;

	CCTVDialog.ICCTVDialogInfaterface face;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = setBaseContentLayout(R.layout.activity_simpleroadsite_new);
		Bundle bundle = getArguments();
		if (bundle != null) {
			roadoldid = bundle.getString("roadoldid");
			// loadData runs here, before the widgets below are looked up. The station rows are
			// drawn later in loadDataTask.onPostExecute on the main thread, which runs after
			// onCreate has returned.
			loadData(ObjectHelper.Convert2Int(roadoldid));
			try {
				// Bundle.getString returns null when "eventid" is absent. myeventid then stays
				// null and no row is marked for scrolling.
				myeventid = bundle.getString("eventid");
			} catch (Exception e) {
			}
		}
		tvStartCity = (TextView) view.findViewById(R.id.tvStartCity);
		tvEventCount = (TextView) view.findViewById(R.id.tvEventCount);
		tvAlarmCount = (TextView) view.findViewById(R.id.tvAlarmCount);
		tvEndCity = (TextView) view.findViewById(R.id.tvEndCity);
		btnAlarm = (Button) view.findViewById(R.id.btnAlarm);
		pbEvent = (ProgressBar) view.findViewById(R.id.pbEvent);
		pbReport = (ProgressBar) view.findViewById(R.id.pbReport);
		tvNoRoadInfo = (TextView) view.findViewById(R.id.tvNoRoadInfo);
		mPullRefreshScrollView = (ScrollView) view
				.findViewById(R.id.scrollView1);
		llMainPanle = (LinearLayout) view.findViewById(R.id.llMainPanle);
		rlTop=(RelativeLayout) view.findViewById(R.id.rlTop);

		// One builder is kept and reused by showSelectConn, which replaces its title and items on
		// each call.
		ConnDialog = new AlertDialog.Builder(getActivity());

		mLocation = CommonMethod.getCurrApplication(getActivity())
				.getmLocation();

		btnAlarm.setOnClickListener(clickListener);
		eventCount = new EventCountTask(String.valueOf(roadoldid));
		eventCount.execute("");
	}

	/**
	 * Loads a picture record for each camera in cctvPois and hands the list to a list dialog. The
	 * dialog is created when the task object is constructed, which showCCTVs does on the main
	 * thread. onPreExecute shows it before the network work starts.
	 */
	private class GetCCTVPoiTask extends
			AsyncTask<String, Integer, List<CCTV>> {
		List<CCTV> cctvs = new ArrayList<CCTV>();
		ShowCCTVsDialog dialog = DialogHelper.showCCTVsDialog(getActivity());
		@Override
		protected void onPostExecute(List<CCTV> result) {
			super.onPostExecute(result);
			if (result == null)
				dialog.dismiss();
			else {
				// The dialog receives the list built in the background. The list is empty when no
				// camera request passed the status check.
				dialog.setData(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected List<CCTV> doInBackground(String... params) {

			// params[0] is the user id text from showCCTVs, empty when nobody is logged in. It is
			// converted to an int for every request.
			String userid = params[0];
			// Makes one web request per camera id, one after another. A camera whose response
			// fails the status check is left out of the list, and the loop continues.
			for (String cctvid : cctvPois) {
				JSONObject result = new CctvWS().GetCCTVPictureURL(cctvid,
						ObjectHelper.Convert2Int(userid));
				if (JsonUtil.GetJsonStatu(result)) {
					CCTV cctv = new CCTV();
					JSONObject object;
					try {
						// Only the first element of the "data" array is used for each camera.
						object = (JSONObject) result.getJSONArray("data").opt(0);
						cctv.setImageurl3(JsonUtil.GetString(object,
								"picturefile3"));
						cctv.setImageurl2(JsonUtil.GetString(object,
								"picturefile2"));
						cctv.setImageurl(JsonUtil.GetString(object,
								"picturefile"));
						cctv.setPoiId(JsonUtil.GetString(object, "cctvid"));
						// An "isfavorite" value equal to "0" in any letter case means not a
						// favourite. Any other value marks the camera as a favourite.
						if (JsonUtil.GetString(object, "isfavorite")
								.equalsIgnoreCase("0"))
							cctv.setIsfav(false);
						else
							cctv.setIsfav(true);
						cctv.setModified(JsonUtil.GetString(object,
								"picturetime"));
						cctv.setPoiName(JsonUtil.GetString(object, "name"));
						cctvs.add(cctv);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}

			}
			return cctvs;
		}
	}

	/**
	 * Reads the road record from the local database and starts both background loads for it. The
	 * id is stored back as text in roadoldid, so later clicks and tasks see the road now shown.
	 */
	public void loadData(int roadOldID) {
		roadoldid = String.valueOf(roadOldID);
		roadOldMDL = new RoadOldDAL(getActivity()).Select(roadOldID);

		// A cancelled AsyncTask gets onCancelled instead of onPostExecute. Only the latest road's
		// stations are rendered.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(true);

		task = new loadDataTask();
		// The station request uses the id taken from the database record.
		task.execute(roadOldMDL.getRoadOldId());
		try {
			eventCount = new EventCountTask(String.valueOf(roadOldID));
			eventCount.execute("");
		} catch (Exception e) {
		}
	}

	/**
	 * For one road, fetches the number of listed events and the number of user reports and writes
	 * them into the header. doInBackground stores the report count in reportCount and returns the
	 * event summary, and onPostExecute reads both on the main thread.
	 */
	private class EventCountTask extends
			AsyncTask<String, Integer, JSONObject> {
		String reportCount = null;
		String roadoldid = null;

		public EventCountTask(String roadoldid) {
			this.roadoldid = roadoldid;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			// The progress indicators are hidden whatever the outcome. When result is null because
			// the event request failed, neither count text changes, so the header keeps its
			// previous values.
			pbEvent.setVisibility(View.GONE);
			pbReport.setVisibility(View.GONE);
			if (result != null) {
				try {
					String data = JsonHelper.GetString(result, "data");
					// The string read of "data" serves as an emptiness test. An empty value shows
					// 0 without parsing the array.
					if (!"".equals(data)) {
						int eventCount = 0;
						JSONArray jsonArray = result.getJSONArray("data");
						// The summary covers many roads, so every entry is scanned and only
						// entries whose "roadoldid" text equals this task's id are used. If
						// several entries match, the last one's "type1" is shown. A matching entry
						// with type1 0, or no match, leaves the text "0".
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.opt(i);
							String roadId = JsonHelper.GetString(object,
									"roadoldid");
							if (roadId.equals(roadoldid)) {
								eventCount = JsonHelper.GetInt(object, "type1");
								tvEventCount.setText(new StringBuilder(String
										.valueOf(eventCount)).toString());
							}
						}
						if (eventCount == 0)
							tvEventCount.setText("0");
					} else
						tvEventCount.setText("0");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The report count is the raw string from the report response and is shown
				// unchanged. It is null when the report request failed or had no readable first
				// record.
				if (reportCount != null) {
					tvAlarmCount.setText(new StringBuilder(String
							.valueOf(reportCount)).toString());
				} else
					tvAlarmCount.setText("0");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbEvent.setVisibility(View.VISIBLE);
			pbReport.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// GetRoadOldEvent takes no road id, so onPostExecute filters its response by road.
			JSONObject result = new EventWS().GetRoadOldEvent();

			JSONObject reportObject = new EventWS()
					.GetReportByRoadOldId(roadoldid);
			// A report parsing failure is swallowed and leaves reportCount null, which the header
			// shows as 0.
			if (JsonHelper.GetJsonStatu(reportObject)) {
				try {
					reportCount = JsonHelper
							.GetString((JSONObject) reportObject.getJSONArray("data")
									.opt(0), "roaduserevents");
				} catch (Exception e) {

				}

			}

			if (JsonHelper.GetJsonStatu(result))
				return result;
			else
				return null;
		}

	}

	public void loadEventCount(String eventCount) {
		EventCount = eventCount;
	}

	public void loadGeoPoint(String coor_x, String coor_y) {
		this.coor_x = coor_x;
		this.coor_y = coor_y;
	}

	/**
	 * Shared by btnAlarm and by every button, control image and title panel in the rows. Each row
	 * view's tag holds the RoadStationSiteMDL it was bound to in genenalView, renderLeft or
	 * renderRight, and the branch is chosen by view id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.btnAlarm) {
				// Reporting needs a logged-in user. Otherwise the third-party login screen opens
				// instead.
				if (CommonMethod.getCurrApplication(getActivity()).isLogin()) {
					ActivityUtil.openActivity(getActivity(),
							ReportActivity.class);
				} else {
					ActivityUtil
							.openActivity(getActivity(), ThirdLoginActivity.class);
				}
			} else {
				if (v.getId() == R.id.rlTitlePanel) {
					RoadStationSiteMDL roadsite = (RoadStationSiteMDL) v
							.getTag();
					// genenalView set isConnRoad from the station's POI type. It is true for 互通立交
					// and 虚拟站 stations.
					if (roadsite.isConnRoad()) {
						int poiid = roadsite.getPoiId();
						ConnPoi = new RoadPoiDAL(getActivity()).Select(poiid);
						if (ConnPoi != null) {
							if (!TextUtils.isEmpty(ConnPoi.getRemark())) {
								// The POI remark is a comma-separated list of road ids. With one
								// id, such as "12", that road opens directly. With several, such
								// as "12,15", the user picks one in showSelectConn. An empty
								// remark does nothing.
								roadoldids = ConnPoi.getRemark().split(",");
								if (roadoldids.length == 1) {
									GlobalData.Highway_SelectedRaod = new RoadOldDAL(
											getActivity()).Select(ObjectHelper
											.Convert2Int(roadoldids[0]));
									if (GlobalData.Highway_SelectedRaod != null) {
										Intent intent = new Intent(
												getActivity(),
												AllRoadDetailTabActivity.class);
										intent.putExtra("roadoldid",
												roadoldids[0]);
										intent.putExtra("isFav", false);
										getActivity().startActivity(intent);
										// The current activity is finished after the detail screen
										// starts, so the chosen road replaces this one instead of
										// stacking on top of it.
										getActivity().finish();
									}
								} else
									showSelectConn(roadoldids);
							}
						}

					} else {
						FragmentManager fm = getFragmentManager();
						ShowStationsDetailDialog f = ShowStationsDetailDialog
								.newInstance();
						// The stations dialog receives the full left-direction station list plus
						// the tapped station's POI id.
						f.loadData(roadLeftStation, roadsite.getPoiId());
						f.show(fm, "dialogfragment");
					}
				} else if (v.getId() == R.id.btn_service_left
						|| v.getId() == R.id.btn_service_right) {
					RoadStationSiteMDL roadsite = (RoadStationSiteMDL) v
							.getTag();
					FragmentManager fm = getFragmentManager();
					ShowServiceDetailDialog f = ShowServiceDetailDialog
							.newInstance();
					f.show(fm, "dialogfragment");
					// executePendingTransactions makes the show transaction run now, so the dialog
					// fragment is attached before loadData hands it the station. The other dialogs
					// here get their data before show.
					fm.executePendingTransactions();
					f.loadData(roadsite);
				} else if (v.getId() == R.id.btn_event_left
						|| v.getId() == R.id.btn_event_right) {
					RoadStationSiteMDL roadsite = (RoadStationSiteMDL) v
							.getTag();
					FragmentManager fm = getFragmentManager();
					ShowEventDetailDialog f = ShowEventDetailDialog
							.newInstance();
					// The event and roadworks buttons open the same dialog. The EventTypeEnum code
					// passed in tells them apart.
					f.loadData(roadsite, EventTypeEnum.重大事件.getCode());
					f.show(fm, "dialogfragment");
				} else if (v.getId() == R.id.btn_com_left
						|| v.getId() == R.id.btn_com_right) {
					RoadStationSiteMDL roadsite = (RoadStationSiteMDL) v
							.getTag();
					FragmentManager fm = getFragmentManager();
					ShowEventDetailDialog f = ShowEventDetailDialog
							.newInstance();
					f.loadData(roadsite, EventTypeEnum.计划施工.getCode());
					f.show(fm, "dialogfragment");
				} else if (v.getId() == R.id.btn_camera_left) {
					RoadStationSiteMDL roadsite = (RoadStationSiteMDL) v
							.getTag();
					showCCTVs(roadsite, true);
				} else if (v.getId() == R.id.btn_camera_right) {
					RoadStationSiteMDL roadsite = (RoadStationSiteMDL) v
							.getTag();
					showCCTVs(roadsite, false);
				} else if (v.getId() == R.id.btn_vms_left
						|| v.getId() == R.id.btn_vms_right) {
					RoadStationSiteMDL roadsite = (RoadStationSiteMDL) v
							.getTag();
					FragmentManager fm = getFragmentManager();
					ShowVMSDetailDialog f = ShowVMSDetailDialog.newInstance();
					RoadPoiMDL roadPoiMDL = new RoadPoiDAL(getActivity())
							.Select(roadsite.getPoiId());
					// The VMS dialog receives the station's mileage from the POI table, formatted
					// as "K" followed by Convert2Miles of it.
					String miles = "K"+CommonMethod.Convert2Miles(roadPoiMDL
							.getMiles());
					f.loadData(roadsite, miles);
					f.show(fm, "dialogfragment");
				}
			}
		}

	};

	/**
	 * Loads both direction station lists for one road id and renders them. The results go into the
	 * fragment fields roadLeftStation and roadRightStation, not the task's return value, which is
	 * null on both paths.
	 */
	class loadDataTask extends AsyncTask<Integer, Object, Object> {
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			setEndLoading();
			// Rows are built only when both directions returned stations. If either request
			// failed, the lists are emptied and nothing is redrawn.
			if (roadLeftStation != null && roadLeftStation.size() > 0
					&& roadRightStation != null && roadRightStation.size() > 0)
				renderView();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading();
		}

		@Override
		protected Object doInBackground(Integer... params) {
			try {
				// Direction "1" fills the left list and "2" fills the right list. Any exception is
				// swallowed, and both lists are emptied.
				JSONObject leftObject = new LineWS().getStationByLines(
						params[0], "1");
				JSONObject rightObject = new LineWS().getStationByLines(
						params[0], "2");
				// The anonymous TypeToken subclass carries the generic list type, so the
				// Gson-based converter can build RoadStationSiteMDL items.
				roadLeftStation = (List<RoadStationSiteMDL>) JsonTransfer.fromJson(leftObject,
						new TypeToken<List<RoadStationSiteMDL>>() {
						}.getType());
				roadRightStation = (List<RoadStationSiteMDL>) JsonTransfer.fromJson(rightObject,
						new TypeToken<List<RoadStationSiteMDL>>() {
						}.getType());
				return null;
			} catch (Exception e) {
				roadLeftStation = new ArrayList<RoadStationSiteMDL>();
				roadRightStation = new ArrayList<RoadStationSiteMDL>();
				return null;
			}
		}
	}
   RelativeLayout rlTop;
	/**
	 * Rebuilds the station strip from scratch: the header cities, an optional no-info notice, then
	 * one row per left-direction station.
	 */
	private void renderView() {
		// The start city comes from direction 2 and the end city from direction 1.
		tvStartCity.setText(roadOldMDL.getDirection2());
		tvEndCity.setText(roadOldMDL.getDirection1());
		try {
			// The no-info text is shown when the road status equals "1001002". A null status
			// throws, and the exception is ignored.
			if (roadOldMDL.getStatus().equals("1001002"))
				tvNoRoadInfo.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
		try {
			llMainPanle.removeAllViews();
			views.clear();
			// index must be reset before rows are built, because renderLeft and renderRight set it
			// only while it is still negative.
			index = -1;
			for (int i = 0; i < roadLeftStation.size(); i++) {
				View view = genenalView(i);
				// genenalView returns null only when it fails before inflating, for example when a
				// station index is out of range. Such rows are skipped and not added to views.
				if (view != null) {
					llMainPanle.addView(view);
					views.add(view);
				}
			}
			// scroll to the station holding the requested event once the rows are laid out
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {

						// The one-second delay lets the rows be measured, since heights read
						// before layout are 0. For index 2 with rows 120 and 140 pixels tall, the
						// strip scrolls to y = 260.
						if (index > -1) {
							int y = 0;
							for (int i = 0; i < index; i++) {
								y = y + views.get(i).getHeight();
							}
							mPullRefreshScrollView.scrollTo(0, y);
						}
					} catch (Exception e) {

					}

				}
			}, 1000);
			
		} catch (Exception e) {

		}
	}

	/**
	 * Binds the left-direction station to its row's buttons, hides the ones with nothing to show,
	 * and sets the row's left and right control images. The return value feeds genenalView's
	 * choice of road background. The index parameter is the row number, while this.index is the
	 * fragment's scroll target.
	 */
	private int renderLeft(View view, RoadStationSiteMDL stationLeftMDL,
			int index) {
		int btnCount = 0;

		Button btn_service_left = (Button) view
				.findViewById(R.id.btn_service_left);
		btn_service_left.setTag(stationLeftMDL);
		btn_service_left.setOnClickListener(clickListener);
		// Each non-empty category adds one to btnCount.
		if (stationLeftMDL.getServicePoiIds().size() <= 0)
			btn_service_left.setVisibility(View.GONE);
		else {
			btn_service_left.setVisibility(View.VISIBLE);
			btnCount++;
		}
		Button btn_event_left = (Button) view.findViewById(R.id.btn_event_left);
		Button btn_com_left = (Button) view.findViewById(R.id.btn_com_left);
		btn_event_left.setTag(stationLeftMDL);
		btn_com_left.setTag(stationLeftMDL);
		if (stationLeftMDL.getEventIds().size() <= 0 ) {
			btn_event_left.setVisibility(View.GONE);
			btn_com_left.setVisibility(View.GONE);
		} else {

			// Entries are split on "/", giving the id as the first part and the EventTypeEnum code
			// as the second. An entry without a slash throws on strings[1] and only that entry is
			// skipped.
			for (String eventid : stationLeftMDL.getEventIds()) {
				try {
					String[] strings = eventid.split("\\/");

					String typeString = strings[1];

					EventTypeEnum eventTypeEnum = EventTypeEnum
							.getEventTypeEnum(typeString);
					// The first row, in build order, whose event id matches myeventid ignoring
					// case becomes the scroll target.
					if (myeventid != null
							&& myeventid
									.equalsIgnoreCase(strings[0].trim()
											.toLowerCase()) && this.index < 0)
						this.index = index;
					// Every matching entry is counted. A station with two entries of the 重大事件 type
					// shows one button but adds 2 to btnCount.
					if (eventTypeEnum == EventTypeEnum.重大事件) {
						btn_event_left.setVisibility(View.VISIBLE);
						btn_event_left.setOnClickListener(clickListener);
						btnCount++;
					} else if (eventTypeEnum == EventTypeEnum.计划施工) {

						btn_com_left.setVisibility(View.VISIBLE);
						btn_com_left.setOnClickListener(clickListener);
						btnCount++;
					}
				} catch (Exception e) {
				}

			}

		}

		Button btn_vms_left = (Button) view.findViewById(R.id.btn_vms_left);
		btn_vms_left.setTag(stationLeftMDL);
		btn_vms_left.setOnClickListener(clickListener);
		if (stationLeftMDL.getVMSIds().size() <= 0)
			btn_vms_left.setVisibility(View.GONE);
		else {
			btn_vms_left.setVisibility(View.VISIBLE);
			btnCount++;
		}

		Button btn_camera_left = (Button) view
				.findViewById(R.id.btn_camera_left);
		btn_camera_left.setTag(stationLeftMDL);
		btn_camera_left.setOnClickListener(clickListener);
		if (stationLeftMDL.getSideCCTVIds().size() <= 0)
			btn_camera_left.setVisibility(View.GONE);
		else {
			btn_camera_left.setVisibility(View.VISIBLE);
			btnCount++;
		}
		// 添加管制状态
		if (stationLeftMDL.getStationevendids() != null
				&& !"".equals(stationLeftMDL.getStationevendids())) {
			// The first two characters after the slash are the two control flags. "1" or "2" picks
			// a drawable and any other value hides the image; for "x/21", image 1 gets
			// control_02_left and image 2 gets control_01. Fewer than two characters throws, and
			// genenalView catches it.
			String contrStr = checkControl(stationLeftMDL.getStationevendids());
			String controlType1 = String.valueOf(contrStr.charAt(0));
			String controlType2 = String.valueOf(contrStr.charAt(1));
			imgLeftControl1.setOnClickListener(clickListener);
			imgLeftControl2.setOnClickListener(clickListener);
			imgLeftControl1.setTag(stationLeftMDL);
			imgLeftControl2.setTag(stationLeftMDL);
			if ("1".equals(controlType1)) {
				imgLeftControl1.setVisibility(View.VISIBLE);
				imgLeftControl1.setBackgroundResource(R.drawable.control_10);
			} else if ("2".equals(controlType1)) {
				imgLeftControl1.setVisibility(View.VISIBLE);
				imgLeftControl1
						.setBackgroundResource(R.drawable.control_02_left);
			} else {
				imgLeftControl1.setVisibility(View.GONE);
			}
			if ("1".equals(controlType2)) {
				imgLeftControl2.setVisibility(View.VISIBLE);
				imgLeftControl2.setBackgroundResource(R.drawable.control_01);
			} else if ("2".equals(controlType2)) {
				imgLeftControl2.setVisibility(View.VISIBLE);
				imgLeftControl2
						.setBackgroundResource(R.drawable.control_02_left);
			} else {
				imgLeftControl2.setVisibility(View.GONE);
			}
		}
		// 添加右侧的管制状态
		if (roadRightStation.size() - index - 1 >= 0) {
			// The right-side control images use the right-direction station counted from the end
			// of its list. With 5 right stations, row 0 uses item 4 and row 4 uses item 0, and
			// rows past the list length are skipped.
			RoadStationSiteMDL stationRightMDL = roadRightStation
					.get(roadRightStation.size() - index - 1);
			if (stationRightMDL.getStationevendids() != null
					&& !"".equals(stationRightMDL.getStationevendids())) {
				String contrStr = checkControl(stationRightMDL
						.getStationevendids());
				String controlType1 = new StringBuilder(String
						.valueOf(contrStr.charAt(0))).toString();
				String controlType2 = new StringBuilder(String
						.valueOf(contrStr.charAt(1))).toString();
				imgRightControl1.setOnClickListener(clickListener);
				imgRightControl2.setOnClickListener(clickListener);
				imgRightControl1.setTag(stationRightMDL);
				imgRightControl2.setTag(stationRightMDL);
				if ("1".equals(controlType1)) {
					imgRightControl1.setVisibility(View.VISIBLE);
					imgRightControl1.setBackgroundResource(R.drawable.control_01);
				} else if ("2".equals(controlType1)) {
					imgRightControl1.setVisibility(View.VISIBLE);
					imgRightControl1
							.setBackgroundResource(R.drawable.control_02_right);
				} else {
					imgRightControl1.setVisibility(View.GONE);
				}
				if ("1".equals(controlType2)) {
					imgRightControl2.setVisibility(View.VISIBLE);
					imgRightControl2.setBackgroundResource(R.drawable.control_10);
				} else if ("2".equals(controlType2)) {
					imgRightControl2.setVisibility(View.VISIBLE);
					imgRightControl2
							.setBackgroundResource(R.drawable.control_02_right);
				} else {
					imgRightControl2.setVisibility(View.GONE);
				}
			}
		}
		return btnCount;
	}

	/**
	 * Applies the same button binding as renderLeft to the right-direction station, without the
	 * control images. The event and roadworks buttons are hidden first and shown again only when
	 * an entry of the matching type is found.
	 */
	private int renderRight(View view, RoadStationSiteMDL stationRightMDL,
			int index) {
		int btnCount = 0;
		Button btn_service_right = (Button) view
				.findViewById(R.id.btn_service_right);
		btn_service_right.setTag(stationRightMDL);
		btn_service_right.setOnClickListener(clickListener);
		if (stationRightMDL.getServicePoiIds().size() <= 0)
			btn_service_right.setVisibility(View.GONE);
		else {
			btn_service_right.setVisibility(View.VISIBLE);
			btnCount++;
		}

		Button btn_event_right = (Button) view
				.findViewById(R.id.btn_event_right);
		Button btn_com_right = (Button) view.findViewById(R.id.btn_com_right);
		btn_event_right.setTag(stationRightMDL);
		btn_com_right.setTag(stationRightMDL);

		if (stationRightMDL.getEventIds().size() <= 0) {
			btn_event_right.setVisibility(View.GONE);
			btn_com_right.setVisibility(View.GONE);

		} else {
			btn_event_right.setVisibility(View.GONE);
			btn_com_right.setVisibility(View.GONE);
			for (String eventid : stationRightMDL.getEventIds()) {
				try {
					String[] strings = eventid.split("\\/");
					String typeString = strings[1];

					EventTypeEnum eventTypeEnum = EventTypeEnum
							.getEventTypeEnum(typeString);
					if (myeventid != null
							&& myeventid
									.equalsIgnoreCase(strings[0].trim()
											.toLowerCase()) && this.index < 0)
						this.index = index;
					if (eventTypeEnum == EventTypeEnum.重大事件) {
						btn_event_right.setVisibility(View.VISIBLE);
						btn_event_right.setOnClickListener(clickListener);
						btnCount++;
					} else if (eventTypeEnum == EventTypeEnum.计划施工) {
						btn_com_right.setVisibility(View.VISIBLE);
						btn_com_right.setOnClickListener(clickListener);
						btnCount++;
					}
				} catch (Exception e) {
				}

			}

		}
		Button btn_vms_right = (Button) view.findViewById(R.id.btn_vms_right);
		btn_vms_right.setTag(stationRightMDL);
		btn_vms_right.setOnClickListener(clickListener);
		if (stationRightMDL.getVMSIds().size() <= 0)
			btn_vms_right.setVisibility(View.GONE);
		else {
			btn_vms_right.setVisibility(View.VISIBLE);
			btnCount++;
		}
		Button btn_camera_right = (Button) view
				.findViewById(R.id.btn_camera_right);
		btn_camera_right.setTag(stationRightMDL);
		btn_camera_right.setOnClickListener(clickListener);
		if (stationRightMDL.getSideCCTVIds().size() <= 0)
			btn_camera_right.setVisibility(View.GONE);
		else {
			btn_camera_right.setVisibility(View.VISIBLE);
			btnCount++;
		}
		return btnCount;
	}

	/**
	 * With no slash, indexOf gives -1, so the whole string comes back trimmed. For " a/ 12 " the
	 * result is "12".
	 */
	private String checkControl(String control) {
		return control.substring(control.indexOf("/") + 1).trim();
	}

	/**
	 * Builds the row for left station i. It inflates the row layout, fills the station name,
	 * mileage code and distance, styles the title panel by POI type, then binds both sides through
	 * renderLeft and renderRight. Any exception stops the work, and the row is returned as filled
	 * so far, or null if inflation was not reached.
	 */
	private View genenalView(int i) {
		View view = null;
		try {
			RoadStationSiteMDL stationLeftMDL = roadLeftStation.get(i);
			roadRightStation.size();
			int rightIndex = 0;
			// The paired right station is counted from the end of its list with an offset of two.
			// With 5 right stations, i = 0 gives item 3 and i = 3 gives item 0, and i = 4 or more
			// also falls back to item 0.
			if (i < roadRightStation.size() - 1)
				rightIndex = roadRightStation.size() - i - 2;
			RoadStationSiteMDL stationRightMDL = roadRightStation.get(rightIndex);
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_item_simplesite_1, null);
			RoadPoiMDL roadPoiMDL = new RoadPoiDAL(getActivity())
					.Select(stationLeftMDL.getPoiId());
			LinearLayout mainLayout = (LinearLayout) view
					.findViewById(R.id.mainLayout);
			// These lookups overwrite the shared fields with this row's widgets before renderLeft
			// uses the control images.
			imgInvLeft = (ImageView) view.findViewById(R.id.imgInvLeft);
			imgInvRight = (ImageView) view.findViewById(R.id.imgInvRight);
			rlRoadCenter = (RelativeLayout) view.findViewById(R.id.rlroadCenter);
			tvRoadName = (TextView) view.findViewById(R.id.tvRoadName);
			imgLeftControl1 = (ImageView) view
					.findViewById(R.id.imgLeftControl1);
			imgLeftControl2 = (ImageView) view
					.findViewById(R.id.imgLeftControl2);
			imgRightControl1 = (ImageView) view
					.findViewById(R.id.imgRightControl1);
			imgRightControl2 = (ImageView) view
					.findViewById(R.id.imgRightControl2);
			TextView tvStationName = (TextView) view
					.findViewById(R.id.tvStationName);
			TextView tvStationCode = (TextView) view
					.findViewById(R.id.tvStationCode);
			// The name and the "K" mileage code are filled only when the POI exists in the local
			// table.
			if (roadPoiMDL != null) {
				tvStationName.setText(stationLeftMDL.getStationName());
				tvStationCode.setText("K"
						+ CommonMethod.Convert2Miles(Double
								.valueOf(roadPoiMDL.getMiles())));
			}
			LinearLayout rlTitlePanel = (LinearLayout) view
					.findViewById(R.id.rlTitlePanel);
			TextView tvNewCode = (TextView) view
					.findViewById(R.id.tvNewCode);
			TextView tvDistance = (TextView) view
					.findViewById(R.id.tvDistance);
			tvDistance.setText(stationLeftMDL.getMiles() + "\nkm");
			int poiid = stationLeftMDL.getPoiId();
			// ConnPoi is the same POI looked up again. When it is null, reading its type throws
			// and the row is returned with only the values set above.
			ConnPoi = new RoadPoiDAL(getActivity()).Select(poiid);
			// A 互通立交 POI gets the wide title style and a line listing the codes of the roads named
			// in its remark. The row is marked as a connection, so a tap on its title opens one of
			// those roads.
			if(PoiTypeEnum.互通立交.getCode().equals(ConnPoi.getPointType()))
				{
				rlTitlePanel.setBackgroundResource(R.drawable.bg_roadstationtitle_2);
				RelativeLayout.LayoutParams rlParams= (android.widget.RelativeLayout.LayoutParams) rlTitlePanel.getLayoutParams();
				rlParams.width=getResources().getDimensionPixelSize(R.dimen.simplesite_width);
				rlParams.height=android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
				imgInvLeft.setBackgroundResource(R.drawable.bg_roadstationtitle_2);
				imgInvRight.setBackgroundResource(R.drawable.bg_roadstationtitle_2);
				// roadoldids is a field, so each row overwrites the value left by the previous row
				// or by a click. For a remark "3,7,9" where road 7 is not in the local table, the
				// codes of roads 3 and 9 are joined by a single comma.
				roadoldids = ConnPoi.getRemark().split(",");
				tvNewCode.setVisibility(View.VISIBLE);
				tvStationName.setTextSize(10);
				String roadnames = "";
				if(roadoldids != null&&roadoldids.length>0)
				{
					RoadOldMDL road = new RoadOldDAL(getActivity()).Select(ObjectHelper
							.Convert2Int(roadoldids[0]));
					if(road!=null)
						roadnames += road.getNewCode();
					for(int j=1;j<roadoldids.length;j++)
					{
					   RoadOldMDL road1 =new RoadOldDAL(getActivity()).Select(ObjectHelper
							.Convert2Int(roadoldids[j]));
					   if(road1!=null)
					        roadnames += "," + road1.getNewCode();
					}
				}
				
				tvNewCode.setText(roadnames);
				stationLeftMDL.setConnRoad(true);
				// On the last row this branch hides only the distance label. The other two
				// branches also hide mainLayout.
				if (i == roadLeftStation.size() - 1)
				{
					tvDistance.setVisibility(View.GONE);
				}
			}
		  else if(PoiTypeEnum.虚拟站.getCode().equals(ConnPoi.getPointType()))
		    {
		    	// A 虚拟站 POI is handled like the branch above, with a different title drawable.
		    	rlTitlePanel.setBackgroundResource(R.drawable.bg_roadstationtitle_1);
		    	RelativeLayout.LayoutParams rlParams= (android.widget.RelativeLayout.LayoutParams) rlTitlePanel.getLayoutParams();
				rlParams.width=getResources().getDimensionPixelSize(R.dimen.simplesite_width);
				rlParams.height=android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT;
		    	imgInvLeft.setBackgroundResource(R.drawable.bg_roadstationtitle_1);
		    	imgInvRight.setBackgroundResource(R.drawable.bg_roadstationtitle_1);
		    	roadoldids = ConnPoi.getRemark().split(",");
		    	tvNewCode.setVisibility(View.VISIBLE);
		    	tvStationName.setTextSize(10);
		    	String roadnames = "";
				if(roadoldids != null&&roadoldids.length>0)
				{
					 RoadOldMDL road = new RoadOldDAL(getActivity()).Select(ObjectHelper
							 .Convert2Int(roadoldids[0]));
					if(road!=null)
					roadnames += road.getNewCode();
					for(int j=1;j<roadoldids.length;j++)
					{
					  RoadOldMDL road1 =new RoadOldDAL(getActivity()).Select(ObjectHelper
							 .Convert2Int(roadoldids[j]));
					  if(road1!=null)
					roadnames += "," + road1.getNewCode();
					}
				}
		    	
				tvNewCode.setText(roadnames);
				stationLeftMDL.setConnRoad(true);
				if (i == roadLeftStation.size() - 1)
				{
					mainLayout.setVisibility(View.GONE);
					tvDistance.setVisibility(View.GONE);
				}
		     }
		    else
		    {
		    	// Any other POI type is a plain station: default title style, no road codes, and
		    	// not treated as a connection on click.
		    	rlTitlePanel.setBackgroundResource(R.drawable.bg_roadstationtitle);
		    	imgInvLeft.setBackgroundResource(R.drawable.bg_roadstationtitle);
				imgInvRight.setBackgroundResource(R.drawable.bg_roadstationtitle);
				tvNewCode.setVisibility(View.GONE);
		    	stationLeftMDL.setConnRoad(false);
		    	if (i == roadLeftStation.size() - 1)
				{
				mainLayout.setVisibility(View.GONE);
				tvDistance.setVisibility(View.GONE);
				}
		    }
			rlTitlePanel.setTag(stationLeftMDL);
			rlTitlePanel.setOnClickListener(clickListener);

			// Both sides are rendered only after the shared control image fields were pointed at
			// this row's widgets above.
			int leftBtn = renderLeft(view, stationLeftMDL, i);

			int righBtn = renderRight(view, stationRightMDL, i);
			LinearLayout llroadRight = (LinearLayout) view
					.findViewById(R.id.llroadRight);
			LinearLayout llroadLeft = (LinearLayout) view
					.findViewById(R.id.llroadLeft);

			// The side with more counted items decides the road background: 2 or fewer use
			// bg_road_1, more use bg_road_11. For example, a left side with one service and two
			// roadworks entries counts 3, so both sides get bg_road_11.
			int num = Math.max(leftBtn, righBtn);
			if (num <= 2)
			{
				llroadLeft.setBackgroundResource(R.drawable.bg_road_1);
				llroadRight.setBackgroundResource(R.drawable.bg_road_1);
			} else
			{
				llroadLeft.setBackgroundResource(R.drawable.bg_road_11);
				llroadRight.setBackgroundResource(R.drawable.bg_road_11);
			}
		} catch (Exception e) {

		}
		return view;
	}
   
	/**
	 * Stores the station's camera ids for GetCCTVPoiTask and starts the task with the logged-in
	 * user's id, or an empty id when nobody is logged in. Nothing happens for a station without
	 * cameras.
	 */
	private void showCCTVs(RoadStationSiteMDL stationMDL,boolean isLeft) {
		cctvPois = stationMDL.getSideCCTVIds();
		String userid = "";
		if (CommonMethod.getCurrApplication(getActivity()).isLogin()) {
			userid = CommonMethod.GetCurrUserLoginer(getActivity())
					.getUserid();
		}
		if (cctvPois != null && cctvPois.size() > 0){
			if(isLeft)
			new GetCCTVPoiTask().execute(userid);
			else
				new GetCCTVPoiTask().execute(userid);			
		}
		
	}

	/**
	 * Lets the user choose one of several connected roads. Ids with no local road record are
	 * dropped, and ids is kept in step with roads so the chosen position maps back to its id. Each
	 * label is the road's new code followed directly by its short name. If no id resolves, no
	 * dialog appears.
	 */
	private void showSelectConn(final String[] roadoldids) {
		List<RoadOldMDL> roads = new ArrayList<RoadOldMDL>();
		final List<String> ids = new ArrayList<String>();
		for (int i = 0; i < roadoldids.length; i++) {
			RoadOldMDL road = new RoadOldDAL(getActivity())
					.Select(ObjectHelper.Convert2Int(roadoldids[i]));
			if (road != null) {
				roads.add(road);
				ids.add(roadoldids[i]);
			}
		}
		if (roads.size() == 0)
			return;
		final String[] roadname = new String[roads.size()];
		for (int i = 0; i < roads.size(); i++) {
			RoadOldMDL road = roads.get(i);
			roadname[i] = road.getNewCode() + road.getShortName();
		}
		ConnDialog.setTitle("请选择道路");
		// The first item starts checked. Tapping an item opens that road's detail screen at once,
		// finishes this activity and closes the dialog.
		ConnDialog.setSingleChoiceItems(roadname, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GlobalData.Highway_SelectedRaod = new RoadOldDAL(
								getActivity())
								.Select(ObjectHelper
										.Convert2Int(ids.get(which)));
						if (GlobalData.Highway_SelectedRaod != null) {
							Intent intent = new Intent(getActivity(),
									AllRoadDetailTabActivity.class);
							intent.putExtra("roadoldid", ids.get(which));
							intent.putExtra("isFav", false);
							getActivity().startActivity(intent);
							getActivity().finish();
							dialog.dismiss();
						}
					}
				});
		ConnDialog.show();
	}
	
}
