/*
 * Shows broadcast records built from a JSON array in a list, with a footer row that asks for the
 * next page. loadData turns each JSON object into a map of nine string fields and keeps the array,
 * so onStart can rebuild the rows when the fragment starts again. Tapping a row opens
 * ReportMapActivity with that row's map and the whole list. Tapping the footer raises pageindex
 * and passes it to refreshInterface.load, and the caller can show or hide the footer and its
 * spinner around each load.
 */
package com.belrero.gst.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.R;
import com.belrero.gst.ReportMapActivity;
import com.belrero.gst.adapter.BroadcastAdapter;
import com.belrero.util.ActivityUtil;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广播
 */
public class BroadcastFragment extends BaseFragment{
	
	ListView lvBroadcast;
	BroadcastAdapter adapter;
	TextView tvMore;
	ProgressBar pbMoreLoading;
	RelativeLayout rlBottom;
	
	ArrayList<HashMap<String, String>>  mylist;
	
	/**
	 * Holds the last array given to loadData. While it is null, onStart shows nothing.
	 */
	JSONArray myJson=null;
	
	/**
	 * Starts at 1 and only grows. Each footer tap adds one before the request, so the first tap
	 * asks for page 2.
	 */
	int pageindex=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view=setBaseContentLayout(R.layout.view_listview);
		view.setTag("BroadcastFragment");
		
		lvBroadcast=(ListView)view.findViewById(R.id.listView);
		View footView=LayoutInflater.from(getActivity()).inflate(R.layout.view_listview_footview, null, false);
		tvMore=(TextView)footView.findViewById(R.id.tvMore);
		pbMoreLoading=(ProgressBar)footView.findViewById(R.id.pbMoreLoading);
		rlBottom=(RelativeLayout)footView.findViewById(R.id.rlBottom);
		// The footer is attached before setAdapter. Its rlBottom area receives the page click
		// listener further down.
		lvBroadcast.addFooterView(footView);
		lvBroadcast.setFooterDividersEnabled(false);
		
		mylist=new ArrayList<HashMap<String,String>>();
		adapter=new BroadcastAdapter(getActivity(), mylist);
		lvBroadcast.setAdapter(adapter);
		lvBroadcast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> data=mylist.get(position);
				Bundle bundle=new Bundle();
				// The bundle carries both the tapped row and the full list. HashMap and ArrayList
				// are both Serializable.
				bundle.putSerializable("map", data);
				bundle.putSerializable("object", mylist);
				ActivityUtil.openActivity(getActivity(), ReportMapActivity.class, bundle);
			}
		});
		rlBottom.setOnClickListener(clickListener);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		if(myJson!=null)
			loadData(myJson);
	}
	
    public void loadData(JSONArray objects){
    	myJson=objects;
    	// Rows are replaced, not appended. Every call clears mylist first, so the array passed in
    	// must hold every row that should be shown.
    	mylist.clear();
    	for(int i=0;i<objects.length();i++){
    		// opt returns null when the index is past the end. An element that is not a JSONObject
    		// makes the cast throw ClassCastException.
    		JSONObject data=(JSONObject)objects.opt(i); 	
    		HashMap<String, String> map=new HashMap<String, String>();
    		// Every row gets the same nine keys, whatever keys the JSON object actually has.
    		map.put("occtime", JsonUtil.GetString(data, "occtime"));
    		map.put("username", JsonUtil.GetString(data, "username"));
    		map.put("directionname", JsonUtil.GetString(data, "directionname"));
    		map.put("eventtype", JsonUtil.GetString(data, "eventtype"));
    		map.put("coor_y", JsonUtil.GetString(data, "coor_y"));
    		map.put("coor_x", JsonUtil.GetString(data, "coor_x"));
    		map.put("roadoldid", JsonUtil.GetString(data, "roadoldid"));
    		map.put("startstationno", JsonUtil.GetString(data, "startstationno"));
    		map.put("endstationno", JsonUtil.GetString(data, "endstationno"));
    		mylist.add(map);
    	}
    	try{
    		adapter.notifyDataSetChanged();
    	}catch(StackOverflowError e){}
    }
    
    /**
     * GONE removes the footer from layout entirely, so no empty space is left under the last row.
     */
    public void setHideListFoot(boolean isHide){
		if(isHide)
			rlBottom.setVisibility(View.GONE);
		else
			rlBottom.setVisibility(View.VISIBLE);
	}
	
	public void setListFootLoading(){
		// The spinner is switched only when its state differs, so repeated calls change nothing.
		if(pbMoreLoading.getVisibility()==View.GONE)
			pbMoreLoading.setVisibility(View.VISIBLE);
	}
	
	public void setListFootEndLoad(){
		if(pbMoreLoading.getVisibility()==View.VISIBLE)
			pbMoreLoading.setVisibility(View.GONE);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlBottom:
				pageindex++;
				refreshInterface.load(pageindex);
				break;
			}
		}
	};
}
