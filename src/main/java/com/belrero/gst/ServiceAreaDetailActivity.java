/*
 * Shows the details of one road point, either a toll station or a service area, named by the PoiID
 * extra. initLayout loads the point and picks the layout by its type before super.onCreate runs,
 * so the layout is already set when the base class's onCreate runs. Then init handles the route
 * button and initData fills the views. Most details come from a JSON object stored in the point's
 * remark field.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.inject.InjectView;

import org.json.JSONObject;

public class ServiceAreaDetailActivity extends BaseActivity {

	RoadPoiMDL roadPoi;
	@InjectView(id = R.id.tvAddress)
	TextView tvAddress;
	@InjectView(id = R.id.tvPhone)
	TextView tvPhone;
	@InjectView(id = R.id.tvMiles)
	TextView tvMiles;
	@InjectView(id = R.id.tvRoadName)
	TextView tvRoadName;

	@InjectView(id = R.id.btnRoute)
	Button btnRoute;
	@InjectView(id = R.id.tvExportLanes)
	TextView tvExportLanes;
	@InjectView(id = R.id.tvEntraLanes)
	TextView tvEntraLanes;
	@InjectView(id = R.id.tvExportETCLanes)
	TextView tvExportETCLanes;
	@InjectView(id = R.id.tvEntraETCLanes)
	TextView tvEntraETCLanes;
	@InjectView(id = R.id.tvExportNames)
	TextView tvExportNames;
	@InjectView(id = R.id.tvEntraNames)
	TextView tvEntraNames;
	
	String poiId;
	/**
	 * Read from the isRouteShow extra; Bundle.getBoolean gives false when the key is absent.
	 */
	Boolean isRouteShow = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLayout();
		super.onCreate(savedInstanceState);
		init();
		initData();
	}

	private void initLayout() {
		Bundle bundle=this.getIntent().getExtras();
		poiId = bundle.getString("PoiID");
		isRouteShow =bundle.getBoolean("isRouteShow");
		// An empty id loads no point and sets no layout, and neither does an id whose point is not
		// found.
		if (!"".equals(poiId)) {
			RoadPoiMDL roadPoiMDL = new RoadPoiDAL(this).Select(ObjectHelper
					.Convert2Int(poiId));
			roadPoi = roadPoiMDL;
			if (roadPoiMDL!=null) {
				// Toll stations get a layout with lane counts and names; every other type uses the
				// service area layout.
				if (roadPoiMDL.getPoiType() == PoiTypeEnum.收费站){
					setBaseContentLayout(R.layout.activity_stationdetail);
				}
				else
				{
					setBaseContentLayout(R.layout.serviceareadetail);
				}
			}
		}
	}

	private void init() {
		// The route button is shown only when the caller asked for it.
		if (isRouteShow) {
			((Button)findViewById(R.id.btnRoute)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}else
		{
			((Button)findViewById(R.id.btnRoute)).setVisibility(View.GONE);
		}
	}

	private void initData() {
		// Each branch is wrapped so that a failure, such as a remark that is not valid JSON, stops
		// filling the remaining views and keeps the ones already set.
		if (roadPoi.getPoiType() == PoiTypeEnum.收费站) {

			try {
				RoadOldMDL roadOldMDL = new RoadOldDAL(this)
						.Select(roadPoi.getRoadOldId());
				// The point's miles value is converted by CommonMethod.Convert2Miles and shown
				// with a K prefix.
				tvMiles.setText("K"
						+ CommonMethod.Convert2Miles(new Double(roadPoi
								.getMiles())));
				setTitle(roadPoi.getName());
				// For toll stations the remark JSON supplies the address and phone, the exit and
				// entry lane counts, the ETC lane counts and the lane names.
				JSONObject jsonObject = new JSONObject(roadPoi.getRemark());
				tvAddress.setText(JsonHelper.GetString(jsonObject, "address"));
				tvPhone.setText(JsonHelper.GetString(jsonObject, "phone"));
				// The road name is shown only when the point's road exists in the old-road table.
				if (roadOldMDL != null) {
					tvRoadName.setText(roadOldMDL.getShortName());
				}
				tvExportLanes.setText(JsonHelper.GetString(jsonObject,
						"exportlanes"));
				tvEntraLanes.setText(JsonHelper.GetString(jsonObject,
						"entralanes"));
				tvExportETCLanes.setText(JsonHelper.GetString(jsonObject,
						"exportetclanes"));
				tvEntraETCLanes.setText(JsonHelper.GetString(jsonObject,
						"entraetclanes"));
				tvExportNames
						.setText(JsonHelper.GetString(jsonObject, "exportnames"));
				tvEntraNames
						.setText(JsonHelper.GetString(jsonObject, "entranames"));

			} catch (Exception ex) {
			}
		} else {
			try {
				RoadOldMDL roadOldMDL = new RoadOldDAL(this)
						.Select(roadPoi.getRoadOldId());
				((TextView) this.findViewById(R.id.tvMiles)).setText("K"
						+ CommonMethod.Convert2Miles(new Double(roadPoi
								.getMiles())));
				this.setTitle(roadPoi.getName());
				JSONObject jsonObject = new JSONObject(roadPoi.getRemark());

				if (roadOldMDL != null)
					tvRoadName.setText(roadOldMDL.getShortName());
				tvAddress.setText(JsonHelper.GetString(jsonObject, "address"));
				// After the address and phone, the parking count and remark are read from the same
				// JSON into views that are looked up directly, as they have no injected field.
				tvPhone.setText(JsonHelper.GetString(jsonObject, "phone"));
				((TextView) this.findViewById(R.id.tvParkNum)).setText(JsonHelper
						.GetString(jsonObject, "parknum"));
				((TextView) this.findViewById(R.id.tvRemark)).setText(JsonHelper
						.GetString(jsonObject, "remark"));
			} catch (Exception ex) {
			}
		}
	}
}
