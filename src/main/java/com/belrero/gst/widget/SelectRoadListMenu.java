/*
 * Puts a right-side sliding menu over the activity, listing every old road from the local
 * database. Roads are read once when the menu is built, and the adapter and click handler index
 * that same list. Tapping a road tells the listener, marks it selected and closes the menu;
 * setSelect marks a road by id without telling the listener.
 */
package com.belrero.gst.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.R;
import com.belrero.gst.adapter.SelectRoadListAdapter;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.util.DensityHelper;
import com.belrero.widget.slidingmenu.SlidingMenu;

import java.util.List;

public class SelectRoadListMenu extends SlidingMenu{
	
	private Context mContext;
	View view;
	ListView lvRoad;
	SelectRoadListAdapter adapter;
	List<RoadOldMDL> roads;
	OnSelectRoadListener onSelectRoadListener;
	public SelectRoadListMenu(Context context, ViewGroup viewGroup){
		super(context);
		mContext = context;
		init(viewGroup);
	}
	private void init(ViewGroup viewGroup){
		setMode(RIGHT);
		setTouchModeAbove(1);
		setShadowWidthRes(R.dimen.shadow_width);
		setShadowDrawable(R.drawable.shadowright);
		// The menu stops half a screen from the edge; on a screen 1080 pixels wide the offset is
		// 540.
		setBehindOffset(DensityHelper.getScreenSize(mContext)[0]/2);
		setFadeDegree(0.35f);
		// mContext must be an Activity, since the menu attaches to it.
		attachToActivity((Activity)mContext , viewGroup,SLIDING_CONTENT,false);
		setSecondaryMenu(createView());
		setSecondaryShadowDrawable(R.drawable.shadowright);		
	}
	private View createView(){
		view = LayoutInflater.from(mContext).inflate(R.layout.view_selectroadlist, null,true);
		lvRoad = (ListView)view.findViewById(R.id.lvRoad);
		RoadOldDAL dal = new RoadOldDAL(mContext);
		roads = dal.Select();
		adapter = new SelectRoadListAdapter(mContext, roads);
		lvRoad.setAdapter(adapter);
		lvRoad.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(onSelectRoadListener != null){
					// A plain ListView has no header, so position indexes roads directly.
					onSelectRoadListener.onSelect(roads.get(position));
				}
				adapter.setSelect(position);
				// Toggling after a pick closes the open menu.
				toggle();
			}			
		});	
		return view;
	}
	public void setOnSelectRoadListener(OnSelectRoadListener onSelectRoadListener) {
		this.onSelectRoadListener = onSelectRoadListener;
	}
	public interface OnSelectRoadListener{
		public void onSelect(RoadOldMDL roadold);
	}
	/**
	 * Marks the first road whose id matches; if none match, the selection stays as it was.
	 */
	public void setSelect(int roadoldid){
		
		for(int i=0;i<roads.size();i++){
			if(roadoldid == roads.get(i).getRoadOldId()){
				adapter.setSelect(i);
				break;
			}
		}
	}
}
