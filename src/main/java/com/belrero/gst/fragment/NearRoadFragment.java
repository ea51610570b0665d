/*
 * Shows three lists near a point: roads, stations and service areas, each row built from a
 * database record looked up by id. The caller sets the point with setPoint. It then passes id
 * lists and an optional JSON result to loadIds, which fetches each record through RoadOldDAL or
 * RoadPoiDAL, builds a row and appends it to the matching section. Road rows take event and
 * congestion counts from the JSON. Station and service rows show their distance from the point,
 * and tapping a row opens a detail or navigation activity.
 */
package com.belrero.gst.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.AllRoadDetailTabActivity;
import com.belrero.gst.NaviActivity;
import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.Navi;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.FileHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.util.ActivityUtil;
import com.belrero.gst.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearRoadFragment extends BaseFragment {

	LinearLayout llRoadNear, llStationNear, llServiceNear, llRoadContent,
			llStationContent, llServiceContent;

	/**
	 * getStationView and getServiceView read this as the start of every distance, so setPoint has
	 * to come before loadIds.
	 */
	LatLng mPoint;

	List<RoadOldMDL> nearRoad;
	List<RoadPoiMDL> nearStation, nearService;

	ArrayList<HashMap<String, String>> roadList, stationList, serviceList;
	/**
	 * Created in onCreate and used only by the station rows' navigation buttons.
	 */
	Navi navi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is built in onCreate through BaseFragment.setBaseContentLayout, and its
		// section views are kept in fields for loadIds.
		View view = setBaseContentLayout(R.layout.fragment_nearroad);

		llRoadNear = (LinearLayout) view.findViewById(R.id.llRoadNear);
		llStationNear = (LinearLayout) view.findViewById(R.id.llStationNear);
		llServiceNear = (LinearLayout) view.findViewById(R.id.llServiceNear);

		llRoadContent = (LinearLayout) view.findViewById(R.id.llRoadContent);
		llStationContent = (LinearLayout) view
				.findViewById(R.id.llStationContent);
		llServiceContent = (LinearLayout) view
				.findViewById(R.id.llServiceContent);

		roadList = new ArrayList<HashMap<String, String>>();
		stationList = new ArrayList<HashMap<String, String>>();
		serviceList = new ArrayList<HashMap<String, String>>();
		navi = new Navi(getActivity());

	}

	public void setPoint(LatLng point) {
		this.mPoint = point;
	}

	public void loadIds(List<String> roadids,
			List<String> stationids, List<String> serviceids,
			JSONObject result) {
		// All three lists must be non-null, since size() is called on each here before any null
		// check. When all are empty the base fragment's no-data state is shown; otherwise only the
		// non-empty sections are made visible.
		if (roadids.size() == 0 && stationids.size() == 0
				&& serviceids.size() == 0) {
			setLoadingNOdata();
		} else {
			if (roadids != null && roadids.size() > 0) {
				llRoadNear.setVisibility(View.VISIBLE);
				// Clearing first makes a repeated call replace the rows instead of appending to
				// them; the other two sections do the same.
				llRoadContent.removeAllViews();
				for (String roadid : roadids) {
					// Ids are converted with ObjectHelper.Convert2Int before the lookup, and a row
					// whose builder returns null is skipped.
					final RoadOldMDL road = new RoadOldDAL(getActivity())
							.Select(ObjectHelper.Convert2Int(roadid));

					View view = getRoadView(road, result);
					if (view != null)
						llRoadContent.addView(view);
				}
			}
			if (stationids != null && stationids.size() > 0) {
				llStationNear.setVisibility(View.VISIBLE);
				llStationContent.removeAllViews();
				for (String stationid : stationids) {

					final RoadPoiMDL station = new RoadPoiDAL(getActivity())
							.Select(ObjectHelper.Convert2Int(stationid));
					View view = getStationView(station);
					if (view != null)
						llStationContent.addView(view);
				}
			}
			if (serviceids != null && serviceids.size() > 0) {
				llServiceNear.setVisibility(View.VISIBLE);
				llServiceContent.removeAllViews();
				for (String serviceid : serviceids) {

					final RoadPoiMDL service = new RoadPoiDAL(getActivity())
							.Select(ObjectHelper.Convert2Int(serviceid));
					View view = getServiceView(service);
					if (view != null)
						llServiceContent.addView(view);
				}
			}
		}
	}

	/**
	 * Copies counts from result onto road before building the row: in each entry of the data
	 * array, type1 is the event count and type2 the congestion count, applied when roadoldid
	 * matches. For example {"roadoldid":12,"type1":3,"type2":0} on road 12 sets 3 events and 0
	 * congestion. Any exception stops the copy silently, leaving the remaining counts as they
	 * were.
	 */
	private View getRoadView(final RoadOldMDL road, JSONObject result) {
		View view = null;
		if (result != null) {
			try {
				JSONArray jsonArray = result.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = (JSONObject) jsonArray.opt(i);
					int roadOldId = JsonHelper.GetInt(object, "roadoldid");
					int eventCount = JsonHelper.GetInt(object, "type1");
					int conCount = JsonHelper.GetInt(object, "type2");
					if (road.getRoadOldId() == roadOldId) {
						road.setConCount(conCount);
						road.setEventCount(eventCount);
					}
				}
			} catch (Exception e) {
			}
		}
		// If building throws after inflation, the partly filled view is still returned and added;
		// if inflation itself throws, null is returned.
		try {

			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_item_nearroad, null, false);
			TextView tvShortName = (TextView) view
					.findViewById(R.id.tvShortName);
			TextView tvStartEnd = (TextView) view.findViewById(R.id.tvStartEnd);
			TextView tvEventCount = (TextView) view
					.findViewById(R.id.tvEventCount);
			TextView tvConCount = (TextView) view.findViewById(R.id.tvConCount);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			ImageView imgEvent = (ImageView) view.findViewById(R.id.imgEvent);
			ImageView imgCon = (ImageView) view.findViewById(R.id.imgCon);

			// 设置道路
			String imgIconFlag = road.getIcoFile();
			// The icon name is cut at its first '.', so "G15.png" becomes "g15" after lowercasing.
			// A name without '.' is used as it is.
			if (!imgIconFlag.trim().equals("")) {
				int dot = imgIconFlag.indexOf(".");
				if (dot >= 0) imgIconFlag = imgIconFlag.substring(0, dot);
				Bitmap bitmap = FileHelper.GetBitmapByFileName(getActivity(),
						imgIconFlag.toLowerCase());
				if (bitmap == null)
					imgIcon.setVisibility(View.INVISIBLE);
				else
					imgIcon.setImageBitmap(bitmap);
			} else
				imgIcon.setVisibility(View.INVISIBLE);

			tvShortName.setText(road.getShortName());
			tvStartEnd.setText(road.getStartEnd());
			// A count of 0 hides both icon and number with INVISIBLE, which keeps their space in
			// the row; a count of 3 shows the icon and "3".
			if ((road.getEventCount() + "").equals("0")) {
				imgEvent.setVisibility(View.INVISIBLE);
				tvEventCount.setVisibility(View.INVISIBLE);
			} else {
				imgEvent.setVisibility(View.VISIBLE);
				tvEventCount.setVisibility(View.VISIBLE);
				tvEventCount.setText(road.getEventCount() + "");
			}
			if ((road.getConCount() + "").equals("0")) {
				imgCon.setVisibility(View.INVISIBLE);
				tvConCount.setVisibility(View.INVISIBLE);
			} else {
				imgCon.setVisibility(View.VISIBLE);
				tvConCount.setVisibility(View.VISIBLE);
				tvConCount.setText(road.getConCount() + "");
			}

			// The road is handed over both as the roadoldid string and through
			// GlobalData.Highway_SelectedRaod, with isFav false.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("roadoldid",
							road.getRoadOldId() + "");
					bundle.putBoolean("isFav", false);
					GlobalData.Highway_SelectedRaod = road;
					ActivityUtil.openActivity(getActivity(),
							AllRoadDetailTabActivity.class, bundle);

				}
			});
		} catch (Exception e) {
		}
		return view;
	}

	private View getStationView(final RoadPoiMDL station) {
		View view = null;
		try {

			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_item_stationorservice, null, false);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvMile = (TextView) view.findViewById(R.id.tvMile);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			final Button btnNavi = (Button) view.findViewById(R.id.btnNavi);
			// The shared row layout's navigation button is made visible only for stations; service
			// rows leave it as the layout sets it.
			btnNavi.setVisibility(View.VISIBLE);
			// Distance runs from mPoint to the station, whose coor_y is the latitude and coor_x
			// the longitude; it is shown through ObjectHelper.Convert2MathCount with 2 and the 公里
			// suffix.
			LatLng start = mPoint; // 起点
			double lat = ObjectHelper.Convert2Double(station.getCoor_y());
			double lon = ObjectHelper.Convert2Double(station.getCoor_x());

			LatLng end = new LatLng(lat, lon); // 终点
			final double distance = MapHelper.getDistance(start, end);

			imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_station);
			tvName.setText(station.getName());
			tvMile.setText(ObjectHelper.Convert2MathCount(2, distance) + "公里");

			// Tapping the row opens NaviActivity with the poi id as a string, while the button
			// starts navigation from the current fix.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("poiid", station.getPoiId() + "");
					ActivityUtil.openActivity(getActivity(),
							NaviActivity.class, bundle);
				}
			});
			btnNavi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The fix comes from the application object, which HomeFragment's location
					// callback fills and clears on failure; with no fix a toast is shown instead.
					AMapLocation mLocation = CommonMethod
							.getCurrApplication(getActivity()).getmLocation();
					if (mLocation != null) {
						navi.launchNavigator(true, mLocation, station);
					} else {
						DialogHelper.showTost(getActivity(),"尚未定位成功");
					}

				}
			});
		} catch (Exception e) {
		}
		return view;
	}

	/**
	 * Builds a service-area row the same way as a station row, but without the navigation button
	 * or its handler.
	 */
	private View getServiceView(final RoadPoiMDL service) {
		View view = null;
		try {

			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.view_item_stationorservice, null, false);
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvMile = (TextView) view.findViewById(R.id.tvMile);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
			// Distance is computed as for stations. The icon is then picked by comparing
			// getPointType, ignoring case, with three PoiTypeEnum codes, and falls back to the
			// general service icon when none match.
			LatLng start = mPoint; // 起点
			double lat = ObjectHelper.Convert2Double(service.getCoor_y());
			double lon = ObjectHelper.Convert2Double(service.getCoor_x());

			LatLng end = new LatLng(lat, lon); // 终点
			final double distance = MapHelper.getDistance(start, end);

			// 设置服务区
			if (service.getPointType().equalsIgnoreCase(
					PoiTypeEnum.停车服务区.getCode()))
				imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_park);
			else if (service.getPointType().equalsIgnoreCase(
					PoiTypeEnum.只有加油站服务区.getCode()))
				imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_gas);
			else if (service.getPointType().equalsIgnoreCase(
					PoiTypeEnum.只有吃饭服务区.getCode()))
				imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_eat);
			else
				imgIcon.setBackgroundResource(R.drawable.icon_mappop_type_service);

			tvName.setText(service.getName());
			tvMile.setText(ObjectHelper.Convert2MathCount(2, distance) + "公里");

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("poiid", service.getPoiId() + "");
					ActivityUtil.openActivity(getActivity(),
							NaviActivity.class, bundle);
				}
			});
		} catch (Exception e) {
		}
		return view;
	}
}
