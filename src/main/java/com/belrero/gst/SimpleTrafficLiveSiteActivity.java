/*
 * Shows live pictures for one road section inside RoadTPicFragment. The road id and favourite flag
 * come from the starting intent's extras. The title is built from the road's new code plus its
 * short name, taken from the local RoadOldDAL table. On resume, after a location fix, and when a
 * road is picked from the list, it syncs with GlobalData. The favourite button always follows
 * GlobalData.Highway_IsAlreadyFav. If GlobalData.Highway_SelectedRaod names a different road, the
 * id, title, base data, fragment content and event count all switch to that road.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.core.GeoPoint;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.fragment.RoadTPicFragment;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;

public class SimpleTrafficLiveSiteActivity extends BaseHighwayActivity {
	String shortName;
	String roadoldid;// 路段id
	String EventCount;
	boolean isFav;
	GeoPoint mGeoPoint;
	boolean isFirst = true;
	RoadTPicFragment roadTPicFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.frame_content);
		init();
		Log.i("SimpleTrafficLiveSiteActivity", "onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadFragmentData();
		Log.i("SimpleTrafficLiveSiteActivity", "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("SimpleTrafficLiveSiteActivity", "onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("SimpleTrafficLiveSiteActivity", "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("SimpleTrafficLiveSiteActivity", "onDestroy");
	}

	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras holding roadoldid and isFav.
		roadoldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");
		// If no row matches the converted id, shortName stays null and is passed to setTitle as it
		// is.
		RoadOldMDL road = new RoadOldDAL(this).Select(ObjectHelper.Convert2Int(roadoldid));
		if (road != null) {
			shortName = road.getNewCode() + road.getShortName();
		}
		loadFav(roadoldid, isFav);
		setTitle(shortName);
		loadData(roadoldid, isFav);

		roadTPicFragment = new RoadTPicFragment();
		// The fragment receives the same extras bundle, so it starts with the same road id.
		roadTPicFragment.setArguments(bundle);
		// commitAllowingStateLoss lets the transaction commit even after the activity's state has
		// been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, roadTPicFragment)
				.commitAllowingStateLoss();
	}

	private void loadFragmentData() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
		// The ids are compared as strings, so a selected road with id 12 matches roadoldid "12".
		// The reload happens only when the selection differs, which stops repeated resumes from
		// reloading the same road.
		if (GlobalData.Highway_SelectedRaod != null
				&& !roadoldid.equals(GlobalData.Highway_SelectedRaod
						.getRoadOldId() + "")) {
			roadoldid = GlobalData.Highway_SelectedRaod.getRoadOldId() + "";
			shortName = GlobalData.Highway_SelectedRaod.getNewCode()
					+ GlobalData.Highway_SelectedRaod.getShortName();
			setTitle(shortName);
			// isFav is still the value from the starting intent, not the selected road's state.
			loadData(roadoldid, isFav);
			roadTPicFragment.loadData(GlobalData.Highway_SelectedRaod
					.getRoadOldId());
			AllRoadDetailTabActivity.setEventCount(roadoldid);
		}
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		if (location != null) {
			// Degrees are scaled to integer millionths. For example, a latitude of 30.123456
			// becomes 30123456.
			mGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			loadFragmentData();
		}
	}

	@Override
	public void listSelected(RoadOldMDL road) {
		loadFragmentData();
	}

	@Override
	public void roadFav() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
	}

}
