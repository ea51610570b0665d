/*
 * Lists the points saved under the Type_Fav record type and lets the user expand a row or pick
 * one. The "type" extra decides what a row tap does. In Type_Fav or Type_Other mode, the tap
 * toggles that row's "isshow" flag so that at most one row is expanded. In any other mode, the
 * tapped point is stored as a record of that type plus a Type_History copy, and the screen closes.
 * Rows are string maps built in loadData and shared by reference with NaviSearchResultAdapter, so
 * every change to mylist is followed by notifyDataSetChanged.
 */
package com.belrero.gst;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.belrero.gst.adapter.NaviSearchResultAdapter;
import com.belrero.gst.common.BaseMapActivity;
import com.belrero.gst.common.Navi;
import com.belrero.gst.model.NaviFavMDL;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.util.MapHelper;
import com.belrero.gst.util.NumberUtil;
import com.belrero.gst.util.ObjectHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NaviSearchFavActivity extends BaseMapActivity {

	Dialog dialog;
	String type="";
	ListView listView;
	List<HashMap<String, String>> mylist;
	NaviSearchResultAdapter adapter;
	AMapLocation mLocation=null;
	Navi navi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_navisearch_fav);
		Bundle bundle = getIntent().getExtras();
		// The caller must pass a "type" extra; with no extras or no "type", the later
		// equalsIgnoreCase calls on type throw NullPointerException.
		type = bundle.getString("type");
		setTitle("收藏");
		init();
	}

	private void init() {
		listView=(ListView)findViewById(R.id.listView);
		mylist=new ArrayList<HashMap<String,String>>();
		adapter=new NaviSearchResultAdapter(NaviSearchFavActivity.this, mylist);
		listView.setAdapter(adapter);
		navi=new Navi(this);
		// Read once, before loadData runs, so distances are measured from the location known when
		// the screen opened.
		mLocation=getCurrApplication().getmLocation();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HashMap<String,String> map=mylist.get(position);
				if(type.equalsIgnoreCase(NaviSearchActivity.Type_Fav)||type.equalsIgnoreCase(NaviSearchActivity.Type_Other)){
					// toggle the expanded item, collapsing all others
					String isshow=map.get("isshow");
					if(TextUtils.isEmpty(isshow)){
						for(int i=0;i<mylist.size();i++)
							mylist.get(i).put("isshow", "");
						map.put("isshow", "1");
						adapter.notifyDataSetChanged();
					}else{
						// Tapping the already expanded row collapses it and leaves no row
						// expanded.
						map.put("isshow", "");
						adapter.notifyDataSetChanged();
					}
				}else{
					savePoi(map);
				}
			}
		});	
		adapter.setOnSelectListener(new NaviSearchResultAdapter.onFavSelectListener() {
			
			@Override
			public void onSelect(int index, boolean isFav) {
				// Only un-favoriting changes the list here; removing the row at index shifts every
				// later index down by one.
				if(!isFav){
					mylist.remove(index);
					adapter.notifyDataSetChanged();
				}
			}
		});
		loadData();
	}
	
	private void savePoi(HashMap<String,String> map){
		NaviFavMDL favMDL=new NaviFavMDL();
		NaviFavDAL favDAL=new NaviFavDAL(this);
		favMDL.setName(map.get("name"));
		favMDL.setCoor_x(map.get("coor_x"));
		favMDL.setCoor_y(map.get("coor_y"));
		favMDL.setType(type);
		// The address is stored in the seq field, and loadData maps seq back to "address".
		favMDL.setSeq(map.get("address"));
		favMDL.setPoiid(map.get("id"));
		// The history copy is written, and the screen closed, only when the first insert succeeds;
		// the same model object is reused with just its type changed.
		if(favDAL.Insert(favMDL)){
			favMDL.setType(NaviSearchActivity.Type_History);
			favDAL.Insert(favMDL);
			finish();
		}
	}
	
	private void loadData(){
		mylist.clear();
		NaviFavDAL favDAL=new NaviFavDAL(this);
		List<NaviFavMDL> list=favDAL.SelectByType(NaviSearchActivity.Type_Fav);
		// A null or empty result returns early, leaving the list cleared without notifying the
		// adapter.
		if(list==null||list.size()<=0){
			return;
		}
		NaviFavMDL mdl;
		for(int i=0;i<list.size();i++){
			mdl=list.get(i);
			HashMap<String,String> map=new HashMap<String,String>();
			map.put("id", mdl.getPoiid());
			map.put("name",mdl.getName());
			map.put("icon", NaviSearchActivity.Type_Fav);
			map.put("isFav", "1");
			map.put("coor_x", mdl.getCoor_x());
			map.put("coor_y", mdl.getCoor_y());
			map.put("type", mdl.getType());
			map.put("address", mdl.getSeq());
			map.put("pointtype", "我的收藏");
			String disStr = "";
			double y = ObjectHelper.Convert2Double(mdl.getCoor_y());
			double x = ObjectHelper.Convert2Double(mdl.getCoor_x());
			LatLng end=new LatLng(y,x);
			// Distance stays blank when there is no location or either coordinate is zero or
			// negative; otherwise the MapHelper distance is passed through NumberUtil.round with 2
			// and shown as text.
			if(mLocation!=null&&end!=null&&y>0&&x>0){
				LatLng start=new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
				double dis=MapHelper.getDistance(end, start);
				disStr = NumberUtil.round(dis, 2)+"";
			}
			map.put("distance", disStr);
			// Only the first row starts expanded, and only in Type_Fav or Type_Other mode.
			if(i==0){
				if(type.equalsIgnoreCase(NaviSearchActivity.Type_Fav)||type.equalsIgnoreCase(NaviSearchActivity.Type_Other))
					map.put("isshow", "1");
				else
					map.put("isshow", "");
			}else{
				map.put("isshow", "");
			}
			mylist.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	
}
