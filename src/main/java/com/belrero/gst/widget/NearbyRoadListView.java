/*
 * Lists nearby old roads with their event counts, pulled from a local database and a web service.
 * loadEventCount starts a task that shows the loading state and fetches per-road counts; on
 * success it keeps them and calls loadData, otherwise it only ends loading. loadData rebuilds the
 * rows for the given ids from the local road tables, adds each road's new-road name, merges the
 * counts, refreshes the adapter and ends loading. Rows follow the order of the ids; ids absent
 * from the local table give no row, and a repeated id gives repeated rows. Pull-to-refresh and
 * onLoad/onReLoad do nothing here.
 */
package com.belrero.gst.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.AllRoadDetailTabActivity;
import com.belrero.gst.R;
import com.belrero.gst.adapter.RoadListAdapter;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.RoadNewMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadNewDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.widget.pulltorefresh.PullToRefreshBase;
import com.belrero.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NearbyRoadListView extends EmptyView implements ViewBase{
	
	private Context mContext;
	private View view;
	/**
	 * The list shows a pull-to-refresh header, which is why click positions are shifted by one.
	 */
	private PullToRefreshListView lvRoad;
	RoadListAdapter adapter;
	/**
	 * The same list object is held by the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<HashMap<String, String>> nearbyroadlist;
	private ArrayList<HashMap<String, String>> roadEventCount;
	private List<RoadOldMDL> roads;
	private boolean isLoad = false;
	/**
	 * Shared across loop passes, so each road resets it before use.
	 */
	String newRoadName = "";
	public NearbyRoadListView(Context context){
		super(context);
		mContext = context;
		init();
	}
	public NearbyRoadListView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		init();
	}
	public NearbyRoadListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	private void init(){
		// Inflated without a parent and then handed to addContentView at the end of init.
		view = LayoutInflater.from(mContext).inflate(R.layout.view_nearbyroadlistview, null,true);	
		nearbyroadlist = new ArrayList<HashMap<String,String>>();
		adapter = new RoadListAdapter(mContext, nearbyroadlist);
		lvRoad = (PullToRefreshListView)view.findViewById(R.id.lvPullList);
		// The footer is hidden since this list has no paging.
		lvRoad.hideFootView();
		lvRoad.setAdapter(adapter);
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are offset by the pull-to-refresh header
				Intent intent = new Intent(mContext, AllRoadDetailTabActivity.class);
				intent.putExtra("roadoldid", nearbyroadlist.get(position-1).get("roadoldid"));
				mContext.startActivity(intent);				
			}
			
		});
		lvRoad.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshBase refreshView) {
				
			}
		});	
		addContentView(view);
	}	
	public void loadEventCount(List<String> ids){
		new loadEventCountTask(ids).execute(new String[]{""});
	}
	private class loadEventCountTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>>{
		List<String> roadids;
		public loadEventCountTask(List<String> ids){
			roadids = ids;
		}
		@Override
		protected void onPreExecute() {
			setLoading();
			super.onPreExecute();
		}
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			JSONObject result = null;
			try {
				EventWS ws = new EventWS();
				result = ws.GetRoadOldEvent();
				if(JsonHelper.GetJsonStatu(result)){
					// Each element maps the server's field names to string values, read later as
					// "roadoldid", "type1" and "type2".
					ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) JsonTransfer.fromJson(result, new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
					return list;
				}
			} catch (Exception e) {
			}			
			return null;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// A failed fetch leaves the list as it was and ends the loading state.
			if(result != null){				
				roadEventCount = result;
				loadData(roadids);
			}else{
				setEndLoad();
				lvRoad.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}	
	private void loadData(List<String> ids){
		nearbyroadlist.clear();
		RoadOldDAL dal = new RoadOldDAL(mContext);
		RoadNewDAL newdal;
		RoadNewMDL newMDL;
		// Reads every old road from the local database, then keeps only those whose id, as text,
		// equals one of the requested ids.
		roads = dal.Select();
		for(String id:ids){
			for(RoadOldMDL mdl:roads){
				if(id.equals(mdl.getRoadOldId()+"")){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("ShortName", mdl.getShortName());
					map.put("StartEnd",mdl.getStartEnd());
					map.put("IcoFile", mdl.getIcoFile()+"");
					map.put("roadoldid",mdl.getRoadOldId()+"");
					newdal = new RoadNewDAL(mContext);
					// The new-road record is looked up by the old road id converted to an int.
					newMDL = newdal.Select(ObjectHelper.Convert2Int(id));
					
					// newRoadName is reset for each road. A road with no new-road record
					// gets an empty name.
					newRoadName = "";
					if(newMDL != null){
						newRoadName = newMDL.getName();
					}					
					map.put("NewRoadName", newRoadName);					
					nearbyroadlist.add(map);
				}
			}
			// Copies counts onto rows by matching roadoldid, taking the first match; for a row "5"
			// and an entry with roadoldid "5", type1 "3" and type2 "1", the row gets EventCount
			// "3" and ConCount "1". Rows with no match get neither key.
			for(HashMap<String, String> road:nearbyroadlist){
				for(HashMap<String, String> recount:roadEventCount){
					if(road.get("roadoldid").equals(recount.get("roadoldid"))){
						road.put("EventCount", recount.get("type1"));
						road.put("ConCount", recount.get("type2"));
						break;
					}
				}
			}
		}
		// Runs after all ids, so the list redraws once per load.
		adapter.notifyDataSetChanged();
		
		setEndLoad();
		lvRoad.onRefreshComplete();	
	}	
	@Override
	public void onLoad() {
			
			
	}
	@Override
	public void onReLoad() {
		
	}
	
}
