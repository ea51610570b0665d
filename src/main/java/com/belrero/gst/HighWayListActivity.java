/*
 * Shows five highway tabs in a ViewPager with a horizontally scrolling radio-button strip above
 * it. Checking a radio button runs GetCheckedChanged, which moves the pager and starts that tab's
 * load; swiping the pager checks the matching button, which runs the same method. Each load runs
 * an AsyncTask that calls web services or the local road table in the background and fills the
 * tab's fragment in onPostExecute. The tasks share eventJson, userid and the delete-mode flag
 * isClicked with the activity. onCreate must call init before loadData, because loadData fills the
 * list and adapter that init creates.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.belrero.adapter.FragmentAdapter;
import com.belrero.dialog.CCTVDialog;
import com.belrero.entity.CCTV;
import com.belrero.fragments.BaseFragment;
import com.belrero.fragments.CCTVGridViewFragment;
import com.belrero.gst.common.AllEntitiesOperater;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.fragment.CommonlyRoadFragment;
import com.belrero.gst.fragment.HighRoadFragment;
import com.belrero.gst.fragment.NewHighwayFragment;
import com.belrero.gst.fragment.NewNearRoadFragment;
import com.belrero.gst.model.CctvMDL;
import com.belrero.gst.model.CommonlyWayMDL;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.DataTrasferUtil;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.CctvWS;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.LineWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.DensityHelper;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab positions come from the order in loadData: 0 nearby, 1 favourite highways, 2 commonly used
 * routes, 3 all highways, 4 favourite snapshots. onPageSelected, GetCheckedChanged, onResume and
 * the index field all use these numbers.
 */
