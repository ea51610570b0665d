/*
 * Shows a station's service areas as swipeable pages in a dialog, with a "current/total" counter.
 * loadData takes the station's service POI ids and starts GetRoadPoiTask. The task reads each
 * point from the local RoadPoiDAL in id order, then adds one page per point. Each page shows name,
 * road, stake, a type icon and whichever optional detail fields are non-empty. Tapping a page
 * without dragging dismisses the dialog.
 */
package com.belrero.gst.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gst.R;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.PoiTypeEnum;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.model.RoadStationSiteMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.util.DensityHelper;

import java.util.ArrayList;
import java.util.List;

public class ShowServiceDetailDialog extends DialogFragment {
	
	/**
	 * Overwritten by every newInstance call.
	 */
	static ShowServiceDetailDialog instance;

	public static ShowServiceDetailDialog newInstance() {
		instance = new ShowServiceDetailDialog();
		instance.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialog);
		return instance;
	}
	
	ViewPager pager;
	TextView pageNo;
	LinearLayout llSplots;
	List<View> views;
	BasePageAdapter adapter;
	List<ImageView> splots;
	List<String> servicePois;
	List<RoadPoiMDL> services;
	int curpoiid,index;
	
	/**
	 * Touch state shared by all page listeners, so only one gesture is tracked at a time.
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
		// The dot indicator is hidden; only the page counter is shown.
		llSplots.setVisibility(View.GONE);
		llSplots.setVisibility(View.GONE);
		views = new ArrayList<View>();
		splots = new ArrayList<ImageView>();
		adapter = new BasePageAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		
		return view;
	}
	
	private void setSelectSplot(int position) {
		// One-based counter: position 1 of 4 pages shows "2/4".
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
	 * Starts loading immediately, unlike the event dialog which waits for onStart. The caller
	 * shows the dialog and runs its transaction first, because the task reads getActivity() and
	 * adds its results to views and adapter. An empty or null id list loads nothing.
	 */
	public void loadData(RoadStationSiteMDL stationMDL) {
		servicePois = stationMDL.getServicePoiIds();
		if(servicePois!=null && servicePois.size()>0)
			new GetRoadPoiTask().execute("");
		
	}
	private class GetRoadPoiTask extends AsyncTask<String, Integer, List<RoadPoiMDL>> {

		@Override
		protected void onPostExecute(List<RoadPoiMDL> result) {
			super.onPostExecute(result);
			// Pages are appended without clearing views, so a second loadData adds another set
			// after the first.
			if(result!=null && result.size()>0){
				services = result;
				for (RoadPoiMDL service : services) {
					views.add(GetServiceView(getActivity(),service));
				}
				adapter.notifyDataSetChanged();
				pager.setCurrentItem(index);
				setSelectSplot(index);
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<RoadPoiMDL> doInBackground(String... params) {
			List<RoadPoiMDL> services = new ArrayList<RoadPoiMDL>();
			// One local lookup per id, in the order the station lists them, with each id turned
			// into an int by ObjectHelper.Convert2Int.
			for (String poi : servicePois) {
				RoadPoiMDL service = new RoadPoiDAL(getActivity()).Select(ObjectHelper.Convert2Int(poi));
				services.add(service);
			}			
			return services;
		}
		
	}
	
	private View GetServiceView(Context mContext,RoadPoiMDL service){				
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_tolldetail, null);
		final ScrollView svContent = (ScrollView)detail.findViewById(R.id.svContent);
		LinearLayout.LayoutParams lpLayoutParams = (LinearLayout.LayoutParams)svContent.getLayoutParams();
		svContent.setBackgroundResource(0);
		// Both size values are derived from the screen width: on a 1080-wide screen the content
		// area is 1000 wide and 960 high.
		lpLayoutParams.width = DensityHelper.getScreenWidth(mContext)-80;
		lpLayoutParams.height = DensityHelper.getScreenWidth(mContext)-120;
		RoadOldDAL roadOldDal = new RoadOldDAL(mContext);
		RoadOldMDL road = roadOldDal.Select(service.getRoadOldId());
		((TextView)detail.findViewById(R.id.tvName)).setText(service.getName());
		if(road!=null)
			((TextView)detail.findViewById(R.id.tvRoadName)).setText(road.getShortName());
		((TextView)detail.findViewById(R.id.tvStakes)).setText("K"+CommonMethod.Convert2Miles(Double.valueOf(service.getMiles())));
		ImageView icon = (ImageView) detail.findViewById(R.id.icon);
		// Type codes are compared ignoring case against three PoiTypeEnum codes; any other type
		// gets the general service icon.
		if(service.getPointType().equalsIgnoreCase(PoiTypeEnum.停车服务区.getCode())){
			icon.setBackgroundResource(R.drawable.icon_mappop_type_park);
		}else if(service.getPointType().equalsIgnoreCase(PoiTypeEnum.只有加油站服务区.getCode())){
			icon.setBackgroundResource(R.drawable.icon_mappop_type_gas);
		}else if(service.getPointType().equalsIgnoreCase(PoiTypeEnum.只有吃饭服务区.getCode())){
			icon.setBackgroundResource(R.drawable.icon_mappop_type_eat);
		}else{
			icon.setBackgroundResource(R.drawable.icon_mappop_type_service);
		}
		// If filling the optional fields throws, the error is printed and the remaining fields
		// keep their layout defaults. The page is still returned, with its touch listener
		// attached.
		try {
			if (!TextUtils.isEmpty(service.getAddress()))
				((TextView) detail.findViewById(R.id.tvAddress)).setText(service
						.getAddress());
			if (!TextUtils.isEmpty(service.getEntralanes()+""))
				((TextView) detail.findViewById(R.id.tvPark)).setText(service.getEntralanes()+"");
			if (!TextUtils.isEmpty(service.getServices1()))
				((TextView) detail.findViewById(R.id.tvService1)).setText(service.getServices1());
			if (!TextUtils.isEmpty(service.getServices2()))
				((TextView) detail.findViewById(R.id.tvService2)).setText(service.getServices2());
			if (!TextUtils.isEmpty(service.getServices3()))
				((TextView) detail.findViewById(R.id.tvService3)).setText(service.getServices3());
			if (!TextUtils.isEmpty(service.getServices4()))
				((TextView) detail.findViewById(R.id.tvService4)).setText(service.getServices4());
			if (!TextUtils.isEmpty(service.getRemark()))
				((TextView) detail.findViewById(R.id.tvRemark)).setText(service.getRemark());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A tap without movement dismisses the dialog
		svContent.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN starts a tap, a MOVE of more than 10 in either axis cancels it, and UP
				// dismisses only an uncancelled tap. Returning false keeps scrolling working.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
    				isClick = true;
    				lastx = event.getX();
    				lasty = event.getY();
    			}else if(event.getAction()==MotionEvent.ACTION_UP){
    				if(isClick){
    					ShowServiceDetailDialog.this.dismiss();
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
