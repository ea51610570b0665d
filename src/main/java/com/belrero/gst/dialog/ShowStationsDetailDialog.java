/*
 * Shows a paged dialog of station details for a list of station sites. loadData keeps the sites
 * and a POI id, then a background task looks up each site's POI record and keeps only those whose
 * point type matches PoiTypeEnum.收费站 or PoiTypeEnum.虚拟站. Back on the UI thread, one page view is
 * built for each kept station, the page for the given POI id is selected and the "n/total" label
 * is set. onCreateView must run before that task finishes, since it creates the pager, the adapter
 * and the page list that the task fills. On every page, a tap that does not move more than 10
 * pixels closes the dialog.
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
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.List;

public class ShowStationsDetailDialog extends DialogFragment
{
	ViewPager pager;
	TextView pageNo;
	BasePageAdapter adapter;
	List<View> views;
	/**
	 * Sites passed to loadData; the background task reads them one by one.
	 */
	List<RoadStationSiteMDL> stationsites;
	
	/**
	 * Filtered stations shown as pages; stays null until a task returns a non-empty list, and its
	 * size is the total in the page label.
	 */
	List<RoadPoiMDL> stations;

	/**
	 * Holds the dialog most recently created by newInstance.
	 */
	static ShowStationsDetailDialog instance;
	/**
	 * POI id whose page is opened first; index holds that page's position and stays 0 when no
	 * station matches.
	 */
	int curpoiid;
	int index;
	
	/**
	 * Tap tracking shared by the touch listeners of all pages: whether the gesture still counts as
	 * a tap, and where it was pressed.
	 */
	boolean isClick = false;
	float lastx = 0;
	float lasty = 0;

	/**
	 * Creates the dialog with the custom dialog style and records it in the static instance field.
	 */
	public static ShowStationsDetailDialog newInstance()
	{
		instance = new ShowStationsDetailDialog();
		instance.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialog);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialogfragment_highroad_detail_viewpager, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pageNo = (TextView) view.findViewById(R.id.pageNo);
		views = new ArrayList<View>();
		adapter = new BasePageAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		return view;
	}

	/**
	 * A null or empty list loads nothing, so the pager stays empty and the label keeps its layout
	 * text.
	 */
	public void loadData(List<RoadStationSiteMDL> stationMDL, int poiid)
	{
		this.stationsites = stationMDL;
		this.curpoiid=poiid;
		if (stationsites != null && stationsites.size() > 0)
			new GetRoadPoiTask().execute("");
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener()
	{

		@Override
		public void onPageScrollStateChanged(int index)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int index)
		{
			// The label is one-based: selecting position 2 of 5 stations shows "3/5".
			pageNo.setText((index + 1) + "/" + stations.size());
		}
	};

	private class GetRoadPoiTask extends AsyncTask<String, Integer, List<RoadPoiMDL>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected List<RoadPoiMDL> doInBackground(String... params)
		{
			// Local list that shadows the field; the field is assigned only in onPostExecute on
			// the UI thread.
			List<RoadPoiMDL> stations=new ArrayList<RoadPoiMDL>() ;
			for(int i=0;i<stationsites.size();i++){
				// One POI lookup per site, in site order, so page order follows the site list.
				RoadPoiMDL road = new RoadPoiDAL(getActivity()).Select(stationsites.get(i).getPoiId());
				String pointType = road.getPointType();
				// Point types are compared case-insensitively; any type other than the two station
				// codes is skipped.
				if (!pointType.equalsIgnoreCase(PoiTypeEnum.收费站.getCode())&&
						!pointType.equalsIgnoreCase(PoiTypeEnum.虚拟站.getCode()))
					continue;
				stations.add(road);
			}
			return stations;
		}

		@Override
		protected void onPostExecute(List<RoadPoiMDL> result)
		{
			super.onPostExecute(result);
			// An empty result leaves the existing pages and label untouched.
			if (result != null && result.size() > 0)
			{
				stations=result;
				for (int i=0;i<stations.size();i++)
				{
					RoadPoiMDL station=stations.get(i);
					// If several stations share the POI id, the last one wins. Example: POI ids
					// [3, 7, 9] with curpoiid 7 give index 1 and the label "2/3".
					if(curpoiid==station.getPoiId()){
						index=i;
					}
					views.add(GetStationView(getActivity(), station));
				}
				// The adapter is notified before setCurrentItem so the pager already knows the new
				// page count.
				adapter.notifyDataSetChanged();
				pager.setCurrentItem(index);
				pageNo.setText((index + 1) + "/" + stations.size());
			}
		}
	}

	/**
	 * Builds one detail page for a station; the road short name is filled only when the road
	 * lookup returns a record.
	 */
	private View GetStationView(Context mContext, RoadPoiMDL station)
	{
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_servicedetail, null);
		RoadOldMDL road = new RoadOldDAL(mContext).Select(station.getRoadOldId());
		
		TextView tvName = (TextView) detail.findViewById(R.id.tvName);
		tvName.setText(station.getName());

		TextView tvRoadName = (TextView) detail.findViewById(R.id.tvRoadName);
		if (road != null)
			tvRoadName.setText(road.getShortName());
		
		ScrollView svContent = (ScrollView)detail.findViewById(R.id.svContent);
		svContent.setBackgroundResource(0);

		try
		{
			// Each optional field is set only when its text is non-empty, otherwise the layout's
			// own text stays; an exception here is printed and the page is still built.
			if (!TextUtils.isEmpty(station.getAddress()))
			{
				TextView tvAddress = (TextView) detail.findViewById(R.id.tvAddress);
				tvAddress.setText(station.getAddress());
			}

			if (!TextUtils.isEmpty(station.getExportlanes()))
			{
				TextView tvCKCDS = (TextView) detail.findViewById(R.id.tvCKCDS);
				tvCKCDS.setText(station.getExportlanes());
			}
			if (!TextUtils.isEmpty(station.getEntralanes()))
			{
				TextView tvRKCDS = (TextView) detail.findViewById(R.id.tvRKCDS);
				tvRKCDS.setText(station.getEntralanes());
			}
			if (!TextUtils.isEmpty(station.getExportetclanes()))
			{
				TextView tvCKETCCDS = (TextView) detail.findViewById(R.id.tvCKETCCDS);
				tvCKETCCDS.setText(station.getExportetclanes());
			}
			if (!TextUtils.isEmpty(station.getEntraetclanes()))
			{
				TextView tvRKETCCDS = (TextView) detail.findViewById(R.id.tvRKETCCDS);
				tvRKETCCDS.setText(station.getEntraetclanes());
			}
			if (!TextUtils.isEmpty(station.getExportnames()))
			{
				TextView tvCKTDDD = (TextView) detail.findViewById(R.id.tvCKTDDD);
				tvCKTDDD.setText(station.getExportnames());
			}
			if (!TextUtils.isEmpty(station.getEntranames()))
			{
				TextView tvRKTDDD = (TextView) detail.findViewById(R.id.tvRKTDDD);
				tvRKTDDD.setText(station.getEntranames());
			}
			if (!TextUtils.isEmpty(station.getExternalroad()))
			{
				TextView tvLJWBTD = (TextView) detail.findViewById(R.id.tvLJWBTD);
				tvLJWBTD.setText(station.getExternalroad());
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		TextView tvStakes = (TextView) detail.findViewById(R.id.tvStakes);
		// The stake text is the station's miles parsed as a double, passed through
		// CommonMethod.Convert2Miles and prefixed with "K".
		tvStakes.setText("K" + CommonMethod.Convert2Miles(Double.valueOf(station.getMiles())));
		
		Button btnDraw = (Button) detail.findViewById(R.id.btnDraw);
		Button btnNavi = (Button) detail.findViewById(R.id.btnNavi);
		// Drawing and navigation buttons are hidden in this dialog.
		btnDraw.setVisibility(View.GONE);
		btnNavi.setVisibility(View.GONE);
		
		// A touch that ends without noticeable movement counts as a tap and closes the dialog
		svContent.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					isClick = true;
					lastx = event.getX();
					lasty = event.getY();
				}
				else if(event.getAction()==MotionEvent.ACTION_UP){
					if(isClick){
						ShowStationsDetailDialog.this.dismiss();
						isClick = false;
						lastx = 0;
						lasty = 0;
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_MOVE){
					// Movement beyond 10 pixels on either axis cancels the tap: a press at (100,
					// 100) moving to (105, 112) differs by 12 in y, so the release does not close
					// the dialog.
					if(Math.abs(event.getX()-lastx)>10 || Math.abs(event.getY()-lasty)>10){
						isClick = false;
					}
				}
				// Returning false leaves the event to the ScrollView, so scrolling still works.
				return false;
			}
		});
		// A click on the page view itself also closes the dialog.
		detail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				ShowStationsDetailDialog.this.dismiss();
			}
		});
		return detail;
	}
}
