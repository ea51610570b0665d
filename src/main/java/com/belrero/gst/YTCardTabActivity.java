/*
 * Hosts four screens as tabs of a TabHost and switches among them from a RadioGroup. init adds the
 * tabs in a fixed order, and that order gives the indices 0 to 3 that mChangeRadio selects for the
 * four radio button ids.
 */
package com.belrero.gst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * 粤通卡
 */
public class YTCardTabActivity extends TabActivity {

	RadioGroup main_radio;
	TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_ytcard);
		init();
	}

	private void init() {
		mTabHost = getTabHost();
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);

		// Each tab's content is an activity started from its intent inside the tab host.
		Intent YTCardIntent = new Intent(this, YTCardActivity.class);
		Intent TrafficPriceIntent = new Intent(this,
				TrafficPriceMapActivity.class);
		Intent NetWorkIntent = new Intent(this,
				YTCardBusinessNetWorkActivity.class);
		Intent CustomerIntent = new Intent(this,
				YTCardCustomerServiceActivity.class);

		// The tags are not used for switching. Changing the addTab order changes which screen each
		// radio button opens.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("粤通卡")
				.setContent(YTCardIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("路径路费")
				.setContent(TrafficPriceIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("营业网点")
				.setContent(NetWorkIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("客服热线")
				.setContent(CustomerIntent));
	}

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
			// Any other id leaves the current tab unchanged.
			default:
				break;
			}
		}
	};
}
