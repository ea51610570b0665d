/*
 * Shows the service areas along one road as an expandable list, with the road picked by the
 * "roadtype" and "id" extras of the hosting Activity's intent. Construction inflates the layout,
 * wires a ServiceListAdapter to the shared row list mylist and loads data at once, so the view
 * must be built with an Activity context that carries those extras. Loading fetches the road's
 * POIs, groups them by old road and turns each service-area POI into one row map. A row click
 * flips that row's "isShow" flag and clears the flag on every other row.
 */
package com.belrero.gst.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.R;
import com.belrero.gst.adapter.ServiceListAdapter;
import com.belrero.gst.common.AllEntitiesOperater;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.RoadNewMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.sqlservice.RoadNewDAL;
import com.belrero.gst.sqlservice.RoadNewPoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ServiceAreaListView extends EmptyView implements ViewBase {
    Context mContext;
    View view;
    ListView lvLineStation;

    /**
     * Stays null until a load gets past the id checks; it is rebuilt from scratch on each such
     * load.
     */
    List<RoadOldMDL> roadList;
    /**
     * mylist is the same list object the adapter was built with, so changes to it show after
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> mylist, myChildlist;
    ServiceListAdapter adapter;
    boolean isLoad = false;

    public ServiceAreaListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public ServiceAreaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ServiceAreaListView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        view = LayoutInflater.from(mContext).inflate(
                R.layout.view_chargeorservice, null, true);
        lvLineStation = (ListView) view.findViewById(R.id.lvLineStation);
        mylist = new ArrayList<HashMap<String, String>>();
        myChildlist = new ArrayList<HashMap<String, String>>();
        // The adapter keeps this list, so later code must clear and refill mylist and never
        // replace it.
        adapter = new ServiceListAdapter(mContext, mylist);
        lvLineStation.setAdapter(adapter);
        lvLineStation
                .setOnItemClickListener(mLineClickItemClickListener);
        // Loading runs inside the constructor, so the intent extras must already be present when
        // the view is created.
        loadStationData();
        this.addContentView(view);
    }

    // 加载当前道路的服务区数据
    private void loadStationData() {
        // Casting mContext to Activity fails if the view is built with any other kind of context.
        Bundle bundle =((Activity) mContext).getIntent().getExtras();
        String roadType = bundle.getString("roadtype");
        String id = bundle.getString("id");
        List<RoadPoiMDL> poiMDlList;
        // "RoadNewID" selects the new-road path, which maps the id through the new-road POI links
        // and the POI table; any other value treats id as an old-road id.
        if (roadType.equals("RoadNewID")) {
            // An empty id or the text "null" in any letter case ends the load early, so rows from
            // an earlier load stay on screen.
            if (id == null || id.equals("") || id.toLowerCase().equals("null"))
                return;
            poiMDlList = AllEntitiesOperater.getPoiMDLByRoadNewId(
                    ObjectHelper.Convert2Int(id),
                    new RoadNewPoiDAL(mContext).Select(), new RoadPoiDAL(
                            mContext).Select());
            RoadNewMDL roadNewMDL = new RoadNewDAL(mContext)
                    .Select(ObjectHelper.Convert2Int(id));
            String hint = "";
            if (roadNewMDL != null) {
                hint += roadNewMDL.getCode() + roadNewMDL.getShortName();
            }
        } else {
            if (id == null || id.equals("") || id.toLowerCase().equals("null"))
                return;
            poiMDlList = AllEntitiesOperater.getPoiMDLByRoadOldId(
                    ObjectHelper.Convert2Int(id), new RoadPoiDAL(mContext).Select());
            RoadOldMDL roadOldMDL = new RoadOldDAL(mContext)
                    .Select(ObjectHelper.Convert2Int(id));
            String hint = "";
            if (roadOldMDL != null) {
                hint += roadOldMDL.getShortName();
            }
        }
        // Both paths end here, with poiMDlList assigned in whichever branch ran.
        SetRoadPoisToRoadOldByRoadPois(poiMDlList);
        SetAdapter();
    }

    /**
     * Groups POIs by their old road id and keeps roads in first-seen order. Example: POIs on old
     * roads 5, 7, 5 give [road 5 with two POIs, road 7 with one].
     */
    private void SetRoadPoisToRoadOldByRoadPois(List<RoadPoiMDL> lists) {
        roadList = new LinkedList<RoadOldMDL>();
        List<String> olds = new LinkedList<String>();
        for (RoadPoiMDL rpMDL : lists) {
            RoadOldMDL roadMDL;
            int oldid = rpMDL.getRoadOldId();
            roadMDL = new RoadOldMDL();
            // The ids are kept as strings only for this contains check; a road seen before is
            // found again in roadList, not reloaded.
            if (olds.contains(oldid + "")) {
                roadMDL = AllEntitiesOperater.GetRoadOldByID(oldid, roadList);
            } else {
                roadMDL = AllEntitiesOperater.GetRoadOldByID(oldid,
                        new RoadOldDAL(mContext).Select());
                // The road comes freshly from the full old-road table, and its POI list is cleared
                // so it holds only the POIs passed in.
                roadMDL.clearRoadPois();
                roadList.add(roadMDL);
                olds.add(oldid + "");
            }
            roadMDL.addRoadPoi(rpMDL);
        }
    }

    private void SetAdapter() {
        // Clearing first stops a reload from adding rows twice.
        mylist.clear();
        if (roadList != null) {
            for (RoadOldMDL roadMDL : roadList) {

                for(int i=0;i<roadMDL.getRoadPois().size();i++){

                    // Only these four service-area POI types make rows; other POI types on the
                    // road are skipped.
                    if (roadMDL.getRoadPois().get(i).getPoiType() == PoiTypeEnum.停车服务区
                            || roadMDL.getRoadPois().get(i).getPoiType() == PoiTypeEnum.全部服务区
                            || roadMDL.getRoadPois().get(i).getPoiType() == PoiTypeEnum.只有加油站服务区
                            || roadMDL.getRoadPois().get(i).getPoiType() == PoiTypeEnum.只有吃饭服务区
                            ) {
                        HashMap<String, String> map2 = new HashMap<String, String>();
                        map2.put("ServiceAreaName", roadMDL.getRoadPois().get(i).getName());
                        map2.put("PointType", roadMDL.getRoadPois().get(i).getPointType());
                        map2.put("PoiId", roadMDL.getRoadPois().get(i).getPoiId() + "");
                        // Miles is shown with a "K" prefix on the value from Convert2Miles.
                        map2.put("Miles", "K" + CommonMethod.Convert2Miles(roadMDL.getRoadPois().get(i).getMiles()));
                        // An empty "isShow" marks a collapsed row; the click listener sets "1" to
                        // expand it.
                        map2.put("isShow", "");
                        map2.put("roadname", roadMDL.getShortName());
                        // The POI is read again by id to get its remark, which holds the detail
                        // fields as JSON.
                        RoadPoiMDL poimdl = new RoadPoiDAL(mContext).Select(roadMDL.getRoadPois().get(i).getPoiId());
                        try {
                            // With no remark the row keeps only the basic keys, and the detail
                            // keys stay absent.
                            if(poimdl.getRemark()!=null) {
                                JSONObject json = new JSONObject(poimdl.getRemark());
                                map2.put("address", JsonHelper.GetString(json, "address"));
                                map2.put("phone", JsonHelper.GetString(json, "phone"));
                                map2.put("parknum", JsonHelper.GetString(json, "parknum"));
                                map2.put("services1", JsonHelper.GetString(json, "services1"));
                                map2.put("services2", JsonHelper.GetString(json, "services2"));
                                map2.put("services3", JsonHelper.GetString(json, "services3"));
                                map2.put("services4", JsonHelper.GetString(json, "services4"));
                            }
                        }catch (Exception e){
                            // 备注缺失或不是合法 JSON 时不填充详情
                        }
                        mylist.add(map2);

                    }
                }
            }
            // The adapter is told to refresh only when roadList exists; an empty road still
            // refreshes and so shows no rows.
            adapter.notifyDataSetChanged();


        }
    }

    /**
     * Works as an accordion, with at most one row expanded at a time. Example: row 2 is open and
     * row 4 is tapped, so row 4 gets "1" and row 2 gets ""; tapping row 4 again closes it.
     */
    private AdapterView.OnItemClickListener mLineClickItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.e("index", position + "");
            HashMap<String, String> map = mylist.get(position);
            String ishow = map.get("isShow");
            map.remove("isShow");
            if (ishow.equals("")) {
                map.put("isShow", "1");
            } else {
                map.put("isShow", "");
            }
            // The loop runs to the adapter's count and reads mylist by the same index, so every
            // row except the tapped one is reset.
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                if (i == position) continue;
                HashMap<String, String> map2 = mylist.get(i);
                map2.remove("isShow");
                map2.put("isShow", "");
            }
            adapter.notifyDataSetChanged();
        }
    };


    @Override
    public void onLoad() {

    }

    @Override
    public void onReLoad() {
        // A reload queries the tables again and rebuilds roadList and every row from the current
        // intent extras.
        loadStationData();
    }
}
