/*
 * Shows traffic events as swipeable pages in a dialog, with a "current/total" counter. A caller
 * first picks event ids with a loadData variant, either from a station's "id/type" entries or from
 * a single id. onStart then runs GetRoadPoiTask, which fetches all events of the chosen type from
 * EventWS, keeps those whose ids are in the list, and builds one page per event. The variant that
 * takes ready EventMDL objects skips the fetch and adds pages directly, using the page builder
 * that also loads the road icon. Tapping a page without dragging dismisses the dialog.
 */
package com.belrero.gst.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.adapter.BasePageAdapter;
import com.belrero.gst.R;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadStationSiteMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.FileHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.util.JsonTransfer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShowEventDetailDialog extends DialogFragment {
	
	static ShowEventDetailDialog instance;

	/**
	 * Each call replaces the static instance.
	 */
	public static ShowEventDetailDialog newInstance() {
		instance = new ShowEventDetailDialog();
		instance.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialog);
		return instance;
	}
	
	ViewPager pager;
	TextView pageNo;
	LinearLayout llSplots;
	ProgressBar pbLoading;
	List<View> views;
	BasePageAdapter adapter;
	List<ImageView> splots;
	List<String> eventPois;
	List<EventMDL> events;
	int curpoiid,index;
	String eventtype;
	
	/**
	 * Touch state shared by the touch listeners of every page in this dialog; only one gesture is
	 * tracked at a time.
	 */
	boolean isClick = false;
	float lastx = 0,lasty = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialogfragment_highroad_detail_viewpager, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pageNo = (TextView) view.findViewById(R.id.pageNo);
		llSplots = (LinearLayout) view.findViewById(R.id.llSplots);
		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		views = new ArrayList<View>();
		splots = new ArrayList<ImageView>();
		// The adapter is given the views list, and pages are added to that same list before
		// notifyDataSetChanged is called.
		adapter = new BasePageAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		
		return view;
	}
	
	public void loadData(RoadStationSiteMDL stationMDL,String eventtype) {
		// Must be set before GetEventIds runs, because it filters the station's entries against
		// this.eventtype.
		this.eventtype = eventtype;
		eventPois = GetEventIds(stationMDL.getEventIds());
	}
	
	/**
	 * Only one id is kept, but the type is still needed because the task queries the web service
	 * by type.
	 */
	public void loadData(String eventid,String eventtype) {
		this.eventtype = eventtype;
		eventPois = new ArrayList<String>();
		eventPois.add(eventid);
	}
	@Override
	public void onStart() {
		super.onStart();
		// onStart also runs again when the dialog comes back into view, so the task can run more
		// than once; with an empty id list nothing is fetched.
		if(eventPois!=null && eventPois.size()>0)
			new GetRoadPoiTask().execute(eventtype);
	}
	private class GetRoadPoiTask extends AsyncTask<String, Integer, List<EventMDL>> {

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			pbLoading.setVisibility(View.GONE);
			// Null or empty results, or a fragment already detached from its activity, leave the
			// dialog with no pages and the spinner hidden.
			if(result!=null && result.size()>0 && getActivity()!=null){
				events = result;
				// Clearing first means a repeated onStart load replaces the pages instead of
				// appending a second copy.
				views.clear();
				for (EventMDL event : events) {
						views.add(GetEventView(getActivity(),event));
				}
				adapter.notifyDataSetChanged();
				pager.setCurrentItem(index);
				setSelectSplot(index);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			JSONObject result = new EventWS().GetTrafficEventsByByLines(0,params[0], 0);
			List<EventMDL> events = new ArrayList<EventMDL>();
			// A failed status yields null; a successful one yields a list that may be empty if no
			// fetched event matches.
			if(JsonHelper.GetJsonStatu(result)){
				List<EventMDL> list = (List<EventMDL>) JsonTransfer.fromJson(result, new TypeToken<List<EventMDL>>(){}.getType());
				// The outer loop runs over the requested ids, so pages follow eventPois order: ids
				// ["7","3"] against fetched events [3,7] give pages 7 then 3. A repeated id adds
				// its event twice.
				for (String poi : eventPois) {
					for (EventMDL event : list) {
						if(poi.equals(event.getEventId()))
							events.add(event);
					}					
				}			
				return events;
			}else
				return null;
		}
		
	}
	
	// Entries are "id/type"; keep the ids of the current event type
	private List<String> GetEventIds(List<String> eventids){
		List<String> list = new ArrayList<String>();
		for (String id : eventids) {
			// Each entry must contain a "/", or ids[1] throws. For example, "12/3" with eventtype
			// "3" keeps "12", and "12/5" is dropped.
			String[] ids = id.split("\\/");
			if(this.eventtype.equals(ids[1]))
				list.add(ids[0]);
		}
		return list;
	}
	
	/**
	 * Road name comes from the local RoadOldDAL lookup and stays at the layout default when no
	 * road is found.
	 */
	private View GetEventView(Context mContext,EventMDL eventMDL){				
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_eventdetail, null);
		final ScrollView svContent = (ScrollView)detail.findViewById(R.id.svContent);
		detail.setBackgroundResource(0);
		RoadOldDAL roadOldDal = new RoadOldDAL(mContext);
		RoadOldMDL road = roadOldDal.Select(eventMDL.getRoadOldId());
		if(road!=null)
			((TextView)detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
		((TextView)detail.findViewById(R.id.tvContent)).setText(eventMDL.getRemark());
		((TextView)detail.findViewById(R.id.tvStation)).setText(eventMDL.getStartNodeName()+"~"+eventMDL.getEndNodeName());
		((TextView)detail.findViewById(R.id.tvStocks)).setText(eventMDL.getStartStake()+"~"+eventMDL.getEndStake());
		((TextView)detail.findViewById(R.id.tvDate)).setText(ObjectHelper.Convert2String(eventMDL.getOccTime(),"yyyy-MM-dd HH:mm:ss"));
		ImageView imgType = ((ImageView)detail.findViewById(R.id.imgType));
		ImageView imgIcon = ((ImageView)detail.findViewById(R.id.imgIcon));
		TextView tvEventType = ((TextView)detail.findViewById(R.id.tvType));
		TextView tvDirection = ((TextView)detail.findViewById(R.id.tvDirection));
		// Only the two EventTypeEnum codes set a type icon and cause text; any other type leaves
		// those views as the layout defines them. getEventtype() must not be null.
		if(eventMDL.getEventtype().equals(EventTypeEnum.重大事件.getCode())){
			imgType.setBackgroundResource(R.drawable.icon_mappop_type_event);
			tvEventType.setText(eventMDL.getEventCauseName());
		}else if(eventMDL.getEventtype().equals(EventTypeEnum.计划施工.getCode())){
			imgType.setBackgroundResource(R.drawable.icon_mappop_type_construct);
			tvEventType.setText(eventMDL.getEventCauseName());
		}
		tvDirection.setText(eventMDL.getOccPlace());
		// A tap without movement dismisses the dialog
		svContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN records the start point, a MOVE of more than 10 in either axis cancels the
				// tap, and UP dismisses only if the tap was not cancelled. For example, down at
				// (100,200) and move to (105,215) gives dy 15, so no dismiss.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
    				isClick = true;
    				lastx = event.getX();
    				lasty = event.getY();
    			}else if(event.getAction()==MotionEvent.ACTION_UP){
    				if(isClick){
    					ShowEventDetailDialog.this.dismiss();
    					isClick = false;
    					lastx = 0;
    					lasty = 0;
    				}
    			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
    				if(Math.abs(event.getX()-lastx)>10 || Math.abs(event.getY()-lasty)>10)
    					isClick=false;
    			}
				// Returning false lets the ScrollView still handle the events, so scrolling works
				// while a tap is being tracked.
				return false;
			}
		});
		return detail;
	}
	
	private View GetFinishTips(Context mContext,String content){				
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_event_finish, null);
		((TextView)detail.findViewById(R.id.tvTips)).setText(content);
		return detail;
	}
	
	private void setSelectSplot(int position) {
		// Counter is one-based: position 0 of 3 pages shows "1/3".
		pageNo.setText((position+1)+"/"+views.size());
	}
	
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			setSelectSplot(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Needs onCreateView to have run, since it uses views and adapter. It appends without clearing
	 * and does not update the counter.
	 */
	public void loadData(Context mContext,List<EventMDL> result) {
		events = result;
		for (EventMDL event : events) {
			views.add(GetEventViewWithRoad(mContext,event));
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * Same as GetEventView, plus a road icon and different type drawables; the type text goes to
	 * tvEventType here.
	 */
	private View GetEventViewWithRoad(Context mContext,EventMDL eventMDL){				
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_eventdetail, null);
		RoadOldDAL roadOldDal = new RoadOldDAL(mContext);
		RoadOldMDL road = roadOldDal.Select(eventMDL.getRoadOldId());
		final ScrollView svContent = (ScrollView)detail.findViewById(R.id.svContent);
		if(road!=null)
			((TextView)detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
		((TextView)detail.findViewById(R.id.tvContent)).setText(eventMDL.getRemark());
		((TextView)detail.findViewById(R.id.tvStation)).setText(eventMDL.getStartNodeName()+"~"+eventMDL.getEndNodeName());
		((TextView)detail.findViewById(R.id.tvStocks)).setText(eventMDL.getStartStake()+"~"+eventMDL.getEndStake());
		((TextView)detail.findViewById(R.id.tvDate)).setText(ObjectHelper.Convert2String(eventMDL.getOccTime(),"yyyy-MM-dd HH:mm:ss"));
		ImageView imgType = ((ImageView)detail.findViewById(R.id.imgType));
		ImageView imgIcon = ((ImageView)detail.findViewById(R.id.imgIcon));
		TextView tvEventType = ((TextView)detail.findViewById(R.id.tvEventType));
		TextView tvDirection = ((TextView)detail.findViewById(R.id.tvDirection));
		if(eventMDL.getEventtype().equals(EventTypeEnum.重大事件.getCode())){
			imgType.setBackgroundResource(R.drawable.btn_mapmenu_event_f1);
			tvEventType.setText(eventMDL.getEventCauseName());
		}else if(eventMDL.getEventtype().equals(EventTypeEnum.计划施工.getCode())){
			imgType.setBackgroundResource(R.drawable.btn_mapmenu_construction_f1);
			tvEventType.setText(eventMDL.getEventCauseName());
		}
		tvDirection.setText(eventMDL.getOccPlace());
		String imgIconFile = road == null ? null : road.getIcoFile();
		if (imgIconFile != null) {
			imgIconFile = imgIconFile.toLowerCase();
			// Keeps the name before the first dot, lowercased: "Road.PNG" becomes "road". A name
			// with no dot is used as it is.
			int dot = imgIconFile.indexOf(".");
			if (dot >= 0) imgIconFile = imgIconFile.substring(0, dot);
			Bitmap bitmap = FileHelper.GetBitmapByFileName(getActivity(), imgIconFile);
			if (bitmap != null) {
				imgIcon.setImageBitmap(bitmap);
			}
		}
		// A tap without movement dismisses the dialog
		svContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					isClick = true;
					lastx = event.getX();
					lasty = event.getY();
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					if(isClick){
						ShowEventDetailDialog.this.dismiss();
						isClick = false;
						lastx = 0;
						lasty = 0;
					}
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					if(Math.abs(event.getX()-lastx)>10 || Math.abs(event.getY()-lasty)>10)
						isClick=false;
				}
				return false;
			}
		});
		return detail;
	}
}
