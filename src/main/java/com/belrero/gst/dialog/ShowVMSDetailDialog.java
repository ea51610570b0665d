/*
 * Shows a paged dialog of messages from the variable message signs listed on a station site.
 * loadData keeps the sign ids and a stake text, then starts a background task after a 500 ms
 * delay. The task asks NoticeWS.getVMS about each id and turns every entry of a successful
 * response's "data" array into a map holding the message text and a relative time from
 * TimeUtil.timeAgo. Back on the UI thread the progress bar is hidden, one page is built per
 * message and the label shows "1/total". Messages longer than 50 characters go in a scroll view
 * that a still tap closes; shorter ones close on any click.
 */
package com.belrero.gst.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrero.adapter.BasePageAdapter;
import com.belrero.gst.R;
import com.belrero.gst.model.RoadStationSiteMDL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.NoticeWS;
import com.belrero.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowVMSDetailDialog extends DialogFragment
{
	ViewPager pager;
	TextView pageNo;
	ProgressBar pbLoading;
	BasePageAdapter adapter;
	List<View> views;
	/**
	 * Sign codes taken from the station site, one web request each.
	 */
	List<String>vmsPois;
	
	/**
	 * Messages of the last non-empty result, each map keyed by "content" and "date".
	 */
	ArrayList<HashMap<String,String>> vms;
	LinearLayout llSplots;
	List<ImageView> splots;
	
	/**
	 * Stake text shown on every page; empty until loadData sets it.
	 */
	String miles="";

	/**
	 * Most recent dialog from newInstance.
	 */
	static ShowVMSDetailDialog instance;
	
	/**
	 * Tap tracking shared by the scroll views of all long-message pages.
	 */
	boolean isClick = false;
	float lastx = 0;
	float lasty = 0;

	public static ShowVMSDetailDialog newInstance()
	{
		instance = new ShowVMSDetailDialog();
		instance.setStyle(DialogFragment.STYLE_NORMAL, R.style.baseCustomDialog);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialogfragment_highroad_detail_viewpager, container, false);
		pager = (ViewPager) view.findViewById(R.id.pager);
		pageNo = (TextView) view.findViewById(R.id.pageNo);
		llSplots = (LinearLayout) view.findViewById(R.id.llSplots);
		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		views = new ArrayList<View>();
		splots=new ArrayList<ImageView>();
		adapter = new BasePageAdapter(getActivity(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(listener);
		return view;
	}

	/**
	 * stationMDL is dereferenced at once, so it must not be null; with no sign ids nothing is
	 * loaded. The Handler is bound to the calling thread's looper, so the task starts on that
	 * thread 500 ms later.
	 */
	public void loadData(RoadStationSiteMDL stationMDL,String stack)
	{
		this.vmsPois = stationMDL.getVMSIds();
		this.miles=stack;
		if (vmsPois != null && vmsPois.size() > 0){
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					new GetRoadPoiTask().execute("");					
				}
			}, 500);
		}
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
			setSelectSplot(index);
		}
	};
	
	/**
	 * Updates the one-based page label from the page count: position 0 of 4 pages shows "1/4".
	 */
	private void setSelectSplot(int index){
		pageNo.setText((index + 1) + "/" + views.size());
	}

	private class GetRoadPoiTask extends AsyncTask<String, Integer, ArrayList<HashMap<String,String>>>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pbLoading.setVisibility(ProgressBar.VISIBLE);

		}

		@Override
		protected ArrayList<HashMap<String,String>> doInBackground(String... params)
		{
			ArrayList<HashMap<String,String>> list=new ArrayList<HashMap<String,String>>();
			for(String vmsCode:vmsPois){
				JSONObject json=new NoticeWS().getVMS(vmsCode);
				// Responses failing the status check add nothing; a JSONException drops the rest
				// of that response's array but keeps entries already added and moves on to the
				// next code.
				if(JsonHelper.GetJsonStatu(json)){
					try
					{
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++)
						{
							HashMap<String,String> map=new HashMap<String,String>();
							JSONObject obj_info = (JSONObject) array.opt(i);
							map.put("content", obj_info.getString("remark"));
							// Each map stores the remark text and the time converted by
							// TimeUtil.timeAgo, so the page shows that value rather than the raw
							// time.
							map.put("date", TimeUtil.timeAgo(obj_info.getString("time")));
							list.add(map);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}				
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String,String>> result)
		{
			super.onPostExecute(result);
			// The progress bar is hidden whether or not anything was found.
			pbLoading.setVisibility(ProgressBar.GONE);

			if (result != null && result.size() > 0)
			{
				vms=result;
				for (HashMap<String,String> poi:vms)
				{					
					// Pages are built only while the fragment is attached to an activity;
					// otherwise those messages are dropped and the label counts only the built
					// pages.
					if(getActivity()!=null)
						views.add(GetVMSView(getActivity(), poi));
				}
				adapter.notifyDataSetChanged();
				// The label is reset to the first page after the pages are added.
				setSelectSplot(0);
			}
		}
	}

	private View GetVMSView(Context mContext,HashMap<String,String> map)
	{
		View detail = LayoutInflater.from(mContext).inflate(R.layout.dialog_vmsdetail, null);
		TextView tvContent = (TextView) detail.findViewById(R.id.tvContent);
		TextView tvContent1 = (TextView) detail.findViewById(R.id.tvContent1);
		ScrollView sv = (ScrollView)detail.findViewById(R.id.sv);
		
		String content=map.get("content");
		tvContent.setText(content);
		// Both text views get the same message; the visibility set below decides which one shows.
		tvContent1.setText(content);
		tvContent.setVisibility(LinearLayout.GONE);
		
		// Long messages are shown in a scroll view; a tap without movement still closes the dialog
		if(!TextUtils.isEmpty(content) && content.length()>50){
			sv.setVisibility(LinearLayout.VISIBLE);
			tvContent.setVisibility(LinearLayout.GONE);
			sv.setOnTouchListener(new View.OnTouchListener()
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
							ShowVMSDetailDialog.this.dismiss();
							isClick = false;
							lastx = 0;
							lasty = 0;
						}
					}
					else if(event.getAction()==MotionEvent.ACTION_MOVE){
						// Moving more than 10 pixels on either axis after the press makes it a
						// scroll rather than a tap, so the release leaves the dialog open.
						if(Math.abs(event.getX()-lastx)>10 || Math.abs(event.getY()-lasty)>10){
							isClick = false;
						}
					}
					// Returning false keeps the ScrollView's own scrolling.
					return false;
				}
			});
		}else{
			// Empty messages and those of at most 50 characters show in the plain view, where any
			// click on the page closes the dialog; a 50-character message lands here, a
			// 51-character one in the scroll view.
			sv.setVisibility(LinearLayout.GONE);
			tvContent.setVisibility(LinearLayout.VISIBLE);
			detail.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					ShowVMSDetailDialog.this.dismiss();
				}
			});
		}
		
		tvContent.setGravity(Gravity.CENTER_VERTICAL);

		TextView tvDate = (TextView) detail.findViewById(R.id.tvDate);
		tvDate.setText(map.get("date"));
		
		TextView tvMiles = (TextView) detail.findViewById(R.id.tvMiles);
		// The stake text from loadData follows a fixed label prefix.
		tvMiles.setText("桩号:"+miles);
		
		// The page background is cleared.
		detail.setBackgroundResource(0);

		return detail;
	}
}
