/*
 * Shows map options as toggles that read and write static GlobalData flags directly, plus a link
 * to the offline map screen. init sets each toggle from the current flags and only then attaches
 * the listener. This order keeps the initial setChecked calls from writing back to the flags;
 * after that, each change updates its flag at once. The network toggle is inverted: it is checked
 * when isGPS is false.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;

public class NaviSearchSettingActivity extends BaseActivity {

	ToggleButton tgNetWork, tgTilt, tgRoadTraff, tgBroadcast;
	TextView tvOffLineMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navisearch_setting);
		setTitle("地图设置");
		init();
	}

	private void init() {
		tgNetWork = (ToggleButton) findViewById(R.id.tgNetWork);
		tgTilt = (ToggleButton) findViewById(R.id.tgTilt);
		tgRoadTraff = (ToggleButton) findViewById(R.id.tgRoadTraff);
		tgBroadcast = (ToggleButton) findViewById(R.id.tgBroadcast);
		tvOffLineMap = (TextView) findViewById(R.id.tvOffLineMap);

		// Runs before the listeners are attached, so restoring the toggle states triggers no
		// onCheckedChanged calls.
		initButton();

		tgNetWork.setOnCheckedChangeListener(checkListener);
		tgTilt.setOnCheckedChangeListener(checkListener);
		tgRoadTraff.setOnCheckedChangeListener(checkListener);
		tgBroadcast.setOnCheckedChangeListener(checkListener);
		tvOffLineMap.setOnClickListener(clickListener);
	}

	private void initButton() {
		// A checked network toggle stands for network positioning, so its state is the negation of
		// isGPS.
		if (GlobalData.isGPS) {
			tgNetWork.setChecked(false);
		} else {
			tgNetWork.setChecked(true);
		}

		if (GlobalData.isBroadcast) {
			tgBroadcast.setChecked(true);
		} else {
			tgBroadcast.setChecked(false);
		}

		if (GlobalData.isRoadTraff) {
			tgRoadTraff.setChecked(true);
		} else {
			tgRoadTraff.setChecked(false);
		}

		if (GlobalData.isTilt) {
			tgTilt.setChecked(true);
		} else {
			tgTilt.setChecked(false);
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the offline map label uses this listener; other ids are ignored.
			if (v.getId() == R.id.tvOffLineMap) {
				openActivity(OffLineMapActivity.class);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// One listener serves all four toggles and tells them apart by view id; each branch
			// copies isChecked into its flag, inverted only for tgNetWork.
			if (buttonView.getId() == R.id.tgNetWork) {
				if (isChecked) {
					GlobalData.isGPS = false;
				} else {
					GlobalData.isGPS = true;
				}
			} else if (buttonView.getId() == R.id.tgTilt) {
				if (isChecked) {
					GlobalData.isTilt = true;
				} else {
					GlobalData.isTilt = false;
				}
			} else if (buttonView.getId() == R.id.tgRoadTraff) {
				if (isChecked) {
					GlobalData.isRoadTraff = true;
				} else {
					GlobalData.isRoadTraff = false;
				}
			} else if (buttonView.getId() == R.id.tgBroadcast) {
				if (isChecked) {
					GlobalData.isBroadcast = true;
				} else {
					GlobalData.isBroadcast = false;
				}
			}
		}
	};
}
