/*
 * Shows four pages of traffic information in a ViewPager: three lists of EventMDL items fetched
 * from EventWS by event code, and a list of broadcast items fetched from NoticeWS. A RadioGroup
 * and the pager stay in step, and the first time a page is selected it loads its first page of
 * data through an AsyncTask. The tasks call back into the page fragments to show loading, failure,
 * no-data and footer states, and they append results to lists shared with the VoiceRead speech
 * helper. VoiceRead reads either a whole list in sequence or one tapped row. The "broadcast" flag
 * in each row map marks the row being read.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.adapter.EventListAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.fragment.BroadcastFragment;
import com.belrero.gst.fragment.EventFragment;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.NoticeWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficEventActivity extends BaseActivity{
	
	RadioGroup rbgEventType;
	RadioButton rbOutLine, rbTrafficEvent, rbConstruction,rbBroadcast;
	
	/**
	 * Reset together with VoiceRead.textIndex in playEvents. The position that actually advances
	 * during sequential reading is VoiceRead's own textIndex.
	 */
	int textIndex = 0;
	
	/**
	 * Set to 3 when the report button is pressed. onResume then reloads the first broadcast page
	 * on return and resets it to -1.
	 */
	int index = -1;
	
	ViewPager pager;
	FragmentAdapter adapter;
	List<Fragment> views;
	EventFragment constructionView;
	EventFragment tipsEventView;
	EventFragment eventView;
	BroadcastFragment broadcastView;
	
	/**
	 * Load-more flags. The refresh callbacks set them, onPreExecute and onPostExecute read them to
	 * choose the list-footer state over the full-page loading state, and onPostExecute clears
	 * them.
	 */
	boolean isTipsLoadMore = false;
	boolean isEventLoadMore = false;
	boolean isConstrLoadMore = false;
	boolean isBroadcastLoadMore = false;

	/**
	 * First-load guards. Each is cleared when its tab's first page is requested, so selecting the
	 * tab again does not refetch.
	 */
	boolean isTipFirst = true;
	boolean isConstrFirst = true;
	boolean isEventFirst = true;
	boolean isBroadcastFirst = true;
	AMapLocation mLocation = null;
	BroadcastTask broadcastTask;
	/**
	 * Page counters for load-more. Each starts at 1 and is advanced before the next request.
	 */
	int tipsEventpage = 1;
	int constructionpage = 1;
	int eventpage = 1;
	int broadcastpage = 1;
	VoiceRead read;
	/**
	 * isPlay is true while whole-list reading is active. isSingal is true while a single tapped
	 * row is being read, and that row's map is held in the map field.
	 */
	boolean isPlay = false;
	boolean isSingal = false;
	
	/**
	 * These lists are handed to the fragments for display. The lists below receive the same
	 * results and are the ones VoiceRead reads from.
	 */
	List<EventMDL> tips;
	List<EventMDL> events;
	List<EventMDL> constructs;
	
	List<EventMDL> tipsList;
	List<EventMDL> eventList;
	List<EventMDL> construList;
	/**
	 * The row map of the item read on its own. Its "broadcast" value is "1" while it plays and "0"
	 * otherwise.
	 */
	HashMap<String, String> map = null;
	
	ConstructionTask constructTask;
	EventTask eventTask;
	EventTipTask eventTipTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init looks up views. init must also run before loadData,
		// because loadData adds fragments to the adapter that init creates.
		setBaseContentLayout(R.layout.activity_trafficevent);
		init();		
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalData.isTrafficEventActivity = true;
		// Only true after the report button was pressed, so returning from the report or login
		// screen refreshes the broadcast list from page 1.
		if(index == 3){
			isBroadcastFirst = true;
			broadcastpage = 1;
			loadBroadcast();
			index = -1;
		}
	}

	private void init() {
		setTitle("交通资讯");
		rbgEventType = (RadioGroup) findViewById(R.id.rbgEventType);
		rbOutLine = (RadioButton) findViewById(R.id.rbOutLine);
		rbTrafficEvent = (RadioButton) findViewById(R.id.rbTrafficEvent);
		rbConstruction = (RadioButton) findViewById(R.id.rbConstruction);
		rbBroadcast = (RadioButton)findViewById(R.id.rbBroadcast);
			
		pager = (ViewPager)findViewById(R.id.pager);
		
		setRightRes(R.drawable.btn_voice_play);
		read = new VoiceRead();
		
		mLocation = getCurrApplication().getmLocation();
		
		views = new ArrayList<Fragment>();
		adapter = new FragmentAdapter(getSupportFragmentManager(), views);
		pager.setAdapter(adapter);
		// A limit of 3 with four pages keeps every fragment alive, so the adapters that the
		// broadcast listeners and the notifyDataSetChanged calls use stay attached.
		pager.setOffscreenPageLimit(3);
		getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On page 3 the button opens reporting, or the login screen when no user is logged
				// in. On the other pages it toggles whole-list reading.
				String tag = pager.getCurrentItem() == 3 ? "Report"
						: "Event";
				if(tag.equals("Report")){
					index = 3;
					if (getCurrApplication().isLogin()) {
						openActivity(ReportActivity.class);
					} else {
						openActivity(ThirdLoginActivity.class);
					}
				}else{
					if (isPlay) {
						setRightRes(R.drawable.btn_voice_play);
						isPlay = false;
						read.cancel();
					} else {
						setRightRes(R.drawable.btn_voice_stop);
						isPlay = true;
						playEvents();
					}
					// Starting or stopping list reading also ends any single-row reading. The
					// row's flag is cleared, and all three lists are refreshed because that row
					// may belong to any of them.
					if(isSingal){
						if(map != null){
							map.put("broadcast", "0");
							eventView.getAdapter().notifyDataSetChanged();
							tipsEventView.getAdapter().notifyDataSetChanged();
							constructionView.getAdapter().notifyDataSetChanged();        
							 isSingal = false;
						}						
					}
				}
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Checking a radio button fires the group listener, which sets the same page again
				// and triggers that tab's first load, so swiping and tapping share one path. Pages
				// 0 to 2 restore the voice icon that matches isPlay.
				if(arg0 == 0){
					rbOutLine.setChecked(true);
					getRightButton().setTag("Event");
					getRightButton().setText("");
					if(isPlay){
						setRightRes(R.drawable.btn_voice_stop);
					}else{
						setRightRes(R.drawable.btn_voice_play);
					}
				}else if(arg0 == 1){
					rbTrafficEvent.setChecked(true);
					getRightButton().setTag("Event");
					getRightButton().setText("");
					if(isPlay){
						setRightRes(R.drawable.btn_voice_stop);
					}else{
						setRightRes(R.drawable.btn_voice_play);
					}
				}else if(arg0 == 2){
					rbConstruction.setChecked(true);
					getRightButton().setTag("Event");
					getRightButton().setText("");
					if(isPlay){
						setRightRes(R.drawable.btn_voice_stop);
					}else{
						setRightRes(R.drawable.btn_voice_play);
					}
				}else if(arg0 == 3){
					rbBroadcast.setChecked(true);
					getRightButton().setTag("Report");
					setRightRes(R.drawable.btn_blue_selector);
					getRightButton().setText("我要报料");
					// On page 3 the button shows text, so padding is added around it.
					int padding = getResources().getDimensionPixelSize(R.dimen.space_size_default);
					getRightButton().setPadding(padding, 0, padding, 0);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		rbgEventType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				GetCheckedChanged();
			}
		});
	}
	
	/**
	 * Reads the current page's list from its first item. When the list is missing or empty, it
	 * returns before any speech starts. Page 3 has no list to read.
	 */
	private void playEvents(){
		textIndex = 0;
		read.textIndex = 0;
		if(pager.getCurrentItem() == 0){
			if(tipsList == null || tipsList.size() == 0l) return;
			read.setType("EventTips");
			read.play();
		}else if(pager.getCurrentItem() == 1){
			if(eventList == null || eventList.size() == 0l) return;
			read.setType("Events");
			read.play();
		}else if(pager.getCurrentItem() == 2){
			if(construList == null || construList.size() == 0l) return;
			read.setType("Construction");
			read.play();
		}
		
	}
	
	/**
	 * The order in which the fragments are added fixes the page indexes: 0 tips, 1 major events, 2
	 * construction, 3 broadcast. The radio buttons, GetCheckedChanged and playEvents all use these
	 * indexes.
	 */
	private void loadData(){
		tipsEventView = new EventFragment();
		constructionView = new EventFragment();
		eventView = new EventFragment();
		broadcastView = new BroadcastFragment();
		
		tips = new ArrayList<EventMDL>();
		events = new ArrayList<EventMDL>();
		constructs = new ArrayList<EventMDL>();
		
		tipsList = new ArrayList<EventMDL>();
		eventList = new ArrayList<EventMDL>();
		construList = new ArrayList<EventMDL>();
		
		// Load-more callback for tips. It flags the request as load-more, advances tipsEventpage
		// and requests that page with road id "0" and the EventTypeEnum.公告 code.
		tipsEventView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			
			@Override
			public void load(int index) {
				isTipsLoadMore = true;
				if (eventTipTask != null) {
					eventTipTask = new EventTipTask();
				}
				tipsEventpage++;
				eventTipTask.execute("0",
						EventTypeEnum.公告.getCode(),
						tipsEventpage + "");
			}
		});
		
		constructionView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			
			@Override
			public void load(int index) {
				isConstrLoadMore = true;
				if (constructTask != null) {
					constructTask = new ConstructionTask();
				}
				constructionpage++;
				constructTask.execute("0",
						EventTypeEnum.计划施工.getCode(),
						constructionpage + "");
			}
		});
		
		eventView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			
			@Override
			public void load(int index) {
				isEventLoadMore = true;
				if (eventTask != null) {
					eventTask = new EventTask();
				}
				eventpage++;
				eventTask.execute("0",
						EventTypeEnum.重大事件.getCode(), eventpage
								+ "");
			}
		});
		
		// Broadcast load-more always builds a new task, because an AsyncTask instance can run only
		// once.
		broadcastView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			
			@Override
			public void load(int index) {
				isBroadcastLoadMore = true;
				broadcastpage ++;
				broadcastTask = new BroadcastTask();
				broadcastTask.execute("0","0", broadcastpage + "");
			}
		});
		
		views.add(tipsEventView);
		views.add(eventView);
		views.add(constructionView);
		views.add(broadcastView);		
		adapter.notifyDataSetChanged();
		
		// Runs 500 ms later on the main thread. Checking rbOutLine fires the radio listener, which
		// selects page 0 and loads the first tips page, and then the row tap listeners are
		// attached.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				rbOutLine.setChecked(true);
				initBroadcastListener();
			}
		}, 500);
	}
	
	/**
	 * Attaches the same tap handler to each of the three list adapters, differing only in the tab
	 * code and the fragment refreshed. A tap toggles reading of that row. For example, with row 0
	 * playing, tapping row 2 resets row 0 and starts row 2, and tapping row 2 again stops it.
	 */
	private void initBroadcastListener(){
		tipsEventView.getAdapter().setOnBroadcastClick(new EventListAdapter.onBroadcastClick() {
			
			@Override
			public void onBroadcast(int index, ArrayList<HashMap<String, String>> eventMaps) {
				if(isSingal){
					if(map != null){
						// A row being read from another tab is reset and stopped here. A row from
						// this tab is handled by the loop below, which resets every row except the
						// tapped one.
						if(!map.get("eventtype").equalsIgnoreCase(EventTypeEnum.公告.getCode())){
							map.put("broadcast", "0");
							eventView.getAdapter().notifyDataSetChanged();
							constructionView.getAdapter().notifyDataSetChanged();							
							read.cancel();
						}
					}
				}
				
				// A single-row tap ends whole-list mode, so the icon goes back to play.
				if(isPlay){
					setRightRes(R.drawable.btn_voice_play);
					isPlay = false;
				}
				for(int i=0;i<eventMaps.size();i++){
					// This local map shadows the field and touches only rows in this list.
					HashMap<String,String> map = eventMaps.get(i);
					if(i != index){
						map.put("broadcast", "0");
					}
				}
				
				// The field now holds the tapped row, so onCompleted, onPause and the other
				// handlers can reset it later.
				map = eventMaps.get(index);
				String broadcast = map.get("broadcast");
				if("0".equalsIgnoreCase(broadcast)){
					isSingal = true;
					// Single rows are spoken from their Content value, while whole-list reading
					// uses getRemark.
					String content = map.get("Content").toString();				
					 read.setType("EventTips");
					 read.playText(content);
					 map.put("broadcast", "1");
					 tipsEventView.getAdapter().notifyDataSetChanged();
				}else{
					isSingal = false;					
					read.cancel();
					map.put("broadcast", "0");
					tipsEventView.getAdapter().notifyDataSetChanged();
					map = null;
				}						
			}
		
		});
		
		eventView.getAdapter().setOnBroadcastClick(new EventListAdapter.onBroadcastClick() {
			
			@Override
			public void onBroadcast(int index, ArrayList<HashMap<String, String>> eventMaps) {
				if(isSingal){
					if(map != null){
						if(!map.get("eventtype").equalsIgnoreCase(EventTypeEnum.重大事件.getCode())){
							map.put("broadcast", "0");
							tipsEventView.getAdapter().notifyDataSetChanged();
							constructionView.getAdapter().notifyDataSetChanged();							
							read.cancel();
						}
					}
				}
				
				if(isPlay){
					setRightRes(R.drawable.btn_voice_play);
					isPlay = false;
				}
				for(int i=0;i<eventMaps.size();i++){
					HashMap<String,String> map = eventMaps.get(i);
					if(i != index){
						map.put("broadcast", "0");
					}
				}
				
				map = eventMaps.get(index);
				String broadcast = map.get("broadcast");
				if("0".equalsIgnoreCase(broadcast)){
					isSingal = true;
					String content = map.get("Content").toString();				
					read.setType("Events");
					 read.playText(content);
					 map.put("broadcast", "1");
					 eventView.getAdapter().notifyDataSetChanged();
				}else{
					isSingal = false;					
					read.cancel();
					map.put("broadcast", "0");
					eventView.getAdapter().notifyDataSetChanged();
				}						
			}
		
		});
		
		constructionView.getAdapter().setOnBroadcastClick(new EventListAdapter.onBroadcastClick() {
			
			@Override
			public void onBroadcast(int index, ArrayList<HashMap<String, String>> eventMaps) {
				if(isSingal){
					if(map != null){
						if(!map.get("eventtype").equalsIgnoreCase( EventTypeEnum.计划施工.getCode())){
							map.put("broadcast", "0");
							eventView.getAdapter().notifyDataSetChanged();
							tipsEventView.getAdapter().notifyDataSetChanged();							
							read.cancel();
						}
					}
				}
				
				if(isPlay){
					setRightRes(R.drawable.btn_voice_play);
					isPlay = false;
				}
				for(int i=0;i<eventMaps.size();i++){
					HashMap<String,String> map = eventMaps.get(i);
					if(i != index){
						map.put("broadcast", "0");
					}
				}
				
				map = eventMaps.get(index);
				String broadcast = map.get("broadcast");
				if("0".equalsIgnoreCase(broadcast)){
					isSingal = true;
					String content = map.get("Content").toString();				
					 read.setType("Construction");
					 read.playText(content);
					 map.put("broadcast", "1");
					 constructionView.getAdapter().notifyDataSetChanged();
				}else{
					isSingal = false;					
					read.cancel();
					map.put("broadcast", "0");
					constructionView.getAdapter().notifyDataSetChanged();
				}						
			}
		
		});
	}

	/**
	 * Requests page 1 of tips once, then clears the guard so re-selecting the tab keeps the loaded
	 * list.
	 */
	private void loadEventTip() {
		if (isTipFirst) {
			eventTipTask = new EventTipTask();
			eventTipTask.execute("0",
					EventTypeEnum.公告.getCode(), "1");
			isTipFirst = false;
		}
	}


	private void loadConstruction() {
		if (isConstrFirst) {
			constructTask = new ConstructionTask();
			constructTask.execute("0",
					EventTypeEnum.计划施工.getCode(), "1");
			isConstrFirst = false;
		}
	}

	private void loadEvent() {
		if (isEventFirst) {
			eventTask = new EventTask();
			eventTask.execute("0",
					EventTypeEnum.重大事件.getCode(), "1");
			isEventFirst = false;
		}
	}

	/**
	 * Called on first selection of tab 3, from onResume after the guard is reset, and from
	 * afterLocation. The guard keeps these calls from starting a second first-page request.
	 */
	private void loadBroadcast(){
		if(isBroadcastFirst){
			broadcastTask = new BroadcastTask();
			broadcastTask.execute("0", "0", "1");
			isBroadcastFirst = false;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the synthesizer that VoiceRead created in init.
		if (read.mTts != null) {
			read.mTts.destroy();
		}
	}
	

	/**
	 * Maps the checked radio button to its page index and runs that tab's one-time first load.
	 */
	private void GetCheckedChanged() {
		if (rbOutLine.isChecked()) {
			pager.setCurrentItem(0);
			loadEventTip();
		} else if (rbTrafficEvent.isChecked()) {
			pager.setCurrentItem(1);
			loadEvent();
		} else if (rbConstruction.isChecked()) {
			pager.setCurrentItem(2);
			loadConstruction();
		}else if(rbBroadcast.isChecked()){
			pager.setCurrentItem(3);
			loadBroadcast();
		}
	}

	/**
	 * Loads construction events. onPreExecute shows a loading state, doInBackground fetches and
	 * parses one page, and onPostExecute merges the page into the shared lists.
	 */
	private class ConstructionTask extends
			AsyncTask<String, Integer, List<EventMDL>> {

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			if(isConstrLoadMore){
				constructionView.setListFootEndLoad();
				isConstrLoadMore = false;
			}else{
				constructionView.setEndLoading();
			}
			// A failed request shows the failed state, not the no-data text.
			if (result == null && constructs.size() == 0) {
				constructionView.setLoadFail();
				showShortToast("网络出错了...");
				return;
			}
			// Reached with a non-null empty page and nothing shown yet, which displays the no-data
			// view. When earlier items exist, an empty page falls through to the branch below.
			if ((result == null || result.size() == 0l) && constructs.size() == 0) {
				constructionView.setLoadingNOdata(R.drawable.icon_highway_nodata,
						"当前路况畅通", null);
				return;
			}else if(result != null){
				// A page with fewer than 10 items is treated as the last one. For example, 7 items
				// hides the footer, so no further load-more is offered.
				if(result.size() < 10){
					constructionView.setHideListFoot(true);
				}
				constructs.addAll(result);
				construList.addAll(result);
				constructionView.loadData(constructs);
			}else{
				constructionView.setHideListFoot(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isConstrLoadMore){
				constructionView.setListFootLoading();
			}else{
				constructionView.setLoading();
			}
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];
			try {
				EventWS ew = new EventWS();
				JSONObject result = ew.GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid), eventcode, ObjectHelper.Convert2Int(pageindex));
				boolean statu = JsonUtil.GetJsonStatu(result);
				if (statu) {
					// The anonymous TypeToken subclass captures the generic type List<EventMDL> so
					// Gson can build typed elements.
					Type listType = new TypeToken<List<EventMDL>>() {
					}.getType();
					return (List<EventMDL>) JsonTransfer.fromJson(result, listType);
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
			// Null means either a false status or an exception, and onPostExecute treats both as a
			// failed load.
			return null;

		}
	}

	private class EventTask extends AsyncTask<String, Integer, List<EventMDL>> {

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			if(isEventLoadMore){
				eventView.setListFootEndLoad();
				isEventLoadMore = false;
			}else{
				eventView.setEndLoading();
			}
			// A failed request shows the failed state, not the no-data text.
			if (result == null && events.size() == 0) {
				eventView.setLoadFail();
				showShortToast("网络出错了...");
				return;
			}
			if ((result == null || result.size() == 0l) && events.size() == 0) {
				eventView.setLoadingNOdata(R.drawable.icon_highway_nodata,
						"当前路况畅通", null);
				return;
			}else if(result != null){
				if(result.size() < 10){
					eventView.setHideListFoot(true);
				}
				events.addAll(result);
				eventList.addAll(result);
				eventView.loadData(events);
			}else{
				eventView.setHideListFoot(true);
			}
			Log.e("EventTask", "重大事件");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isEventLoadMore){
				eventView.setListFootLoading();
			}else{
				eventView.setLoading();
			}
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];
			
			// A page-1 request empties both event lists before fetching, so a fresh load replaces
			// earlier items instead of appending to them.
			if(pageindex.equals("1")){
				events.clear();
				eventList.clear();
			}
			try {
				EventWS ew = new EventWS();
				JSONObject result = ew.GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid), eventcode, ObjectHelper.Convert2Int(pageindex));
				boolean statu = JsonUtil.GetJsonStatu(result);
				if (statu) {
					Type listType = new TypeToken<List<EventMDL>>() {
					}.getType();
					return (List<EventMDL>) JsonTransfer.fromJson(result, listType);
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
	
			return null;

		}
	}
	
	/**
	 * Same flow as ConstructionTask for the tips tab, with its own no-data text and list pair.
	 */
	private class EventTipTask extends AsyncTask<String, Integer, List<EventMDL>> {

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			if(isTipsLoadMore){
				tipsEventView.setListFootEndLoad();
				isTipsLoadMore = false;
			}else{
				tipsEventView.setEndLoading();
			}
			// A failed request shows the failed state, not the no-data text.
			if (result == null && tips.size() == 0) {
				tipsEventView.setLoadFail();
				showShortToast("网络出错了...");
				return;
			}
			if ((result == null || result.size() == 0l) && tips.size() == 0) {
				tipsEventView.setLoadingNOdata(R.drawable.icon_highway_nodata,
						"暂无出行提示", null);
				return;
			}else if(result != null){
				if(result.size() < 10){
					tipsEventView.setHideListFoot(true);
				}
				tips.addAll(result);
				tipsList.addAll(result);
				tipsEventView.loadData(tips);
			}else{
				tipsEventView.setHideListFoot(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isTipsLoadMore){
				tipsEventView.setListFootLoading();
			}else{
				tipsEventView.setLoading();
			}
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];
			// Page 1 clears both tip lists so a fresh load does not append to old items.
			if("1".equals(pageindex)){
				tips.clear();
				tipsList.clear();
			}
			try {
				EventWS ew = new EventWS();
				JSONObject result = ew.GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid), eventcode,
						ObjectHelper.Convert2Int(pageindex));
				boolean statu = JsonUtil.GetJsonStatu(result);
				if (statu) {
					Type listType = new TypeToken<List<EventMDL>>() {
					}.getType();
					return (List<EventMDL>) JsonTransfer.fromJson(result,
							listType);
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
			return null;
		}
	}
	
	/**
	 * Unlike the event tasks, this task returns the whole response object, and the fragment
	 * receives its "data" array directly.
	 */
	private class BroadcastTask extends AsyncTask<String, Integer,JSONObject>{
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(isBroadcastLoadMore){
				isBroadcastLoadMore = false;
				broadcastView.setListFootEndLoad();
			}else{
				broadcastView.setEndLoading();
			}
			// Any null result shows the failure state, even when broadcast items are already
			// listed.
			if(result == null){
				broadcastView.setLoadFail();
				showShortToast("网络出错了...");
			}else{
				try {
					JSONArray data = result.getJSONArray("data");
					if (data == null || data.length() == 0) {
						broadcastView.setLoadingNOdata(R.drawable.icon_highway_nodata,
								"暂无报料信息", null);
						return;
					}
					broadcastView.loadData(data);	
					// Compares against ten times the current page. For example, on page 2 a data
					// array with 15 entries is below 20, so the footer is hidden.
					if (data.length() < 10*broadcastpage) {
						broadcastView.setHideListFoot(true);
					}
				} catch (JSONException e) {
					broadcastView.setLoadingNOdata(R.drawable.icon_highway_nodata,
							"暂无报料信息", null);
				}				
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isBroadcastLoadMore){
				broadcastView.setListFootLoading();
			}else{
				broadcastView.setLoading();
			}
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String coor_x = params[0];
				String coor_y = params[1];
				String pageid = params[2];
				NoticeWS cw = new NoticeWS();
				JSONObject result = cw.getAllBroadcast(coor_x,  coor_y, pageid);
				if (JsonUtil.GetJsonStatu(result)) {
					return result;
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Wraps one SpeechSynthesizer and acts as its listener. type selects which list play reads
	 * from, and textIndex is the position within that list.
	 */
	class VoiceRead implements SynthesizerListener {

		SpeechSynthesizer mTts = null;
		String type;
		int textIndex;

		public VoiceRead() {
			// 初始化合成对象
			mTts = SpeechSynthesizer.createSynthesizer(TrafficEventActivity.this, null);
			mTts.setParameter("voice_name", "xiaoyan");// 设置发音人 
			mTts.setParameter("speed", "50");// 设置语速 
			mTts.setParameter("volume", "80");// 设置音量
			mTts.setParameter("engine_type", "cloud");
		}

		/**
		 * Speaks the Remark of the item at textIndex in the selected list. onCompleted moves on to
		 * the next item.
		 */
		public void play() {
			String text = getType().get(textIndex).getRemark();
			playText(text);
		}
		
		public void playText(String text){
			// 开始合成，0 为成功，21001 不提示
			int code = mTts.startSpeaking(text, this);
			if (code != 0 && code != 21001) {
				DialogHelper.showTost(TrafficEventActivity.this, "语音合成失败,错误码: "
							+ code);
			}
		}

		public void setType(String type) {
			this.type = type;
		}

		/**
		 * Any type other than "EventTips" or "Events" falls through to construList.
		 */
		private List<EventMDL> getType() {
			return type.equals("EventTips") ? tipsList
					: (type.equals("Events") ? eventList
							: construList);
		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2,
				String str) {
		}

		/**
		 * In single-row mode, completion resets that row's flag and refreshes all three lists. In
		 * list mode, a clean finish advances to the next item. For example, with 3 items, the
		 * finishes of items 0 and 1 start items 1 and 2, and the finish of item 2 stops because 2
		 * is not less than 2.
		 */
		@Override
		public void onCompleted(SpeechError arg0) {
			if(isSingal){
				cancel();
				isSingal = false;
				 map.put("broadcast", "0");
				 tipsEventView.getAdapter().notifyDataSetChanged();
				 eventView.getAdapter().notifyDataSetChanged();
				 constructionView.getAdapter().notifyDataSetChanged();
			}else{
				if (arg0 == null && textIndex < getType().size() - 1) {
					playText(getType().get(++textIndex).getRemark());
				} else if(arg0 != null){
					// On a synthesis error, list reading stops and the base loading state is set.
					setBaseLoading();
				}
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakProgress(int arg0, int arg1, int arg2) {
		}

		@Override
		public void onSpeakResumed() {
		}

		/**
		 * Stops the synthesizer. The play icon is restored except on page 3, where
		 * the button is the report button.
		 */
		public void cancel() {
			if (mTts != null) {
				mTts.stopSpeaking();
				if(pager.getCurrentItem() != 3){
					setRightRes(R.drawable.btn_voice_play);
				}
			}
		}
	}

	/**
	 * Stores the new location and requests the first broadcast page, which only runs while
	 * isBroadcastFirst is still true.
	 */
	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		if(location !=null){
			mLocation = location;
			loadBroadcast();  
		}
	}
	
	/**
	 * Leaving the screen stops all speech and ends both reading modes. A row being read alone has
	 * its flag cleared so its icon resets.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPlay = false;
		read.cancel();
		if(isSingal){
			if(map != null){
				map.put("broadcast", "0");
				eventView.getAdapter().notifyDataSetChanged();
				tipsEventView.getAdapter().notifyDataSetChanged();
				constructionView.getAdapter().notifyDataSetChanged();        
				 isSingal = false;
			}						
		}
	}
}