public class HighWayListActivity extends BaseActivity implements
		View.OnClickListener {

	HorizontalScrollView llTop;
	RadioGroup rgbHighWay;
	RadioButton rbHighWayNear, rbHighWayFav, rbCommonlyway, rbAllRoadList,
			rbSnapShotFav;
	ViewPager pager;
	FragmentAdapter adapter;

	NewNearRoadFragment nearRoadList;
	NewHighwayFragment allRoadListView;
	HighRoadFragment favRoadListView;
	CommonlyRoadFragment commonlyRoadListView;
	CCTVGridViewFragment favCCTVView;
	/**
	 * Each task field holds the latest task for its tab. An AsyncTask instance cannot be executed
	 * twice, so most load paths build a new task before calling execute.
	 */
	RoadNearTask roadNearTask;
	RoadListTask allRoadListTask;
	FavRoadListTask favRoadListTask;
	CommonlyRoadListTask commonlyRoadListTask;
	FavCCTVTask favCCTVTask;
	AMapLocation mLocation;
	CctvWS cctvWS;
	List<Fragment> views;
	/**
	 * True while the snapshot tab is in delete mode. The right button toggles it in onClick, and
	 * it is cleared when the tab is selected again or the favourites come back empty.
	 */
	boolean isClicked = false;
	CompoundButton tempButton;
	/**
	 * Run-once guards for the first load of the nearby, all-highways and commonly used tabs. Each
	 * is cleared by its load method.
	 */
	boolean isRoadNearFirst = true;
	boolean isAllRoadFirst = true;
	boolean isFavRoadFirst = true;
	boolean isCommonRoadFirst = true;
	boolean isFavCCTVFirst = true;
	boolean isFirstLoad = true;
	/**
	 * Filled by setIds from the nearby response and handed to the nearby fragment. Each call
	 * builds new lists.
	 */
	List<String> roadids, stationids, serviceids;
	String userid;

	/**
	 * Last per-road event response, written in the background by RoadNearTask, RoadListTask and
	 * FavRoadListTask. loadAllRoadList reuses it instead of fetching again, and FavRoadListTask
	 * fetches only while it is null.
	 */
	JSONObject eventJson = null;
	/**
	 * Marks which tab onResume must refresh. It is 1 after leaving for login or FavRoadActivity
	 * from the favourite highways tab, and 4 after leaving for login from the snapshot tab. A
	 * logged-in load of the matching tab resets it to 0.
	 */
	int index = 0;
	int selectIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_highwayroadlist);
		init();
		loadData();
		loadNearRoadList();
		// The tab the caller names, after the first layout has made the first page.
		pager.post(new Runnable() {
			@Override
			public void run() {
				// A missing extra gives 0, the nearby tab. A different position fires
				// onPageSelected, which checks the matching radio button and so runs
				// GetCheckedChanged.
				pager.setCurrentItem(getIntent().getIntExtra("index", 0));
			}
		});
	}

	/**
	 * Only the two login-dependent tabs are reloaded, and only when index shows the user left from
	 * them. Index 4 also redoes the right button, because login state may have changed while away.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (index == 1) {
			loadFavRoadList();
		} else if (index == 4) {
			loadFavCCTV();
			if (getCurrApplication().isLogin()) {
				setRightRes(R.drawable.btn_edit_selector);
				getRightButton().setTag("快拍收藏");
				getRightButton().setVisibility(View.VISIBLE);
			} else {
				getRightButton().setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Four of the five radio buttons are set to a quarter of the screen width (for example 1080 px
	 * gives 270 px each), so the strip is wider than the screen and llTop must scroll.
	 */
	private void init() {
		setTitle("高速快览");
		GlobalData.isTrafficEventActivity = false;
		// This may be null before the first fix. loadNearRoadList then asks for a location instead
		// of loading.
		mLocation = getCurrApplication().getmLocation();
		rgbHighWay = (RadioGroup) findViewById(R.id.rgbHighWay);
		rbHighWayNear = (RadioButton) findViewById(R.id.rbHighWayNear);
		rbHighWayFav = (RadioButton) findViewById(R.id.rbHighWayFav);
		rbCommonlyway = (RadioButton) findViewById(R.id.rbCommonlyway);
		rbAllRoadList = (RadioButton) findViewById(R.id.rbAllRoadList);
		rbSnapShotFav = (RadioButton) findViewById(R.id.rbSnapShotFav);
		pager = (ViewPager) findViewById(R.id.pager);
		llTop = (HorizontalScrollView) findViewById(R.id.llTop);
		int screenWidth = DensityHelper.getScreenWidth(this);
		ViewGroup.LayoutParams params = rbHighWayNear.getLayoutParams();
		params.width = screenWidth / 4;
		params = rbHighWayFav.getLayoutParams();
		params.width = screenWidth / 4;
		params = rbCommonlyway.getLayoutParams();
		params.width = screenWidth / 4;
		params = rbSnapShotFav.getLayoutParams();
		params.width = screenWidth / 4;

		// One right button serves every tab. Its tag, set when a tab is selected, chooses the
		// action in onClick.
		getRightButton().setOnClickListener(this);
		cctvWS = new CctvWS();
		views = new ArrayList<Fragment>();
		adapter = new FragmentAdapter(getSupportFragmentManager(), views);

		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The scroll offset is the radio group width times the position. For example,
				// width 1350 at position 2 gives 2700, which HorizontalScrollView clamps to its
				// furthest scroll. Calling setChecked in each branch fires the group listener, so
				// GetCheckedChanged also runs.
				int width = rgbHighWay.getWidth();
				if (position == 0) {
					rbHighWayNear.setChecked(true);
					llTop.scrollTo(0, 0);
				} else if (position == 1) {
					llTop.scrollTo(width, 0);
					rbHighWayFav.setChecked(true);
					if (getCurrApplication().isLogin()) {
						getRightButton().setVisibility(View.VISIBLE);
						getRightButton().setText("");
						getRightButton().setBackgroundResource(
								R.drawable.btn_fav_new1);
						getRightButton().setTag("高速收藏");
					}
				} else if (position == 2) {
					llTop.scrollTo(width * 2, 0);
					rbCommonlyway.setChecked(true);
					getRightButton().setVisibility(View.VISIBLE);
					getRightButton().setText("");
					getRightButton().setBackgroundResource(
							R.drawable.btn_fangxiang_f1);
					getRightButton().setTag("热点路线");
				} else if (position == 3) {
					llTop.scrollTo(width * 3, 0);
					rbAllRoadList.setChecked(true);
					getRightButton().setVisibility(View.INVISIBLE);
				} else {
					llTop.scrollTo(width * 4, 0);
					rbSnapShotFav.setChecked(true);
					if (getCurrApplication().isLogin()) {
						setRightRes(R.drawable.btn_edit_selector);
						getRightButton().setTag("快拍收藏");
						getRightButton().setVisibility(View.VISIBLE);
					} else {
						getRightButton().setVisibility(View.INVISIBLE);
					}
					// Returning to the snapshot tab always starts outside delete mode.
					if (isClicked) {
						isClicked = false;
						favCCTVView.hideDelete();
					}
					// The snapshot tab loads here, because its branch in GetCheckedChanged starts
					// no load.
					loadFavCCTV();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		rgbHighWay
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						GetCheckedChanged();
					}
				});

	}

	/**
	 * The order of views.add decides the pager positions. notifyDataSetChanged is needed because
	 * the adapter was built in init before the list was filled.
	 */
	private void loadData() {
		nearRoadList = new NewNearRoadFragment();
		allRoadListView = new NewHighwayFragment();
		favRoadListView = new HighRoadFragment();
		allRoadListView.setFav(false);
		favRoadListView.setFav(true);
		commonlyRoadListView = new CommonlyRoadFragment();
		favCCTVView = new CCTVGridViewFragment(this);
		favCCTVView.setMode(CCTVGridViewFragment.MODE_ONE_IMG);
		roadNearTask = new RoadNearTask();
		allRoadListTask = new RoadListTask();
		favRoadListTask = new FavRoadListTask();
		commonlyRoadListTask = new CommonlyRoadListTask();
		favCCTVTask = new FavCCTVTask();

		favRoadListView
				.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

					@Override
					public void load(int pageIndex) {
						// An AsyncTask instance can be executed only once, so a started task is
						// replaced by a fresh one before running.
						if (favRoadListTask.getStatus() != AsyncTask.Status.PENDING) {
							favRoadListTask = new FavRoadListTask();
						}
						favRoadListTask.execute(userid);
					}
				});

		// Uses the same task-replacement rule as the favourite-highway refresh.
		// CommonlyRoadListTask does not read its argument.
		commonlyRoadListView
				.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

					@Override
					public void load(int pageIndex) {
						if (commonlyRoadListTask.getStatus() != AsyncTask.Status.PENDING) {
							commonlyRoadListTask = new CommonlyRoadListTask();
						}
						commonlyRoadListTask.execute(userid);
					}
				});

		favCCTVView
				.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

					@Override
					public void load(int pageIndex) {
						loadFavCCTV();
					}
				});

		views.add(nearRoadList);
		views.add(favRoadListView);
		views.add(commonlyRoadListView);
		views.add(allRoadListView);
		views.add(favCCTVView);

		adapter.notifyDataSetChanged();
	}

	/**
	 * With no location yet, it shows loading and requests one. afterLocation stores the fix and
	 * calls back here. isRoadNearFirst stays true until a task actually starts, so that callback
	 * can still proceed.
	 */
	private void loadNearRoadList() {
		if (isRoadNearFirst) {
			if (mLocation != null) {
				nearRoadList.setLoading();
				LatLng point = new LatLng(mLocation.getLatitude(),
						mLocation.getLongitude());
				nearRoadList.setPoint(point);
				roadNearTask = new RoadNearTask();
				roadNearTask.execute("");
				isRoadNearFirst = false;
			} else {
				nearRoadList.setLoading();
				openLocation(true);

			}
		}
	}

	/**
	 * When eventJson is already present, it merges the counts into the locally stored road list
	 * with no network call. Otherwise RoadListTask fetches them. The guard is cleared either way,
	 * so later visits to the tab reload nothing.
	 */
	private void loadAllRoadList() {
		if (isAllRoadFirst) {
			if (eventJson == null) {
				allRoadListTask = new RoadListTask();
				allRoadListTask.execute("");
			} else {
				List<RoadOldMDL> mList = new RoadOldDAL(this)
						.SelectOrderByArea();
				setEventCount(mList, eventJson);
				allRoadListView.loadData(mList);
			}
			isAllRoadFirst = false;
		}
	}

	/**
	 * Unlike the run-once tabs, this runs on every selection and on resume. favRoadListTask is
	 * never null after loadData, so a new task is always built. An empty userid skips the load.
	 * Logged-out users see a login prompt that sets index to 1, so onResume reloads after login.
	 */
	private void loadFavRoadList() {
		if (getCurrApplication().isLogin()) {
			index = 0;
			userid = getCurrApplication().getUserLoginer(this).getUserid();
			if (!"".equals(userid)) {
				if (favRoadListTask != null) {
					favRoadListTask = new FavRoadListTask();
				}
				favRoadListTask.execute(userid);
				isFavRoadFirst = false;
			}
		} else {

			favRoadListView.setLoadingNOdata(R.drawable.icon_highway_nodata,
					"您还没有登录\n 马上去登录吧", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							index = 1;
							openActivity(ThirdLoginActivity.class);
						}
					}, "登录");
		}
	}

	/**
	 * Executes the instance built in loadData, at most once from here. Later reloads come through
	 * the fragment's refresh interface, which builds new tasks.
	 */
	private void loadCommonlyRoadList() {
		if (isCommonRoadFirst) {
			commonlyRoadListTask.execute("");
			isCommonRoadFirst = false;
		}
	}

	/**
	 * Called from onPageSelected, onResume and the snapshot fragment's refresh. It follows the
	 * same login, userid and index rules as loadFavRoadList, with 4 as the index to come back to.
	 */
	private void loadFavCCTV() {
		if (getCurrApplication().isLogin()) {
			index = 0;
			userid = getCurrApplication().getUserLoginer(this).getUserid();
			if (!"".equals(userid)) {
				if (favCCTVTask != null) {
					favCCTVTask = new FavCCTVTask();
				}
				favCCTVTask.execute(userid);
				isFavCCTVFirst = false;
			}
		} else {
			favCCTVView.setLoadingNOdata(R.drawable.icon_highway_nodata,
					"您还没有登录\n马上去登录吧", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							index = 4;
							openActivity(ThirdLoginActivity.class);
						}
					}, "登录");
		}
	}

	/**
	 * setCurrentItem here and setChecked in onPageSelected trigger each other. The cycle stops
	 * because each fires only when the page or checked state actually changes. The snapshot branch
	 * starts no load, since onPageSelected loads that tab.
	 */
	private void GetCheckedChanged() {
		if (rbHighWayNear.isChecked()) {
			getRightButton().setVisibility(View.INVISIBLE);
			pager.setCurrentItem(0);
			loadNearRoadList();

		} else if (rbHighWayFav.isChecked()) {
			pager.setCurrentItem(1);
			if (getCurrApplication().isLogin()) {
				getRightButton().setVisibility(View.VISIBLE);
				getRightButton().setText("");
				getRightButton().setBackgroundResource(R.drawable.btn_fav_new1);
				getRightButton().setTag("高速收藏");
			} else {
				getRightButton().setVisibility(View.INVISIBLE);
			}
			loadFavRoadList();
		} else if (rbCommonlyway.isChecked()) {
			pager.setCurrentItem(2);
			getRightButton().setVisibility(View.VISIBLE);
			getRightButton().setText("");
			getRightButton().setBackgroundResource(R.drawable.btn_fangxiang_f1);
			getRightButton().setTag("热点路线");
			loadCommonlyRoadList();
		} else if (rbAllRoadList.isChecked()) {
			pager.setCurrentItem(3);
			getRightButton().setVisibility(View.INVISIBLE);
			loadAllRoadList();
		} else if (rbSnapShotFav.isChecked()) {
			pager.setCurrentItem(4);
			if (getCurrApplication().isLogin()) {
				setRightRes(R.drawable.btn_edit_selector);
				getRightButton().setTag("快拍收藏");
			}
		}
	}

	/**
	 * Expects a data object holding three arrays of objects, such as roadoldid: [{roadoldid:
	 * "12"}]. The lists are rebuilt first, so a parse failure leaves them holding whatever was
	 * read before the failure.
	 */
	private void setIds(JSONObject result) {
		try {
			roadids = new ArrayList<String>();
			stationids = new ArrayList<String>();
			serviceids = new ArrayList<String>();
			JSONObject object = JsonUtil.GetJsonObject(result, "data");
			JSONArray jsonRoad = object.getJSONArray("roadoldid");
			JSONArray jsonStation = object.getJSONArray("stationid");
			JSONArray jsonService = object.getJSONArray("serviceid");
			for (int i = 0; i < jsonRoad.length(); i++) {
				JSONObject jsonRoad1 = (JSONObject) jsonRoad.opt(i);
				roadids.add(jsonRoad1.getString("roadoldid"));
			}

			for (int i = 0; i < jsonStation.length(); i++) {
				JSONObject jsonStation1 = (JSONObject) jsonStation.opt(i);
				stationids.add(jsonStation1.getString("stationid"));
			}

			for (int i = 0; i < jsonService.length(); i++) {
				JSONObject jsonService1 = (JSONObject) jsonService.opt(i);
				serviceids.add(jsonService1.getString("serviceid"));
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Reads result.data as per-road entries and writes type1 as the event count and type2 through
	 * setConCount onto the matching road. For example, {roadoldid: 5, type1: 2, type2: 1} gives
	 * road 5 an event count of 2 and 1 for setConCount. Entries whose road is not in roads are
	 * skipped.
	 */
	private void setEventCount(List<RoadOldMDL> roads, JSONObject result) {
		try {
			JSONArray jsonArray = result.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.opt(i);
				int roadOldId = JsonHelper.GetInt(object, "roadoldid");
				int eventCount = JsonHelper.GetInt(object, "type1");
				int conCount = JsonHelper.GetInt(object, "type2");
				RoadOldMDL roadOldMDL = AllEntitiesOperater.GetRoadOldByID(
						roadOldId, roads);
				if (roadOldMDL != null) {
					roadOldMDL.setConCount(conCount);
					roadOldMDL.setEventCount(eventCount);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Dispatches on the button's tag. 热点路线 flips the direction of the commonly used routes. 高速收藏
	 * sets index to 1 and opens FavRoadActivity, so returning reloads the favourites. Any other
	 * tag, in practice 快拍收藏, toggles delete mode and swaps the edit and complete icons.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBaseRight) {
			if ("热点路线".equals(v.getTag().toString())) {
				commonlyRoadListView.changeDirection();
			} else if ("高速收藏".equals(v.getTag().toString())) {
				index = 1;
				openActivity(FavRoadActivity.class);
			} else {
				if (!isClicked) {
					setRightRes(R.drawable.btn_complete_selector);
					favCCTVView.showDelete();
					isClicked = true;
				} else {
					setRightRes(R.drawable.btn_edit_selector);
					favCCTVView.hideDelete();
					isClicked = false;
				}
			}
		}
	}

	@Override
	protected void afterLocation(AMapLocation location) {
		super.afterLocation(location);
		if (mLocation == null) {
			mLocation = location;
			nearRoadList.setEndLoading();
			loadNearRoadList();
		}
	}

	/**
	 * Parameters are userid, camera id, then "like" or "unlike". Any value other than "like", in
	 * any letter case, removes the favourite.
	 */
	class CCTVLikeOrUnLikeTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (JsonUtil.GetJsonStatu(result)) {
				showShortToast("操作成功！");
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject object;
			if (params[2].equalsIgnoreCase("like")) {
				object = cctvWS.addFavouriteCCTV(params[0], params[1]);
			} else {
				object = cctvWS.deleteFavouriteCCTV(params[0], params[1]);
			}

			return object;
		}

	}

	/**
	 * Deletes using the activity's userid field set by loadFavCCTV. On success it reloads the
	 * favourite snapshots with a new FavCCTVTask.
	 */
	class deletefavcctv extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return new CctvWS().deleteFavouriteCCTV(userid, params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (JsonUtil.GetJsonStatu(result)) {
				showShortToast("取消收藏成功！");
				new FavCCTVTask().execute(userid);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 请求最近的高速列表
	 */
	private class RoadNearTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			nearRoadList.setLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			nearRoadList.setEndLoading();
			super.onPostExecute(result);
			if (result == null) {
				nearRoadList.setLoadFail();
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					setIds(result);
					nearRoadList.loadIds(roadids, stationids, serviceids,
							eventJson);
				} else {
					nearRoadList.setLoadingNOdata();
				}
			}
		}

		/**
		 * Runs only after loadNearRoadList has checked that mLocation is non-null. Both requests
		 * run one after the other off the UI thread, and eventJson is written before onPostExecute
		 * passes it to the fragment.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result = new LineWS().getRoadNearby(mLocation
					.getLongitude() + "", mLocation.getLatitude() + "");
			eventJson = new EventWS().GetRoadOldEvent();
			return result;
		}

	}

	/**
	 * 请求所有高速列表
	 */
	private class RoadListTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			allRoadListView.setLoading();
			super.onPreExecute();
		}

		/**
		 * Roads always come from the local table. Event counts are merged only when the event
		 * request succeeded, so a failure still shows the roads without counts.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			allRoadListView.setEndLoading();
			super.onPostExecute(result);
			List<RoadOldMDL> mList = new RoadOldDAL(HighWayListActivity.this)
					.SelectOrderByArea();
			if (result != null) {
				setEventCount(mList, result);
			}
			allRoadListView.loadData(mList);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Cached even when its status is not a success. loadAllRoadList and FavRoadListTask
			// later test only for null.
			eventJson = new EventWS().GetRoadOldEvent();
			if (JsonHelper.GetJsonStatu(eventJson)) {
				return eventJson;
			}

			return null;
		}

	}

	/**
	 * 请求常用路线
	 */
	private class CommonlyRoadListTask extends
			AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPostExecute(JSONObject result) {
			commonlyRoadListView.setEndLoading();
			super.onPostExecute(result);
			if (result == null) {
				commonlyRoadListView.setLoadFail();
			} else {
				// Converts the whole success response into route models through a Gson type token.
				List<CommonlyWayMDL> commonlyLines = (List<CommonlyWayMDL>) JsonTransfer.fromJson(
						result, new TypeToken<List<CommonlyWayMDL>>() {
						}.getType());
				commonlyRoadListView.loadData(commonlyLines);
			}
		}

		@Override
		protected void onPreExecute() {
			commonlyRoadListView.setLoading();
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Any exception or unsuccessful status becomes null, which onPostExecute shows as a
			// load failure.
			try {
				JSONObject result = new LineWS().getLines("0");
				if (JsonHelper.GetJsonStatu(result)) {
					return result;
				}
				return null;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * 请求收藏的高速
	 */
	private class FavRoadListTask extends
			AsyncTask<String, Integer, JSONObject> {
		/**
		 * Set in doInBackground and read in onPostExecute. A null or empty value means there are
		 * no favourite roads to show.
		 */
		List<RoadOldMDL> roads;
		boolean loadFailed = false;

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			favRoadListView.setEndLoading();
			// There are three outcomes. Found roads are shown, with event counts only if the event
			// response succeeded. An exception shows a load failure. Anything else shows the
			// empty-favourites placeholder.
			if (roads != null && roads.size() != 0) {
				if (result != null && JsonUtil.GetJsonStatu(result)) {
					setEventCount(roads, result);
					favRoadListView.loadData(roads);
				} else {
					favRoadListView.loadData(roads);
				}
			} else if (loadFailed) {
				favRoadListView.setLoadFail();
			} else {
				favRoadListView.setLoadingNOdata(R.drawable.icon_highway_nodata,
						"您还没有相关收藏\n马上去添加收藏吧", null, "");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			favRoadListView.setLoading();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String userid = params[0];
				JSONObject jsonObject = new UserWS().GetUserHighWayFav(userid);
				String ids = "";
				if (JsonHelper.GetJsonStatu(jsonObject)) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						// Joins the favourite road ids with commas. For example, three favourites
						// 3, 7 and 9 give "3,7,9", which RoadOldDAL.Select uses to read the local
						// road rows.
						if (i == 0) {
							ids += JsonHelper.GetJsonString(jsonObject2
									.getString("roadoldid"));
						} else {
							ids += ","
									+ JsonHelper.GetJsonString(jsonObject2
											.getString("roadoldid"));
						}
					}
				}
				if (ids == null || ids.equals("")) {
					return null;
				} else {
					roads = new RoadOldDAL(HighWayListActivity.this)
							.Select(ids);
					if (roads != null && roads.size() > 0) {
						// Reuses an event response from an earlier task and requests one only when
						// none is cached.
						if(eventJson==null){
							eventJson = new EventWS().GetRoadOldEvent();
						}
						if (JsonHelper.GetJsonStatu(eventJson)) {
							return eventJson;
						}
					}

					return null;
				}
			} catch (Exception e) {
				loadFailed = true;
				return null;
			}
		}
	}

	/**
	 * 请求收藏的快拍
	 */
	private class FavCCTVTask extends AsyncTask<String, Integer, List<CctvMDL>> {
		@Override
		protected void onPostExecute(List<CctvMDL> result) {
			super.onPostExecute(result);
			favCCTVView.setEndLoading();
			// An empty result leaves delete mode and hides the right button, because there is
			// nothing to edit.
			if (result == null || result.size() == 0) {
				favCCTVView.setLoadingNOdata(R.drawable.icon_highway_nodata,
						"您还没有相关收藏\n马上去添加收藏吧", null, "");
				if (isClicked) {
					isClicked = false;
					setRightRes(R.drawable.btn_edit_selector);
				}
				if (getRightButton().getVisibility() == View.VISIBLE) {
					getRightButton().setVisibility(View.INVISIBLE);
				}
			} else {
				// Shows the button again once favourites exist, for example after a reload on this
				// tab.
				if (getRightButton().getVisibility() == View.INVISIBLE) {
					getRightButton().setVisibility(View.VISIBLE);
				}
				List<CCTV> cctvs = DataTrasferUtil.getFavCCTV(result,
						HighWayListActivity.this);
				favCCTVView
						.setInterface(new CCTVDialog.ICCTVDialogInfaterface() {

							@Override
							public void onRightClick(CCTV data, int index) {
							}

							@Override
							public void delFav(String id) {
								deletefavcctv deletefavcctv = new deletefavcctv();
								deletefavcctv.execute(id);
							}

							@Override
							public void onLeftClick(CCTV data,
									CompoundButton buttonView, boolean isCheck) {

								UserMDL user = getCurrApplication()
										.getUserLoginer(HighWayListActivity.this);
								tempButton = buttonView;
								if (user == null) {
									showShortToast("请先登录");
									// Not logged in, so the toggle is reverted to its state before
									// the click.
									buttonView.setChecked(isCheck ? false : true);
								} else {
									String userid = user.getUserid();
									String cctvid = data.getPoiId();
									CCTVLikeOrUnLikeTask task = new CCTVLikeOrUnLikeTask();
									task.execute(userid, cctvid, isCheck ? "like"
											: "unlike");
								}
							}
						});

				favCCTVView.loadData(cctvs);
				// Keeps the delete marks after a reload while still in delete mode, such as the
				// reload that follows a successful deletefavcctv.
				if (isClicked && cctvs.size() > 0) {
					favCCTVView.showDelete();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			favCCTVView.setLoading();
			super.onPreExecute();
		}

		@Override
		protected List<CctvMDL> doInBackground(String... params) {
			String userid = params[0];
			try {
				JSONObject result = new CctvWS().getFavouriteCCTV(userid);
				if (JsonHelper.GetJsonStatu(result)) {
					List<CctvMDL> mList = (List<CctvMDL>) JsonTransfer.fromJson(result,
							new TypeToken<List<CctvMDL>>() {
							}.getType());
					return mList;
				}
				return null;
			} catch (Exception e) {
				return null;
			}
		}
	}
}
