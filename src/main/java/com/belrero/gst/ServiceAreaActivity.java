/*
 * Shows one road's toll stations and service areas as two swipeable pages, kept in step with a
 * two-button radio group. The road comes from the roadtype and id extras. A roadtype of RoadOldID
 * reads the old-road table and any other value reads the new-road table. Only old roads get a
 * right button that opens RoadMapActivity for that road. loadData runs before init because init
 * uses the road name, the type and the loaded record.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.RoadNewMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadNewDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.widget.ChargeStationListView;
import com.belrero.gst.widget.ServiceAreaListView;

import java.util.ArrayList;
import java.util.List;

public class ServiceAreaActivity extends BaseActivity {

	RadioGroup rgbServiceArea;
	RadioButton rbCharge, rbService;
	ViewPager pager;
	String roadShortName;
	List<View> views;
	BasePageAdapter adapter;
	/**
	 * id names either an old or a new road, depending on roadType.
	 */
	String roadoldid, roadType;
	/**
	 * Set only for old roads; the map button reads its StartEnd.
	 */
	RoadOldMDL roadOld;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentLayout(R.layout.activity_servicearea);
		loadData();
		init();
	}

	private void loadData() {
		Bundle bundle = this.getIntent().getExtras();
		roadType = bundle.getString("roadtype");
		roadoldid = bundle.getString("id");
		if (roadType.equals("RoadOldID")) {
			roadOld = new RoadOldDAL(this).Select(ObjectHelper
					.Convert2Int(roadoldid));
			roadShortName = roadOld.getShortName();
		} else {
			RoadNewMDL road = new RoadNewDAL(this).Select(ObjectHelper
					.Convert2Int(roadoldid));
			roadShortName = road.getShortName();
		}
	}

	private void init() {
		this.setTitle(this.roadShortName);
		rgbServiceArea = (RadioGroup) this.findViewById(R.id.rgbServiceArea);
		rbCharge = (RadioButton) this.findViewById(R.id.rbCharge);
		rbService = (RadioButton) this.findViewById(R.id.rbService);
		pager = (ViewPager) this.findViewById(R.id.pager);
		if (roadType.equals("RoadOldID")) {
			getRightButton().setVisibility(View.VISIBLE);
			getRightButton().setText("");
			getRightButton()
					.setBackgroundResource(R.drawable.btn_search_f1);
			getRightButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ServiceAreaActivity.this,
							RoadMapActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("roadoldid", roadoldid);
					bundle.putString("ShortName", roadShortName);
					bundle.putString("StartEnd", roadOld.getStartEnd());
					bundle.putBoolean("isFav", false);
					// The map screen is opened with the road marked as not a favourite and an
					// event count of 0.
					bundle.putString("EventCount", "0");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		views = new ArrayList<View>();
		ChargeStationListView chargeStationListView = new ChargeStationListView(
				this);
		ServiceAreaListView serviceAreaListView = new ServiceAreaListView(this);
		// Page order matters: index 0 is the toll station list and index 1 the service area list,
		// matching the radio buttons below.
		views.add(chargeStationListView);
		views.add(serviceAreaListView);
		adapter = new BasePageAdapter(this, views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				((ViewBase) views.get(arg0)).onLoad();
				if (arg0 == 0)
					rbCharge.setChecked(true);
				else {
					rbService.setChecked(true);
				}

			}
		});
		rgbServiceArea
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Tapping a radio button moves the pager to the matching page.
						if (rbCharge.isChecked())
							pager.setCurrentItem(0);
						else if (rbService.isChecked())
							pager.setCurrentItem(1);
					}
				});
		// The first page is loaded here directly because onPageSelected is not called for the page
		// shown at start.
		chargeStationListView.onLoad();
	}

}
