/*
 * Lists card shops in a pull-to-refresh list, taken from GlobalData.YTCard_network, which has to
 * be filled before this screen opens. An empty-data page is shown when there is nothing to list.
 * The lat and lon extras are converted into a GeoPoint kept in point.
 */
package com.belrero.gst;

import android.os.Bundle;

import com.amap.api.location.core.GeoPoint;
import com.belrero.gst.adapter.YTCardShopAdapter;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.YTCardShopMDL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewYTCardNetworkResultActivity extends BaseMapActivity {
    GeoPoint point;
    List<YTCardShopMDL> list;
    PullToRefreshListView lvPullList;
    YTCardShopAdapter adpter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentLayout(R.layout.view_pulltorefresh_listview);
        init();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        point = ObjectHelper.Convert2GeoPoint(ObjectHelper.Convert2Double(bundle.get("lat")),
                ObjectHelper.Convert2Double(bundle.get("lon")));
        setTitle("网点查询");
        lvPullList = (PullToRefreshListView) findViewById(R.id.lvPullList);

        // The adapter gets the global list itself, not a copy. A null global falls back to a new
        // empty list, and that empty list then triggers the no-data page below.
        if (GlobalData.YTCard_network != null){
            list = GlobalData.YTCard_network;
        }
        else {
            list= new ArrayList<YTCardShopMDL>();
        }
        adpter = new YTCardShopAdapter(this, list);
        lvPullList.setAdapter(adpter);
        if(list.size() == 0){
            this.setPageLoadingNOdata( R.drawable.icon_highway_nodata,"暂无数据",null,"");
        }

    }
}
