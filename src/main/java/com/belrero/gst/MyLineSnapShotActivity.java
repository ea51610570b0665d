/*
 * Shows camera snapshots for all cameras along a saved road line in a CCTVGridViewFragment. init
 * reads the line, direction and end names from the intent and registers a refresh callback that
 * reruns setPicTask. onResume and changeDirection go through loadCCTV, which loads on the first
 * call and afterwards reloads only on a direction change, swapping the title ends. setPicTask
 * collects camera ids from the line's stations through LineWS. It fetches picture data for each id
 * from CctvWS with the logged-in user's id, or 0 without a login, and passes the converted list to
 * the fragment.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.google.gson.reflect.TypeToken;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.fragments.CCTVGridViewFragment;
import com.belrero.gst.adapter.SnapShotFavAdapter;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.CctvMDL;
import com.belrero.gst.model.DevicePoiMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.util.DataTrasferUtil;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.CctvWS;
import com.belrero.gst.webservice.LineWS;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.JsonTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的常用高速的路线上的所有摄像头
 */
public class MyLineSnapShotActivity extends BaseHighwayActivity implements
		View.OnClickListener {
	SnapShotFavAdapter adapter;
	ArrayList<HashMap<String, String>> favCctvList;
	String roadlineid;
	/**
	 * The default "1" is replaced in init by the intent value, which must be non-null because
	 * loadCCTV calls equals on it.
	 */
	String direction = "1";
	CompoundButton tempButton;
	String ShortName;
	CCTVGridViewFragment cctv;
	boolean isFirst = true;
	List<DevicePoiMDL> cctvPois;
	RoadOldMDL oldRoad;
	String fromcity;
	String tocity;
	String fromstation;
	String tostation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseHighwayContentView(R.layout.frame_content);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadCCTV();
		Log.e("FavRoadSnapShotActivity", "loadCCTV()");
	}

	private void init() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		roadlineid = bundle.getString("roadlineid");
		ShortName = bundle.getString("ShortName");
		direction = bundle.getString("direction");
		fromcity = bundle.getString("fromcity");
		tocity = bundle.getString("tocity");
		fromstation = bundle.getString("fromstation");
		tostation = bundle.getString("tostation");
		cctvPois = new ArrayList<DevicePoiMDL>();
		favCctvList = new ArrayList<HashMap<String, String>>();

		loadDirection(direction);
		cctv = new CCTVGridViewFragment(this);
		cctv.setMode(CCTVGridViewFragment.MODE_ONE_IMG);
		cctv.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int pageIndex) {
				// The refresh ignores pageIndex and reloads every camera on the line for the
				// current direction.
				new setPicTask().execute(roadlineid, direction);
			}
		});
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, cctv).commitAllowingStateLoss();
	}

	private void loadCCTV() {
		// On the first call a differing global direction is adopted before loading, and the title
		// is set from the intent's ends without swapping.
		if (isFirst) {
			if (GlobalData.Highway_Direction != null
					&& !direction.equals(GlobalData.Highway_Direction)) {
				direction = GlobalData.Highway_Direction;
			}
			new setPicTask().execute(roadlineid, direction);
			setStarEnd(fromcity, fromstation, tocity, tostation);
			isFirst = false;
		} else if (GlobalData.Highway_Direction != null
				&& !direction.equals(GlobalData.Highway_Direction)) {
			// Adopting the new direction before reloading keeps later resumes from reloading again
			// until the global direction changes once more.
			direction = GlobalData.Highway_Direction;
			changeDirTitle();
			new setPicTask().execute(roadlineid, direction);
		}
	}

	/**
	 * Swaps origin and destination names for the title; two swaps restore the original order.
	 */
	private void changeDirTitle() {
		String p = fromcity;
		fromcity = tocity;
		tocity = p;
		p = fromstation;
		fromstation = tostation;
		tostation = p;
		setStarEnd(fromcity, fromstation, tocity, tostation);
	}

	private class setPicTask extends
			AsyncTask<String, Integer, List<CctvMDL>> {

		@Override
		protected void onPostExecute(List<CctvMDL> result) {
			super.onPostExecute(result);
			DialogHelper.closeIOSProgressDialog();
			// Null means doInBackground threw; an empty list means the line has no cameras and
			// shows the no-data state.
			if (result == null) {
				cctv.setLoadFail();
			} else if (result != null && result.size() != 0) {
				List<CCTV> showcctvs = DataTrasferUtil.getFavCCTV(result,
						MyLineSnapShotActivity.this);
				cctv.setInterface(new CCTVDialog.ICCTVDialogInfaterface() {
					@Override
					public void onRightClick(CCTV data, int index) {
					}

					@Override
					public void onLeftClick(CCTV data, CompoundButton arg0,
							boolean isCollect) {
					}

					@Override
					public void delFav(String cctvid) {

					}
				});
				cctv.loadData(showcctvs);
			} else {
				cctv.setLoadingNOdata();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showIOSProgressDialog("", MyLineSnapShotActivity.this);
		}

		@Override
		protected List<CctvMDL> doInBackground(String... arg0) {
			try {
				int roadlineid = ObjectHelper.Convert2Int(arg0[0]);
				String direction = arg0[1];

				JSONObject result = new LineWS().getStationByLines(
						roadlineid, direction);
				List<String> cctvPoiid = new ArrayList<String>();
				JSONArray SrcArrary = result.getJSONArray("data");
				for (int i = 0; i < SrcArrary.length(); i++) {
					JSONObject SrcObj = (JSONObject) SrcArrary.opt(i);
					// Only each station's cctvids string is read, converted to a list with the
					// separator "\\,"; stations without that key add nothing.
					if (SrcObj.opt("cctvids") != null) {
						cctvPoiid
								.addAll(ObjectHelper.Convert2ListString(
										SrcObj.getString("cctvids"), "\\,"));
					}
				}
				List<CctvMDL> cctvMDLs = new ArrayList<CctvMDL>();
				// userid stays 0 unless the application reports a login, in which case it is
				// converted from the stored login record.
				int userid = 0;
				if(getCurrApplication().isLogin()){
					userid=ObjectHelper.Convert2Int(getUserLoginer().getUserid());
				}
				// One CctvWS request is made per camera, in sequence. Any failure on a single
				// camera aborts the whole task with null rather than skipping it.
				for (String cctvid : cctvPoiid) {
					JSONObject json = new CctvWS().GetCCTVPictureURL(cctvid,userid);
					List<CctvMDL> cctv = (List<CctvMDL>) JsonTransfer.fromJson(json,
							new TypeToken<List<CctvMDL>>() {
							}.getType());
					cctvMDLs.addAll(cctv);
				}
				return cctvMDLs;
			} catch (Exception e) {
				return null;
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void changeDirection() {
		loadCCTV();
	}

}
