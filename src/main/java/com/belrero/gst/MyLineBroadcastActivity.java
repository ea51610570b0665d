/*
 * Shows traffic events and construction items for one road line in two pager tabs, fetches them
 * page by page in background tasks, and reads a chosen item aloud through a speech synthesizer.
 * The radio group and the ViewPager drive each other: a tab change calls GetCheckedChanged, which
 * moves the pager and starts that tab's first load, while swiping checks the matching radio
 * button. Each tab keeps its own page counter, result list, load-more flag and first-load flag,
 * and the fragment's refresh callback bumps the counter and runs a task. The map, isSingal and
 * read fields are shared by both lists' broadcast handlers, so a new click clears the flag on the
 * row that was playing before.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.belrero.gst.fragment.EventFragment;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyLineBroadcastActivity extends BaseHighwayActivity implements View.OnClickListener {

	/**
	 * Tab selectors; init hides rbOutLine and rbBroadcast, so only the event and construction
	 * buttons are visible.
	 */
	RadioGroup rbgEventType;
	RadioButton rbOutLine;
	RadioButton rbTrafficEvent;
	RadioButton rbConstruction;
	RadioButton rbBroadcast;

	ViewPager pager;
	FragmentAdapter adapter;
	/**
	 * Page 0 is eventView and page 1 is constructionView; onPageSelected and GetCheckedChanged
	 * rely on this order.
	 */
	List<Fragment> views;

	/**
	 * True while a task fetches a further page rather than the first one; it selects footer versus
	 * full loading indicators and is cleared in onPostExecute.
	 */
	boolean isEventLoadMore = false;
	boolean isConstrLoadMore = false;
	/**
	 * Lets loadConstruction and loadEvent start the first page only once; cancelTask sets them
	 * back when a first-page load is cut off.
	 */
	boolean isConstrFirst = true;
	boolean isEventFirst = true;

	ConstructionTask constructTask;
	EventTask eventTask;

	EventFragment constructionView;
	EventFragment eventView;

	/**
	 * 1-based page numbers sent to the web service; load-more increments before executing, so the
	 * second request asks for page 2.
	 */
	int constructionpage = 1;
	int eventpage = 1;

	String roadlineid;
	String shortname;
	String direction;
	String fromcity;
	String tocity;
	String fromstation;
	String tostation;

	/**
	 * Results accumulated across pages; the whole list is passed to the fragment after each fetch.
	 */
	List<EventMDL> events;
	List<EventMDL> constructs;
	/**
	 * Makes the first loadEventData call load even when the direction has not changed.
	 */
	boolean isFirst = true;

	boolean isPlay = false;
	boolean isSingal = false;

	VoiceRead read;

	/**
	 * Row picked for playback; its "broadcast" value is "1" while it plays and "0" otherwise.
	 */
	HashMap<String, String> map = null;

	GeoPoint mGeoPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseHighwayContentView(R.layout.activity_trafficevent);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalData.isTrafficEventActivity = true;

		Log.e("FavRoadEventActivity", "loadData()");
		// Re-applies the checked tab on each resume; since the first-load flags stay false after a
		// load, this only refetches a tab whose first load was cancelled in onPause.
		GetCheckedChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops running fetches when the screen leaves the foreground; cancelTask also re-arms an
		// interrupted first load.
		cancelTask();
	}

	private void init() {
		Intent intent = getIntent();
		// Assumes the starting intent carries extras; getExtras returns null otherwise and the
		// reads below would throw.
		Bundle bundle = intent.getExtras();
		roadlineid = bundle.getString("roadlineid");
		shortname = bundle.getString("ShortName");
		direction = bundle.getString("direction");
		fromcity = bundle.getString("fromcity");
		tocity = bundle.getString("tocity");
		fromstation = bundle.getString("fromstation");
		tostation = bundle.getString("tostation");
		setStarEnd(fromcity, fromstation, tocity, tostation);
		rbgEventType = (RadioGroup) this.findViewById(R.id.rbgEventType);
		rbOutLine = (RadioButton) this.findViewById(R.id.rbOutLine);
		rbTrafficEvent = (RadioButton) this.findViewById(R.id.rbTrafficEvent);
		rbConstruction = (RadioButton) this.findViewById(R.id.rbConstruction);
		rbBroadcast = (RadioButton) findViewById(R.id.rbBroadcast);

		rbOutLine.setVisibility(View.GONE);
		rbBroadcast.setVisibility(View.GONE);

		pager = (ViewPager) findViewById(R.id.pager);

		constructionView = new EventFragment();
		eventView = new EventFragment();

		events = new ArrayList<EventMDL>();
		constructs = new ArrayList<EventMDL>();

		loadDirection(direction);
		// Building VoiceRead creates and configures the synthesizer now, before any broadcast
		// click.
		read = new VoiceRead();

		views = new ArrayList<Fragment>();

		views.add(eventView);
		views.add(constructionView);

		adapter = new FragmentAdapter(getSupportFragmentManager(), views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the radio group in step with swipes; checking a button fires the group
				// listener, which may start that tab's first load.
				if (arg0 == 0)
					rbTrafficEvent.setChecked(true);
				else if (arg0 == 1)
					rbConstruction.setChecked(true);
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
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				GetCheckedChanged();
			}
		});

		constructionView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			@Override
			public void load(int index) {
				// The flag is set before execute so onPreExecute shows the footer spinner; a
				// finished task is replaced because an AsyncTask instance can run only once.
				isConstrLoadMore = true;
				if (constructTask.getStatus() == AsyncTask.Status.FINISHED) {
					constructTask = new ConstructionTask();
				}
				// Incremented before the arguments are built, so after page 1 this requests page
				// 2.
				constructionpage++;
				constructTask.execute(new String[] { roadlineid, EventTypeEnum.计划施工.getCode(), String.valueOf(constructionpage) });
			}
		});

		eventView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {
			@Override
			public void load(int index) {
				isEventLoadMore = true;
				// Same load-more flow as the construction list, also creating a task when none
				// exists yet.
				if (eventTask == null || eventTask.getStatus() == AsyncTask.Status.FINISHED) {
					eventTask = new EventTask();
				}
				eventpage++;
				eventTask.execute(new String[] { roadlineid, EventTypeEnum.重大事件.getCode(), String.valueOf(eventpage) });
			}
		});

		// After 500 ms on the main thread, checking rbTrafficEvent fires the group listener and
		// the first event load, then the broadcast handlers are attached to both adapters.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rbTrafficEvent.setChecked(true);
				initBroadcastListener();
			}
		}, 500);
	}

	private void initBroadcastListener() {
		// A click toggles playback of the row's Content, sets every other row of this list to "0",
		// and first resets a playing row from the other list.
		eventView.getAdapter().setOnBroadcastClick(new EventListAdapter.onBroadcastClick() {

			@Override
			public void onBroadcast(int position, ArrayList<HashMap<String, String>> maps) {
				// A previous row whose eventtype is not the event code came from the construction
				// list, so it is reset, that list redrawn and speech stopped before this list
				// takes over.
				if (isSingal && map != null) {
					if (!map.get("eventtype").equalsIgnoreCase(EventTypeEnum.重大事件.getCode())) {
						map.put("broadcast", "0");
						constructionView.getAdapter().notifyDataSetChanged();
						read.cancel();
					}
				}

				for (int i = 0; i < maps.size(); i++) {
					HashMap<String, String> m = maps.get(i);
					if (i != position) {
						m.put("broadcast", "0");
					}
				}

				// Toggle: a row at "0" starts speaking and becomes "1"; a row at "1" stops and
				// returns to "0". Clicking row 2 twice plays and then stops it.
				map = maps.get(position);
				String broadcast = map.get("broadcast");
				if ("0".equalsIgnoreCase(broadcast)) {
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

		constructionView.getAdapter().setOnBroadcastClick(new EventListAdapter.onBroadcastClick() {
			@Override
			public void onBroadcast(int position, ArrayList<HashMap<String, String>> maps) {

				if (isSingal && map != null) {
					// Mirror of the event handler: a previous row whose eventtype is not the
					// construction code belonged to the event list and is reset there.
					if (!map.get("eventtype").equalsIgnoreCase(EventTypeEnum.计划施工.getCode())) {
						map.put("broadcast", "0");
						eventView.getAdapter().notifyDataSetChanged();
						read.cancel();
					}
				}

				for (int i = 0; i < maps.size(); i++) {
					HashMap<String, String> m = maps.get(i);
					if (i != position) {
						m.put("broadcast", "0");
					}
				}

				map = maps.get(position);
				String broadcast = map.get("broadcast");
				if ("0".equalsIgnoreCase(broadcast)) {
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

	@Override
	public void changeDirection() {
		// Defers to loadEventData, which compares GlobalData.Highway_Direction with the stored
		// direction.
		loadEventData();
	}

	private void loadEventData() {
		// The first call swaps the title and loads whatever the direction; later calls act only
		// when GlobalData holds a different non-null direction.
		if (isFirst) {
			if (GlobalData.Highway_Direction != null && !GlobalData.Highway_Direction.equals(direction)) {
				this.direction = GlobalData.Highway_Direction;
			}
			isFirst = false;
			changeDirTitle();
			loadEvent();
		} else {
			if (GlobalData.Highway_Direction != null && !GlobalData.Highway_Direction.equals(direction)) {
				this.direction = GlobalData.Highway_Direction;
				changeDirTitle();
				loadEvent();
			}
		}
	}

	private void changeDirTitle() {
		// Swaps start and end city and station so the title reverses; two calls restore the first
		// order.
		String tmp = fromcity;
		fromcity = tocity;
		tocity = tmp;

		tmp = fromstation;
		fromstation = tostation;
		tostation = tmp;
		setStarEnd(fromcity, fromstation, tocity, tostation);
	}

	@Override
	public void onClick(View v) {
	}

	/** 道路施工信息 */
	private class ConstructionTask extends AsyncTask<String, Integer, List<EventMDL>> {
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			// Stops the same indicator onPreExecute started and clears the load-more flag for the
			// next request.
			if (isConstrLoadMore) {
				constructionView.setListFootEndLoad();
				isConstrLoadMore = false;
			} else {
				constructionView.setEndLoading();
			}

			// No result and nothing held shows the empty state; a result is appended and the full
			// list reloaded, with the footer hidden when fewer than 10 arrive, taken as the last
			// page; a failure with earlier data only hides the footer. Example: 7 items on page 3
			// are appended and no further load-more is offered.
			if (result == null && constructs.size() == 0) {
				constructionView.setLoadingNOdata();
			} else if (result != null) {
				if (result.size() < 10) {
					constructionView.setHideListFoot(true);
				}
				constructs.addAll(result);
				constructionView.loadData(constructs);
			} else {
				constructionView.setHideListFoot(true);
			}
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

		@SuppressWarnings("unchecked")
		@Override
		protected List<EventMDL> doInBackground(String... params) {
			// Parameters are line id, event type code and page index as strings, converted to ints
			// for the service call.
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];

			try {
				EventWS ws = new EventWS();
				JSONObject json = ws.GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid), eventcode, ObjectHelper.Convert2Int(pageindex));
				// The parsed list is returned only when the JSON status check passes; a bad status
				// or any exception gives null, which onPostExecute treats as failure.
				if (JsonUtil.GetJsonStatu(json)) {
					return (List<EventMDL>) JsonTransfer.fromJson(json, new TypeToken<List<EventMDL>>() {
					}.getType());
				}
			} catch (Exception ex) {
				Log.e("Exception", ex + "");
			}
			return null;
		}
	}

	/** 重大事件信息 */
	private class EventTask extends AsyncTask<String, Integer, List<EventMDL>> {
		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			if (isEventLoadMore) {
				eventView.setListFootEndLoad();
				isEventLoadMore = false;
			} else {
				eventView.setEndLoading();
			}

			// Unlike the construction task, an empty result also shows the empty state when
			// nothing is held.
			if ((result == null || result.size() == 0) && events.size() == 0) {
				eventView.setLoadingNOdata();
			} else if (result != null) {
				if (result.size() < 10) {
					eventView.setHideListFoot(true);
				}
				events.addAll(result);
				eventView.loadData(events);
			} else {
				eventView.setHideListFoot(true);
			}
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

		@SuppressWarnings("unchecked")
		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String roadoldid = params[0];
			String eventcode = params[1];
			String pageindex = params[2];

			// Page 1 empties the shared list before fetching, so a fresh first load does not
			// append to old rows; this runs on the background thread.
			if (pageindex.equals("1"))
				events.clear();

			try {
				EventWS ws = new EventWS();
				JSONObject json = ws.GetTrafficEventsByByLines(ObjectHelper.Convert2Int(roadoldid), eventcode, ObjectHelper.Convert2Int(pageindex));
				if (JsonUtil.GetJsonStatu(json)) {
					return (List<EventMDL>) JsonTransfer.fromJson(json, new TypeToken<List<EventMDL>>() {
					}.getType());
				}
			} catch (Exception ex) {
				Log.e("Exception", ex + "");
			}
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the synthesizer created in VoiceRead's constructor.
		if (read != null && read.mTts != null) {
			read.mTts.stopSpeaking();
			read.mTts.destroy();
		}
		Log.e("TrafficEvent", "onPause");
	}

	/* 选择 */
	private void GetCheckedChanged() {
		// Index 0 is events and 1 is construction, matching the views order; each load call does
		// nothing once its tab's first load has started.
		if (rbTrafficEvent.isChecked()) {
			pager.setCurrentItem(0);
			loadEvent();
		} else if (rbConstruction.isChecked()) {
			pager.setCurrentItem(1);
			loadConstruction();
		}
	}

	/** 道路施工信息 */
	private void loadConstruction() {
		// Only the first call creates and runs a task with the current page counter; later pages
		// come from the fragment's refresh callback.
		if (isConstrFirst) {
			constructTask = new ConstructionTask();
			isConstrFirst = false;
			constructTask.execute(new String[] { roadlineid, EventTypeEnum.计划施工.getCode(), String.valueOf(constructionpage) });
		}
	}

	/** 重大事件信息 */
	private void loadEvent() {
		if (isEventFirst) {
			eventTask = new EventTask();
			isEventFirst = false;
			eventTask.execute(new String[] { roadlineid, EventTypeEnum.重大事件.getCode(), String.valueOf(eventpage) });
		}
	}

	/** 取消任务 */
	private void cancelTask() {
		// Only running tasks are cancelled; the first-load flag is re-armed only for a cut-off
		// first page, so the next resume refetches it, while an interrupted load-more is not
		// retried here.
		if (constructTask != null && constructTask.getStatus() == AsyncTask.Status.RUNNING) {
			constructTask.cancel(true);
			if (!isConstrLoadMore)
				isConstrFirst = true;
		}
		if (eventTask != null && eventTask.getStatus() == AsyncTask.Status.RUNNING) {
			eventTask.cancel(true);
			if (!isEventLoadMore)
				isEventFirst = true;
		}
	}

	/* 语音播报 */
	class VoiceRead implements SynthesizerListener {
		/**
		 * Created with this activity as context in the constructor and destroyed in onDestroy.
		 */
		SpeechSynthesizer mTts = null;
		int textIndex;
		String type;

		public VoiceRead() {
			mTts = SpeechSynthesizer.createSynthesizer(MyLineBroadcastActivity.this, null);
			mTts.setParameter("voice_name", "xiaoyan");
			mTts.setParameter("speed", "50");
			mTts.setParameter("volume", "80");
			mTts.setParameter("engine_type", "cloud");
		}

		public void playText(String text) {

			// Playback runs asynchronously with this object as listener; non-zero codes other than
			// the one noted below appear in a toast.
			int code = mTts.startSpeaking(text, this);

			// 21001 is a warning code from the synthesizer, not a failure
			if (code != 0 && code != 21001) {
				DialogHelper.showTost(MyLineBroadcastActivity.this, "语音合成失败,错误码: " + code);
			}
		}

		public void setType(String type) {
			this.type = type;
		}

		@Override
		public void onBufferProgress(int arg0, int arg1, int arg2, String arg3) {
		}

		@Override
		public void onCompleted(SpeechError arg0) {
			// When speech ends while a row is marked playing, that row goes back to "0" and both
			// lists are redrawn, since it may belong to either adapter.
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

		/**
		 * Stops speech without releasing the synthesizer, so the next playText can reuse it.
		 */
		public void cancel() {
			if (mTts != null) {
				mTts.stopSpeaking();
			}
		}
	}

}
