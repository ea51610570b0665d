/*
 * Shows one route's details as four tabs driven by a radio group. init reads the route values from
 * the launching intent's extras into fields and copies them into one bundle. It then attaches that
 * bundle to four intents: the map, highway snapshots, traffic broadcast and service areas. The
 * radio buttons switch tabs by index, so they rely on the order in which init adds the tabs.
 */
package com.belrero.gst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.belrero.gst.common.GlobalData;

public class CommonlywayDetaiTabActivity extends TabActivity {

	TabHost mTabHost;
	RadioGroup main_radio;
	String fromcity,tocity,fromstation,tostation,fromcoor_x,fromcoor_y,tocoor_x,tocoor_y,StartEnd,roadlineid;

	int index = 0;
	/**
	 * Starts as "1" but init replaces it with the extra, which is null when the key is missing.
	 */
	String direction = "1";
	
	/**
	 * rbtab1 to rbtab4 map to tab indexes 0 to 3, which match the tabs only because init adds them
	 * in that order.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {


		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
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
			case R.id.rbtab4:
				mTabHost.setCurrentTab(3);
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_roaddetail);

		init();

	}



	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getInt gives 0 when "index" is absent, while each getString here gives null for a
		// missing key, and that null is passed on to the tabs.
		index=bundle.getInt("index");
		direction=bundle.getString("direction");
		StartEnd = bundle.getString("StartEnd");
		roadlineid = bundle.getString("roadlineid");
		
		fromcity = bundle.getString("fromcity");
		tocity = bundle.getString("tocity");
		fromstation= bundle.getString("fromstation");
		tostation= bundle.getString("tostation");
		fromcoor_x= bundle.getString("fromcoor_x");
		fromcoor_y= bundle.getString("fromcoor_y");
		tocoor_x= bundle.getString("tocoor_x");
		tocoor_y= bundle.getString("tocoor_y");

		GlobalData.Highway_Direction = null; //设置全局路段方向为空
		mTabHost = getTabHost();
		
		main_radio = (RadioGroup) this.findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);

		// One bundle serves all four tab intents; putExtras copies its entries into each intent.
		Bundle myBundle = new Bundle();
		myBundle.putInt("index", index);
		myBundle.putString("direction", direction);
		myBundle.putString("StartEnd", StartEnd);
		// ShortName is empty and isFav is false for every route opened from here.
		myBundle.putString("ShortName", "");
		myBundle.putString("roadlineid", roadlineid);
		myBundle.putBoolean("isFav", false);
		
		myBundle.putString("fromcity", fromcity);
		myBundle.putString("tocity", tocity);
		myBundle.putString("fromstation", fromstation);
		myBundle.putString("tostation", tostation);
		myBundle.putString("fromcoor_x", fromcoor_x);
		myBundle.putString("fromcoor_y", fromcoor_y);
		myBundle.putString("tocoor_x", tocoor_x);
		myBundle.putString("tocoor_y", tocoor_y);
		
		// roadtype "RoadOldID" with id set to roadlineid gives the tab activities a second key for
		// the same line id.
		myBundle.putString("roadtype", "RoadOldID");
		myBundle.putString("id", roadlineid);

		Intent myRouteIntent = new Intent(this, AMapCommonActivity.class);
		myRouteIntent.putExtras(myBundle);

		Intent highwaySnapIntent = new Intent(this, MyLineSnapShotActivity.class);
        highwaySnapIntent.putExtras(myBundle);

		Intent lineBroadcastIntent = new Intent(this, MyLineBroadcastActivity.class);
		lineBroadcastIntent.putExtras(myBundle);
		
		Intent lineServiceIntent = new Intent(this, MyLineServiceAreaActivity.class);
		lineServiceIntent.putExtras(myBundle);
	

		// Adding the tabs as tab1 to tab4 in this order fixes their indexes at 0 to 3, which
		// mChangeRadio depends on.
		mTabHost.addTab(mTabHost.newTabSpec("tab1")
				.setIndicator("我的路线").setContent(
						myRouteIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab2")
				.setIndicator("高速快拍")
                .setContent(highwaySnapIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab3")
				.setIndicator("路况直播")
				.setContent(lineBroadcastIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab4")
				.setIndicator("服务设施")
				.setContent(lineServiceIntent));

	}
	
	
}
