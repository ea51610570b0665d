/*
 * Shows one highway road's incidents, message-board content, planned construction and broadcasts
 * on a four-page ViewPager kept in step with a RadioGroup, and can read an incident or
 * construction row aloud. The road id comes from the launching Intent or from GlobalData's
 * selected road; loadEventData resets paging through loadAll when the road changes, and
 * GetCheckedChanged then loads only the checked page, once per road, guarded by the is...First
 * flags. Three AsyncTasks fetch pages from web services in the background and fill the fragments
 * in onPostExecute, while load-more callbacks raise page counters and set is...LoadMore so the
 * tasks drive the list footer. Speech state is shared through isSingal and map, where the playing
 * row carries "broadcast"="1" until completion, pause or another click resets it.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.core.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.fragments.BaseFragment;
import com.belrero.gst.adapter.EventListAdapter;
import com.belrero.gst.common.EventTypeEnum;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.fragment.BroadcastFragment;
import com.belrero.gst.fragment.EventFragment;
import com.belrero.gst.fragment.RoadVMSFragment;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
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

public class FavRoadEventActivity extends BaseHighwayActivity {

	// 定义RadioButton，ViewPager类组件
	RadioButton rbOutLine, rbTrafficEvent, rbBroadcast, rbConstruction;
	ViewPager pager;
	RadioGroup rbgEventType;
	
	/**
	 * Each is...First flag stays true until its page has been requested for the current road;
	 * loadAll sets them all back to true, and cancelTask restores one when its first-page task is
	 * cut off.
	 */
	boolean isTipFirst = true;
	boolean isConstrFirst = true;
	boolean isEventFirst = true;
	boolean isBroadcastFirst = true;
	/**
	 * The first loadAll skips loadEvent because onResume calls GetCheckedChanged right after it;
	 * on later road changes loadAll requests incidents itself, since re-checking an already
	 * checked button may not fire the group listener.
	 */
	boolean isFirstLoad = true;
	
	/**
	 * Set by the refresh callbacks before a load-more request so the task shows footer states
	 * instead of the full loading view; each task clears its flag in onPostExecute.
	 */
	boolean isTipsLoadMore = false;
	boolean isEventLoadMore = false;
	boolean isConstrLoadMore = false;
	boolean isBroadcastLoadMore = false;
	
	/**
	 * Makes the road taken from the Intent load on the first resume, even when GlobalData's road
	 * is null or the same.
	 */
	boolean isFirst = true;

	/**
	 * One-based page numbers; loadAll resets them to 1 and each load-more callback adds 1 before
	 * requesting, so the first load-more asks for page 2.
	 */
	int tipsEventpage = 1;
	int constructionpage = 1;
	int eventpage = 1;
	int broadcastpage = 1;
	
	/**
	 * isSingal is true while a row is being spoken, and map then points at that row.
	 */
	boolean isPlay = false;
	boolean isSingal = false;

	// 保存ViewPager的滑动组件
	List<Fragment> views;
	
	String roadoldid, shortname;
	boolean isFav;

	BroadcastFragment broadcastView;
	EventFragment constructionView;
	EventFragment eventView;
	RoadVMSFragment vmsView;
	

	ConstructionTask constructTask;
	EventTask eventTask;
	BroadcastTask broadcastTask;

	/**
	 * constructs accumulates every construction page; events holds incident rows followed by the
	 * active construction rows kept in influenceCon.
	 */
	List<EventMDL> constructs, events, influenceCon;

	FragmentAdapter adapter;

	GeoPoint mGeoPoint;
	
	VoiceRead read;
	
	HashMap<String, String> map = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseHighwayContentView(R.layout.activity_trafficevent);

		init();

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadEventData();
		GetCheckedChanged();
		Log.e("FavRoadEventActivity", "loadData()");
	}

	/**
	 * Stops running fetches and speech before the screen goes away; a row still marked as playing
	 * is reset and both lists redrawn so it no longer shows as playing on return.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		cancelTask();
		read.cancel();
		
		if (isSingal) {
			if (map != null) {
				map.put("broadcast", "0");
				
				eventView.getAdapter().notifyDataSetChanged();
				constructionView.getAdapter().notifyDataSetChanged();
				isSingal = false;
				
			}

		}
	}

	/**
	 * The extras must carry "roadoldid"; the title is the road's new code plus short name from the
	 * local table, and stays null if no row matches.
	 */
	private void init() {
		// 以下实现页面参数传递
		Intent inte = getIntent();
		Bundle bundle = inte.getExtras();
		roadoldid = bundle.getString("roadoldid");
		isFav = bundle.getBoolean("isFav");
		RoadOldMDL road = new RoadOldDAL(this).Select(ObjectHelper.Convert2Int(roadoldid));
		if (road != null) {
			shortname = road.getNewCode() + road.getShortName();
		}
		read = new VoiceRead();
		
		 loadFav(roadoldid, isFav);
		
		// 获取页面内的组件
		rbgEventType = (RadioGroup) findViewById(R.id.rbgEventType);
		rbOutLine = (RadioButton) findViewById(R.id.rbOutLine);
		rbTrafficEvent = (RadioButton) findViewById(R.id.rbTrafficEvent);
		rbConstruction = (RadioButton) findViewById(R.id.rbConstruction);
		rbBroadcast = (RadioButton) findViewById(R.id.rbBroadcast);
		pager = (ViewPager) findViewById(R.id.pager);

		rbOutLine.setText("突发事件");
		rbTrafficEvent.setText("情报板");

		constructionView = new EventFragment();
		vmsView = new RoadVMSFragment();
		eventView = new EventFragment();
		broadcastView = new BroadcastFragment();

		events = new ArrayList<EventMDL>();
		constructs = new ArrayList<EventMDL>();
		influenceCon = new ArrayList<EventMDL>();

		// A limit of 3 keeps all four pages alive, so their lists and adapters survive tab
		// switches.
		pager.setOffscreenPageLimit(3);
		
		openLocation(true);

		// The order here fixes the page indices 0 to 3 used by onPageSelected and
		// GetCheckedChanged: incidents, message boards, construction, broadcasts.
		views = new ArrayList<Fragment>();
		views.add(eventView);
		views.add(vmsView);
		views.add(constructionView);
		views.add(broadcastView);

		// 填充ViewPager的数据适配器
		adapter = new FragmentAdapter(getSupportFragmentManager(), views);

		pager.setAdapter(adapter);

		constructionView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int pageindex) {
				// The flag is set before the task runs so onPreExecute shows the footer spinner
				// rather than replacing the list.
				isConstrLoadMore = true;

				if (constructTask != null)
					constructTask = new ConstructionTask();
				constructionpage += 1;

				constructTask.execute(roadoldid,
						EventTypeEnum.计划施工.getCode(),
						constructionpage + "");
			}
		});

		// 控制事件和施工事件listview的加载更多数据
		eventView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int pageindex) {

				isEventLoadMore = true;
				if (eventTask != null)
					eventTask = new EventTask();

				eventpage += 1;
				eventTask.execute(roadoldid, EventTypeEnum.重大事件.getCode(),
						eventpage + "");
			}
		});

		vmsView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int pageindex) {
				// The message-board page has no paging, so a refresh reloads the whole road.
				vmsView.loadData(ObjectHelper.Convert2Int(roadoldid));
			}
		});

		broadcastView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int pageindex) {
				isBroadcastLoadMore = true;

				if (broadcastTask != null)
					broadcastTask = new BroadcastTask();
				broadcastpage += 1;

				broadcastTask.execute(roadoldid, broadcastpage + "");
			}
		});

		// 绑定一个匿名监听器
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

				// Swiping keeps the radio buttons in step; checking one fires the group listener,
				// whose GetCheckedChanged sets the same page and loads it if it has not been
				// loaded for this road.
				if (arg0 == 0) {
					rbOutLine.setChecked(true);
				} else if (arg0 == 1) {
					rbTrafficEvent.setChecked(true);

				} else if (arg0 == 2) {
					rbConstruction.setChecked(true);

				} else if (arg0 == 3) {
					rbBroadcast.setChecked(true);

				}
			}

			/**
			 * arg0 :当前页面，及你点击滑动的页面 arg1:当前页面偏移的百分比 arg2:当前页面偏移的像素位置
			 */
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			/**
			 * arg0 ==1的时辰默示正在滑动，
			 */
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

		// The broadcast click listeners are attached 500 ms later, reaching each fragment's list
		// adapter through getAdapter().
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initBroadcastListener();
			}
		}, 500l);
	}
	
	private void initBroadcastListener() {
		// A click toggles speech for one incident row: a playing row of the other list is stopped
		// first, every other row here is reset to "0", and the clicked row flips, so clicking the
		// playing row stops it and clicking another row starts that one.
		eventView.getAdapter().setOnBroadcastClick(new EventListAdapter.onBroadcastClick() {

			@Override
			public void onBroadcast(int position, ArrayList<HashMap<String, String>> arrayList) {
				if (isSingal) {

					if (map != null) {

						// A row of a different event type means a construction row is speaking, so
						// it is reset, its list redrawn and speech stopped before this list takes
						// over.
						if (!map.get("eventtype").equalsIgnoreCase(
								EventTypeEnum.重大事件.getCode())) {
							map.put("broadcast", "0");
							constructionView.getAdapter()
									.notifyDataSetChanged();
							read.cancel();
						}

					}

				}

				// Example: row 2 is playing and row 3 is clicked; row 2 becomes "0" here and row
				// 3, still "0", starts speaking below.
				for (int i = 0; i < arrayList.size(); i++) {

					HashMap<String, String> temp = arrayList.get(i);
					if (i != position) {
						temp.put("broadcast", "0");
					}
				}

				map = arrayList.get(position);

				String flag = map.get("broadcast");

				if ("0".equalsIgnoreCase(flag)) {

					isSingal = true;
					String content = map.get("Content").toString();
					read.setType("Events");

					read.playText(content);
					map.put("broadcast", "1");
					eventView.getAdapter().notifyDataSetChanged();

				} else {

					isSingal = false;
					read.cancel();
					map.put("broadcast", "0");
					eventView.getAdapter().notifyDataSetChanged();
				}

			}
		});
		
		// Mirror of the incident handler for construction rows, stopping a playing incident row
		// first.
		constructionView.getAdapter().setOnBroadcastClick(new EventListAdapter.onBroadcastClick() {

			@Override
			public void onBroadcast(int position, ArrayList<HashMap<String, String>> arrayList) {
				if (isSingal) {

					if (map != null) {

						if (!map.get("eventtype").equalsIgnoreCase(
								EventTypeEnum.计划施工.getCode())) {
							map.put("broadcast", "0");
							eventView.getAdapter().notifyDataSetChanged();
							read.cancel();
						}

					}

				}

				for (int i = 0; i < arrayList.size(); i++) {

					HashMap<String, String> temp = arrayList.get(i);
					if (i != position) {
						temp.put("broadcast", "0");
					}
				}

				map = arrayList.get(position);

				String flag = map.get("broadcast");

				if ("0".equalsIgnoreCase(flag)) {

					isSingal = true;
					String content = map.get("Content").toString();
					read.setType("Construction");

					read.playText(content);
					map.put("broadcast", "1");
					constructionView.getAdapter().notifyDataSetChanged();

				} else {

					isSingal = false;
					read.cancel();
					map.put("broadcast", "0");
					constructionView.getAdapter().notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Called on every resume and list selection; a different selected road id replaces the current
	 * one, resets all pages and updates the event count, and isFirst is cleared so the block below
	 * does not load a second time.
	 */
	private void loadEventData() {

		setFavButton(GlobalData.Highway_IsAlreadyFav);

		// Ids are compared as strings, so the int road id is turned into text first.
		if (GlobalData.Highway_SelectedRaod != null) {
			if (!roadoldid.equals(GlobalData.Highway_SelectedRaod
					.getRoadOldId() + "")) {
				roadoldid = GlobalData.Highway_SelectedRaod.getRoadOldId() + "";
				shortname = GlobalData.Highway_SelectedRaod.getShortName();
				loadData(roadoldid, isFav);
				setTitle(shortname);
				loadAll();
				isFirst = false;
				AllRoadDetailTabActivity.setEventCount(roadoldid);
			}
		}

		if (isFirst) {
			loadData(roadoldid, isFav);
			setTitle(shortname);
			loadAll();
			isFirst = false;
		}

	}

	/**
	 * Construction rows are cleared here, while incident rows are cleared by EventTask when it
	 * gets page "1"; the delayed check returns the user to the incidents tab.
	 */
	private void loadAll() {

		isTipFirst = true;
		isConstrFirst = true;
		isEventFirst = true;
		isBroadcastFirst = true;
		tipsEventpage = 1;
		constructionpage = 1;
		eventpage = 1;
		broadcastpage = 1;
		constructs.clear();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rbOutLine.setChecked(true);
			}
		}, 500l);
		if (!isFirstLoad) {
			loadEvent();
		} else {
			isFirstLoad = false;
		}
	}

	/**
	 * Each loader runs only while its first flag is set, clearing the flag before starting so
	 * repeated tab changes do not start duplicate first-page requests.
	 */
	private void loadVMS() {
		if (isTipFirst) {
			vmsView.loadData(ObjectHelper.Convert2Int(roadoldid));
			isTipFirst = false;
		}
	}

	private void loadConstruction() {
		if (isConstrFirst) {
			constructTask = new ConstructionTask();
			isConstrFirst = false;

			constructTask.execute(roadoldid, EventTypeEnum.计划施工.getCode(), 1 + "");
		}
	}

	private void loadEvent() {

		if (isEventFirst) {
			eventTask = new EventTask();
			isEventFirst = false;

			eventTask.execute(roadoldid, EventTypeEnum.重大事件.getCode(), 1 + "");
		}
	}

	private void loadBroadcast() {
		if (isBroadcastFirst) {
			broadcastTask = new BroadcastTask();
			isBroadcastFirst = false;

			broadcastTask.execute(roadoldid, "1");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.e("TrafficEvent", "onPause");
	}

	/**
	 * Shows the page matching the checked button and loads it lazily; with no button checked
	 * nothing happens.
	 */
	private void GetCheckedChanged() {
		if (rbOutLine.isChecked()) {
			pager.setCurrentItem(0);
			loadEvent();
		} else if (rbTrafficEvent.isChecked()) {
			pager.setCurrentItem(1);
			loadVMS();
		} else if (rbConstruction.isChecked()) {
			pager.setCurrentItem(2);
			loadConstruction();
		} else if (rbBroadcast.isChecked()) {
			pager.setCurrentItem(3);
			loadBroadcast();
		}
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		if (location != null) {
			// Degrees are stored as integer microdegrees, for example 30.123456 becomes 30123456.
			mGeoPoint = new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
		}
	}

	@Override
	public void listSelected(RoadOldMDL road) {
		loadEventData();
	}

	/**
	 * Only running tasks are cancelled; a cut first-page request restores its first flag so the
	 * next tab selection asks again, while a cut load-more leaves the page counter already
	 * advanced.
	 */
	private void cancelTask() {
		if (constructTask != null
				&& constructTask.getStatus() == AsyncTask.Status.RUNNING) {
			constructTask.cancel(true);
			if (!isConstrLoadMore)
				isConstrFirst = true;
		}

		if (eventTask != null
				&& eventTask.getStatus() == AsyncTask.Status.RUNNING) {
			eventTask.cancel(true);
			if (!isEventLoadMore)
				isEventFirst = true;
		}

		if (broadcastTask != null
				&& broadcastTask.getStatus() == AsyncTask.Status.RUNNING) {
			broadcastTask.cancel(true);
			if (!isBroadcastLoadMore)
				isBroadcastFirst = true;
		}
	}

	@Override
	public void roadFav() {
		setFavButton(GlobalData.Highway_IsAlreadyFav);
	}

	private class ConstructionTask extends
			AsyncTask<String, Integer, List<EventMDL>> {
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);

			// The footer or full loading state set in onPreExecute is ended before the result is
			// examined.
			if (isConstrLoadMore) {
				constructionView.setListFootEndLoad();
				isConstrLoadMore = false;
			} else {
				constructionView.setEndLoading();
			}
			// An empty or failed page shows the no-data view and returns before the accumulated
			// list is rebuilt.
			if (result == null || result.size() == 0) {
				constructionView.setLoadingNOdata();
				return;
			}

			if (result != null) {

				// Fewer than 10 rows is taken as the last page, so the footer is hidden; for
				// example 7 rows hides it.
				if (result.size() < 10) {
					constructionView.setHideListFoot(true);
				}
				constructs.addAll(result);
				constructionView.loadData(constructs);
			} else
				constructionView.setHideListFoot(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (isConstrLoadMore) {
				constructionView.setListFootLoading();
			} else {
				constructionView.setLoading();
			}
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];

			String pageindex = params[2];
			try {
				JSONObject result = new EventWS().GetTrafficEventsByByLines(
						ObjectHelper.Convert2Int(roadoldid), eventcode,
						ObjectHelper.Convert2Int(pageindex));
				if (JsonUtil.GetJsonStatu(result)) {
					Type type = new TypeToken<List<EventMDL>>() {
					}.getType();
					List<EventMDL> roadlist = (List<EventMDL>) JsonTransfer.fromJson(result,
							type);
					return roadlist;
				}
			} catch (Exception e) {
				Log.e("Exception", e + "");
			}
			return null;
		}
	}

	private class EventTask extends
			AsyncTask<String, Integer, List<EventMDL>> {
		// Set in doInBackground; events and influenceCon are changed only here on the main thread.
		String pageindex;
		List<EventMDL> activeInfluence;

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			// Page "1" starts a fresh list; later pages first remove the construction rows
			// appended last time so new incidents go before them, for example [e1..e10, c1, c2]
			// plus e11..e13 becomes [e1..e13, c1, c2].
			if (pageindex.equals("1")) {
				events.clear();
			} else {
				for (EventMDL con : influenceCon) {
					if (events.contains(con)) {
						events.remove(con);
					}
				}
			}
			// The construction rows are replaced only when that query succeeded; otherwise the
			// previous ones are kept and appended again.
			if (activeInfluence != null) {
				influenceCon.clear();
				influenceCon.addAll(activeInfluence);
			}
			if (isEventLoadMore) {
				eventView.setListFootEndLoad();
				isEventLoadMore = false;
			} else {
				eventView.setEndLoading();
			}
			if (result != null) {
				// Fewer than 10 incident rows hides the footer, as does a failed request.
				if (result.size() < 10) {
					eventView.setHideListFoot(true);
				}
				events.addAll(result);
			} else
				eventView.setHideListFoot(true);

			// 在事件列表后追加正在施工的计划施工事件
			if (influenceCon != null && influenceCon.size() > 0) {
				events.addAll(influenceCon);
			}

			// The list is shown when incidents or construction rows exist, otherwise the no-data
			// view.
			if (events != null && events.size() > 0) {

				eventView.loadEventWithConstr(events);
			} else
				eventView.setLoadingNOdata();

			Log.e("EventTask", "重大事件");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isEventLoadMore) {
				eventView.setListFootLoading();
			} else {
				eventView.setLoading();
			}
		}

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];
			pageindex = params[2];

			JSONObject result = new EventWS().GetTrafficEventsByByLines(
					ObjectHelper.Convert2Int(roadoldid), eventcode,
					ObjectHelper.Convert2Int(pageindex));

			// Each incident page also fetches the road's construction events with page 0 and keeps
			// those whose eventstatus is "1", to show after the incidents.
			JSONObject resultInfluence = new EventWS()
					.GetTrafficEventsByByLines(
							ObjectHelper.Convert2Int(roadoldid),
							EventTypeEnum.计划施工.getCode(), 0);
			List<EventMDL> listInfluence;
			if (JsonUtil.GetJsonStatu(resultInfluence)) {

				Type type = new TypeToken<List<EventMDL>>() {
				}.getType();

				listInfluence = (List<EventMDL>) JsonTransfer.fromJson(resultInfluence, type);

				activeInfluence = new ArrayList<EventMDL>();
				if (listInfluence != null && listInfluence.size() > 0) {
					for (EventMDL influeCon : listInfluence) {
						if (influeCon.getEventstatus().equals("1")) {
							activeInfluence.add(influeCon);
						}
					}
				}
			}

			if (JsonUtil.GetJsonStatu(result)) {
				Type type = new TypeToken<List<EventMDL>>() {
				}.getType();
				List<EventMDL> roadlist = (List<EventMDL>) JsonTransfer.fromJson(result, type);
				return roadlist;
			}
			return null;
		}
	}

	private class BroadcastTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			if (isBroadcastLoadMore) {
				isBroadcastLoadMore = false;
				broadcastView.setListFootEndLoad();
			} else {
				broadcastView.setEndLoading();
			}
			// A null response shows the failure view; a response whose status fails shows its
			// "msg" text as a toast.
			if (result == null) {
				broadcastView.setLoadFail();
			} else if (JsonUtil.GetJsonStatu(result)) {
				JSONArray jray = null;
				try {
					jray = result.getJSONArray("data");
					// An empty "data" array shows no data; a missing array leaves jray null and
					// shows no data below.
					if (jray.length() == 0) {
						broadcastView.setLoadingNOdata();
					} else {
						broadcastView.loadData(jray);
						// The footer is hidden when the array is shorter than the page number
						// times 10, for example 15 rows on page 2 is below 20.
						if (jray.length() < broadcastpage*10) {
							broadcastView.setHideListFoot(true);
						}
					}
				} catch (JSONException e) {
				}
				if (jray == null)
					broadcastView.setLoadingNOdata();
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
				broadcastView.setLoadFail();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isBroadcastLoadMore) {
				broadcastView.setListFootLoading();
			} else {
				broadcastView.setLoading();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String roadoldid = params[0];
			String pageid = params[1];
			JSONObject result = new NoticeWS().getBroadcastByRoadOldid(
					roadoldid, pageid);
			return result;
		}
	}
	
	/**
	 * Wraps the speech synthesizer and its callbacks; the activity keeps one instance and calls
	 * setType and playText to speak a row, cancel to stop.
	 */
	class VoiceRead implements SynthesizerListener {
		SpeechSynthesizer mTts = null;

		int textIndex;

		String type;

		public VoiceRead() {
			createTts();
		}

		// cancel destroys the synthesizer, so playText makes a new one with the same settings
		private void createTts() {
			// Settings: the "xiaoyan" voice, speed 50, volume 80 and the cloud engine.
			mTts = SpeechSynthesizer.createSynthesizer(FavRoadEventActivity.this, null);
			mTts.setParameter("voice_name", "xiaoyan");
			mTts.setParameter("speed", "50");
			mTts.setParameter("volume", "80");
			mTts.setParameter("engine_type", "cloud");
		}

		// 这是一个播放函数，调用这个函数就可以播放语音
		public void playText(String content) {

			if (mTts == null) {
				createTts();
			}
			// startSpeaking reports this object as listener; any code other than 0 and 21001 is
			// shown to the user in a toast.
			int code = mTts.startSpeaking(content, this);
			if (code != 0 && code != 21001) {
				DialogHelper.showTost(FavRoadEventActivity.this, "语音合成失败,错误码: "
						+ code);
			}
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {

		}

		// 播放完成后调用这个方法
		@Override
		public void onCompleted(SpeechError arg0) {

			// When a row finishes, the synthesizer is released, the flag cleared and both lists
			// redrawn so neither shows the row as playing.
			if (isSingal) {
				cancel();

				isSingal = false;
				map.put("broadcast", "0");
				eventView.getAdapter().notifyDataSetChanged();
				constructionView.getAdapter().notifyDataSetChanged();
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

		// 这个方法是用于停止播放
		public void cancel() {
			// Stopping also destroys the synthesizer and drops the reference, so the next playText
			// builds a new one.
			if (mTts != null) {
				mTts.stopSpeaking();
				mTts.destroy();
				mTts = null;
			}
		}
	}
}
