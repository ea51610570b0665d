/*
 * Hosts a four-tab detail screen for one road, identified by the "roadoldid" extra, and keeps an
 * event-count badge button current. init reads the extras, looks up the road's short name locally,
 * hands one shared bundle to every tab activity and decides how to fill the badge. Two background
 * tasks share the static badge and task fields: the event-count task shows the road's count from a
 * web service and, if it shows nothing, starts the construction task, which shows the number of
 * active planned-construction events on an orange background. onDestroy cancels the tasks only
 * while the badge still belongs to this instance.
 */
package com.belrero.gst;

import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AllRoadDetailTabActivity extends TabActivity {
	TabHost mTabHost;
	RadioGroup main_radio;
	String roadOldid = "";
	String ShortName = "";
	String EventCount = "";
	String index = "";
	String eventid = "";
	boolean isFav = false;
	/**
	 * Static so the static task classes can reach the badge; each new instance overwrites it in
	 * init, so the most recently created screen owns it.
	 */
	static Button btnEventcount;
	static loadEventCountTask eventCountTask;
	static loadInfluenceConCountTask influConTask;
	static List<EventMDL> influenceCon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_favroaddetail);
		init();
	}

	@Override
	protected void onDestroy() {
		// The static fields may already belong to a newer instance of this screen; the context
		// check keeps this one from cancelling and clearing that instance's tasks and badge.
		if (btnEventcount != null && btnEventcount.getContext() == this) {
			if (eventCountTask != null) {
				eventCountTask.cancel(true);
			}
			if (influConTask != null) {
				influConTask.cancel(true);
			}
			eventCountTask = null;
			influConTask = null;
			btnEventcount = null;
		}
		super.onDestroy();
	}

	private void init() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		roadOldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");
		eventid = bundle.getString("eventid");
		try {
			EventCount = bundle.getString("EventCount");
		} catch (Exception ex) {

		}
		GlobalData.isTrafficEventActivity = false;
		GlobalData.isLoadRoadList = false;

		// The short name stays empty when no local row matches the id, and the empty value is
		// still passed to every tab.
		RoadOldDAL roaddDAL = new RoadOldDAL(AllRoadDetailTabActivity.this);
		RoadOldMDL road = roaddDAL.Select(ObjectHelper.Convert2Int(roadOldid));
		if (road != null) {
			ShortName = road.getShortName();
		}
		mTabHost = this.getTabHost();
		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		main_radio.setOnCheckedChangeListener(mChangeRadio);
		btnEventcount = (Button) findViewById(R.id.btnEventcount);
		influenceCon = new ArrayList<EventMDL>();
		// A positive count is shown directly, e.g. "3" makes the badge visible reading 3; exactly
		// "0" hides the badge but still checks for construction events.
		if(ObjectHelper.Convert2Int(EventCount)>0)
		{
			btnEventcount.setVisibility(Button.VISIBLE);
			btnEventcount.setText(EventCount);
		}
		else if(EventCount!=null&&ObjectHelper.Convert2Int(EventCount)==0&&EventCount.equals("0"))
		{
			btnEventcount.setVisibility(Button.INVISIBLE);
			influConTask=new loadInfluenceConCountTask();
			influConTask.execute(roadOldid);//检测是否有施工
		}
		// Only a missing or empty count falls through to the web fetch below.
		if(EventCount==null||EventCount.equals("")){
			setEventCount(roadOldid);
		}

		// All four tab intents receive this same bundle, so every tab sees the same road id, short
		// name, favourite flag and event id.
		Bundle myBundle = new Bundle();
		myBundle.putString("roadoldid", roadOldid);
		myBundle.putString("ShortName", ShortName);
		myBundle.putBoolean("isFav", isFav);
		myBundle.putString("eventid", eventid);

		Intent favRouteIntent = new Intent(this,
				SimpleTrafficLiveSiteActivity.class);
		favRouteIntent.putExtras(myBundle);
		Intent favRoadSnapIntent = new Intent(this,
				FavRoadSnapShotActivity.class);
		favRoadSnapIntent.putExtras(myBundle);
		Intent favRoadEventIntent = new Intent(this, FavRoadEventActivity.class);
		favRoadEventIntent.putExtras(myBundle);

		Intent highRoadMapIntent = new Intent(this, FavRoadMapActivity.class);
		highRoadMapIntent.putExtras(myBundle);
		// The order of these addTab calls fixes the indices 0 to 3 that mChangeRadio selects.
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("高速快览")
				.setContent(favRouteIntent));

		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("高速事件")
				.setContent(favRoadEventIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("高速快拍")
				.setContent(favRoadSnapIntent));
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("高速地图")
				.setContent(highRoadMapIntent));

	}

	/**
	 * Requires btnEventcount to be assigned already, because the task's constructor hides it; the
	 * stored reference is replaced, so onDestroy cancels only the latest task.
	 */
	public static void setEventCount(String roadoldid) {
		eventCountTask = new loadEventCountTask(roadoldid);
		eventCountTask.execute(new String[] { "" });
	}

	/**
	 * A checked id not listed below leaves the current tab unchanged.
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.rbtab1:
				mTabHost.setCurrentTab(0);
				break;
			case R.id.rbtab2:
				mTabHost.setCurrentTab(1);
				break;
			case R.id.rbtab3:
				mTabHost.setCurrentTab(2);
				break;

			case R.id.rbtab4:
				mTabHost.setCurrentTab(3);
				break;
			}
		}
	};

	private static class loadEventCountTask extends
			AsyncTask<String, String, JSONObject> {
		String roadodlid;

		public loadEventCountTask(String roadoldid) {
			this.roadodlid = roadoldid;
			// Runs on the calling thread when the task is built, so no stale count stays visible
			// while loading.
			btnEventcount.setVisibility(Button.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// Scans "data" for the entry whose "roadoldid" matches and reads its "type1"
					// value as the count; a positive count shows the badge and ends the scan,
					// while a matching entry with zero lets the scan continue.
					JSONArray jsonArray = result.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = (JSONObject) jsonArray.opt(i);
						String id = JsonUtil.GetString(object, "roadoldid");
						if (roadodlid.equals(id)) {
							String eventCount = JsonUtil.GetString(object, "type1");
							if(ObjectHelper.Convert2Int(eventCount)>0){
								btnEventcount.setVisibility(Button.VISIBLE);
								btnEventcount.setText(eventCount);
								break;
							}
						}
					}
					// A badge that is still not visible means no positive count was found, so
					// construction events are checked instead; a null result skips both.
					if(btnEventcount.getVisibility()!=Button.VISIBLE)
					{
						influConTask=new loadInfluenceConCountTask();
						influConTask.execute(roadodlid);//检测是否有施工
					}
				}
			} catch (Exception ex) {

			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			EventWS eventWS = new EventWS();
			JSONObject result = eventWS.GetRoadOldEvent();
			// A response failing the status check becomes null, which onPostExecute treats as
			// nothing to show.
			if (!JsonUtil.GetJsonStatu(result))
				result = null;
			return result;
		}
	}
	static class loadInfluenceConCountTask   extends AsyncTask<String, Integer, List<EventMDL>> {
		private loadInfluenceConCountTask() {
			
		}
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			// A null or empty list leaves the badge as it was, e.g. hidden after the event-count
			// task found nothing.
			if (btnEventcount != null && result != null&&result.size()>0) {
				btnEventcount.setVisibility(Button.VISIBLE);
				btnEventcount.setBackgroundResource(R.drawable.btn_orangepoint);
				btnEventcount.setText(result.size()+"");
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected List<EventMDL> doInBackground(String... arg0) {
			String roadoldid = arg0[0];
			try
			{
				JSONObject resultInfluence = new EventWS().GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid), EventTypeEnum.计划施工.getCode(), 0);
				if(JsonUtil.GetJsonStatu(resultInfluence))
				{
					List<EventMDL> listInfluence = (List<EventMDL>)JsonTransfer.fromJson(resultInfluence, new TypeToken<List<EventMDL>>(){}.getType());
					// Collected into a local list, so a run never changes a list the main thread reads.
					List<EventMDL> activeInfluence = new ArrayList<EventMDL>();
					for (EventMDL influeCon : listInfluence) {
						// E.g. three returned events with statuses "1", "0" and "1" give a badge
						// reading 2.
						if(influeCon.getEventstatus().equals("1"))
						activeInfluence.add(influeCon);
					}
					return activeInfluence;
				}
			}
			catch (Exception e) {
				Log.e("Exception",e+"");
			}
			// Reached on a failed status or any exception; onPostExecute then leaves the badge
			// unchanged.
			return null;
		}
	}
}
