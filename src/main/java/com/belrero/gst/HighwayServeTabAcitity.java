/*
 * Hosts five child activities in a tab host and switches between them from a radio group rather
 * than from the tab widget's own indicators. The radio listener maps each radio button id to a
 * fixed tab index. init registers the tabs in that index order. init also hides the fifth radio
 * button unless the logged-in user is a VIP, so only a VIP can reach the last tab through the
 * radio group.
 */
package com.belrero.gst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.model.UserMDL;

public class HighwayServeTabAcitity extends TabActivity {
	private TabHost mTabHost;
	RadioGroup main_radio;
	RadioButton rbtab5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_highwayservice);
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		rbtab5 = (RadioButton) findViewById(R.id.rbtab5);
		main_radio.setOnCheckedChangeListener(mChangeRadio);
		init();
	}

	public void init() {
		// Tabs are added in this order, so indices 0 to 4 are what the listener's setCurrentTab
		// calls refer to; the tag strings do not follow the index order (tag "tab2" is index 0,
		// "tab1" is index 1).
		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost
				.newTabSpec("tab2")
				.setIndicator("客服热线")
				.setContent(
						new Intent(this, CustomerHotlineActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("粤运拯救")
				.setContent(new Intent(this, YYSaveActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("服务设施")
				.setContent(new Intent(this, MainServiceAreaActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("粤通卡")
				.setContent(new Intent(this, YTCardCustomerServiceActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("tab5").setIndicator("路径路费")
				.setContent(new Intent(this, TrafficPriceMapActivity.class)));
		// A missing user and a non-VIP user both end with the fifth button gone; only a VIP user
		// makes it visible.
		UserMDL user = CommonMethod.GetCurrUserLoginer(this);
		if (user != null) {
			if(user.isVIP()){
				rbtab5.setVisibility(View.VISIBLE);
			}else{
				rbtab5.setVisibility(View.GONE);
			}
		}else{
			rbtab5.setVisibility(View.GONE);
		}
	}

	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Any id other than the five buttons falls through the switch and leaves the current
			// tab unchanged.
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
			case R.id.rbtab5:
				mTabHost.setCurrentTab(4);
				break;
			}

		}
	};

}
