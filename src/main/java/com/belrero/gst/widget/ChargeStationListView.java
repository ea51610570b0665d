/*
 * Lists the toll stations of one road. It reads the road id and road type from the hosting
 * Activity's intent extras and builds one string map per station for ChargeStationListAdapter.
 * Data comes from the local DAL tables on the first onLoad and again on every onReLoad. Each map
 * carries an isShow flag, which the click listener sets to "1" for the expanded row and "" for all
 * others.
 */
package com.belrero.gst.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.R;
import com.belrero.gst.adapter.ChargeStationListAdapter;
import com.belrero.gst.common.AllEntitiesOperater;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadNewPoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 当前道路（宿主 intent 的 roadtype/id）的收费站列表，点击展开/收起详情
 */
public class ChargeStationListView extends EmptyView implements ViewBase {
	Context mContext;
	ListView lvLineStation;
	ArrayList<HashMap<String, String>> mylist;
	ChargeStationListAdapter adapter;
	/**
	 * Makes onLoad read the database only once; onReLoad skips this check.
	 */
	boolean isLoad = false;

	public ChargeStationListView(Context context) {
		super(context);
		mContext = context;
		// With a null root, the attach flag is ignored; the view is attached by addContentView at
		// the end of the constructor.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_chargeorservice, null, true);
		lvLineStation = (ListView) view.findViewById(R.id.lvLineStation);
		mylist = new ArrayList<HashMap<String, String>>();
		// loadStationData refills this same list instance and then calls notifyDataSetChanged.
		adapter = new ChargeStationListAdapter(mContext, mylist, false);
		lvLineStation.setAdapter(adapter);
		lvLineStation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 同一时间只展开一行
				String isShow = mylist.get(position).get("isShow");
				for (HashMap<String, String> map : mylist)
					map.put("isShow", "");
				// Tapping an expanded row (isShow "1") clears every flag and leaves that row at
				// "", so it collapses. Tapping a collapsed row clears the others and sets it to
				// "1".
				mylist.get(position).put("isShow", isShow.equals("") ? "1" : "");
				adapter.notifyDataSetChanged();
			}
		});
		addContentView(view);
	}

	@Override
	public void onLoad() {
		if (!isLoad) {
			loadStationData();
			isLoad = true;
		}
	}

	@Override
	public void onReLoad() {
		loadStationData();
	}

	private void loadStationData() {
		// mContext must be an Activity whose extras hold "id" as a string and "roadtype". Without
		// extras, bundle is null and the next line throws.
		Bundle bundle = ((Activity) mContext).getIntent().getExtras();
		// A non-numeric id becomes 0 through Convert2Int's fallback.
		int id = ObjectHelper.Convert2Int(bundle.getString("id"));
		List<RoadPoiMDL> pois;
		// roadtype "RoadNewID" finds the POIs through the new-road POI table together with all
		// POIs. Any other value treats id as an old road id.
		if ("RoadNewID".equals(bundle.getString("roadtype")))
			pois = AllEntitiesOperater.getPoiMDLByRoadNewId(id,
					new RoadNewPoiDAL(mContext).Select(), new RoadPoiDAL(mContext).Select());
		else
			pois = AllEntitiesOperater.getPoiMDLByRoadOldId(id, new RoadPoiDAL(mContext).Select());
		// Rows are cleared only after the lookup, so the old rows stay in place if the lookup
		// throws.
		mylist.clear();
		RoadPoiDAL poiDal = new RoadPoiDAL(mContext);
		RoadOldDAL roadDal = new RoadOldDAL(mContext);
		for (RoadPoiMDL row : pois) {
			// Only POIs whose type equals the 收费站 code are listed.
			if (!PoiTypeEnum.收费站.getCode().equals(row.getPointType()))
				continue;
			// Select() 只读前 15 列，详情按 poiid 整行再取
			RoadPoiMDL poi = poiDal.Select(row.getPoiId());
			// If the full-row lookup finds nothing, the partial row from the list is used instead.
			if (poi == null)
				poi = row;
			// road can be null, in which case roadname is empty.
			RoadOldMDL road = roadDal.Select(poi.getRoadOldId());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ServiceAreaName", poi.getName());
			map.put("PointType", poi.getPointType());
			map.put("PoiId", poi.getPoiId() + "");
			// Mileage gets a "K" prefix in front of Convert2Miles' text.
			map.put("Miles", "K" + CommonMethod.Convert2Miles(poi.getMiles()));
			map.put("isShow", "");
			map.put("roadname", road != null ? road.getShortName() : "");
			map.put("address", poi.getAddress());
			map.put("phone", poi.getPhone());
			map.put("exportlanes", poi.getExportlanes());
			map.put("entralanes", poi.getEntralanes());
			map.put("exportetclanes", poi.getExportetclanes());
			map.put("entraetclanes", poi.getEntraetclanes());
			map.put("exportnames", poi.getExportnames());
			map.put("entranames", poi.getEntranames());
			map.put("externalroad", poi.getExternalroad());
			mylist.add(map);
		}
		// Notifies even when no station matches and the list is left empty.
		adapter.notifyDataSetChanged();
	}
}
