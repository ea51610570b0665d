/*
 * Shows one saved road as three tabs (snapshots, events, map), each hosting its own activity
 * started with the same extras. init looks the road up by the "roadoldid" extra, copies its short
 * name and start-end text into one Bundle, and attaches that Bundle to all three tab intents. A
 * radio group drives tab switching by mapping each checked radio id to a fixed tab index.
 */
package com.belrero.gst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;

public class FavRoadDetailTabActivity extends TabActivity {
	
	TabHost mTabHost;
	RadioGroup main_radio;
	String roadOldid,ShortName,StartEnd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_favroad);
		init();
	}
	private void init() {
		Intent intent = getIntent();
		// The id arrives as a string and is converted to int only for the database lookup; the
		// string form is what gets forwarded to the tabs.
		roadOldid = intent.getExtras().getString("roadoldid");
		RoadOldMDL road = new RoadOldDAL(FavRoadDetailTabActivity.this).Select(ObjectHelper.Convert2Int(roadOldid));
		ShortName = road.getShortName();
		StartEnd = road.getStartEnd();
		mTabHost = getTabHost();
		main_radio = (RadioGroup)findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);
		
		Bundle myBundle = new Bundle();
		myBundle.putString("roadoldid", roadOldid);
		myBundle.putString("ShortName", ShortName);
		myBundle.putString("StartEnd", StartEnd);
		Intent favRouteIntent = new Intent(FavRoadDetailTabActivity.this,
				FavRoadMapActivity.class);
		favRouteIntent.putExtras(myBundle);
		
		Intent favRoadSnapIntent = new Intent(FavRoadDetailTabActivity.this,
				FavRoadSnapShotActivity.class);
		favRoadSnapIntent.putExtras(myBundle);
		
		Intent favRoadEventIntent = new Intent(FavRoadDetailTabActivity.this,
				FavRoadEventActivity.class);
		favRoadEventIntent.putExtras(myBundle);
		// Tabs are added in the order snapshot, events, map, so their indices are 0, 1 and 2, and
		// the radio listener below relies on this order.
		mTabHost.addTab(mTabHost
				.newTabSpec("tab1")
				.setIndicator("\ufffd\ufffd\ufffd\u067f\ufffd\ufffd\ufffd")
				.setContent(favRoadSnapIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("tab2")
				.setIndicator("\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd")
				.setContent(favRoadEventIntent));
		mTabHost.addTab(mTabHost
				.newTabSpec("tab3")
				.setIndicator("\ufffd\ufffd\ufffd\u067f\ufffd\ufffd\ufffd")
				.setContent(favRouteIntent));

	}	
	/**
	 * 按钮的切换
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Radio ids rbtab1 to rbtab3 select tabs 0 to 2; any other id leaves the current tab
			// unchanged.
			switch (checkedId) {
			case R.id.rbtab1:
				mTabHost.setCurrentTab(0);
				break;
			case R.id.rbtab2:
				mTabHost.setCurrentTab(1);
				break;
			case R.id.rbtab3:
				mTabHost.setCurrentTab(2);
				break;
			default:
				break;
			}
		}
	};
}
