/*
 * Drives the app's highway screens end to end under Robolectric against the stub server started
 * once for the class. Each test goes from splash to home, waits for the local road and camera
 * tables to fill, then clicks through the highway list, one road's tab activity and the tab
 * contents, checking visible texts, adapter items, map markers and dialogs. Logins go straight
 * through UserWS and then put the user and the login flag on CurrApplication, so screens opened
 * later see a session. Tab contents are built from the intent each tab spec holds. Some tests swap
 * the AsyncTask executor to force fast or stalled background work, and restore it at once.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gststub.GstServer;

/** Highway jobs: highway list, one road's four tabs, favourite roads and cameras, hot lines. */
@RunWith(RobolectricTestRunner.class)
public class HighwayJobsTest {

	/**
	 * Static and never reset, so every login in the class registers a different phone number: the
	 * first call builds "1380000" + 1001 = "13800001001", the next "13800001002".
	 */
	static int users = 0;

	/**
	 * Runs once before the class; startServer also puts the device back at the position the
	 * nearby-roads expectations depend on.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	/** The start: splash, home, and the data sync that fills the local road tables. */
	private MainActivity start() throws Exception {
		// Home counts as ready only when both local tables have rows, so later steps that open
		// roads or cameras do not race the sync; if they stay empty past the wait, home() throws.
		return AppRunner.home(main -> new RoadOldDAL(main).SelectOrderByArea().size() > 0 && new DevicePoiDAL(main).Select().size() > 0);
	}

	/** A registered, logged-in user, through the app's own UserWS calls. */
	private UserMDL login() throws Exception {
		// The pre-increment makes the first suffix 1001, not 1000.
		String ucode = "1380000" + (1000 + ++users);
		UserWS ws = new UserWS();
		// Must come before register: GstServer.lastCode() returns the code this request produced,
		// and register is rejected without it.
		ws.getCode("dev1", ucode);
		assertTrue(com.belrero.util.JsonUtil.GetJsonStatu(ws.register("dev1", ucode, "pw123", "robo", "1.0", GstServer.lastCode())));
		// The login reply JSON is parsed into a UserMDL; the password is then set on the object by
		// hand, so code reading it from the stored user gets the one used here.
		UserMDL user = (UserMDL) JsonTransfer.fromJson(ws.login(ucode, "pw123"), new TypeToken<UserMDL>() {
		}.getType());
		user.setPassword("pw123");
		// Sets the session the screens read without going through the login screen.
		CurrApplication.getCurrApplication().setUserLoginer(user);
		CurrApplication.getCurrApplication().setLogin(true);
		return user;
	}

	private HighWayListActivity highwayList(MainActivity main) throws Exception {
		// The highway button may not exist right when home is ready; if it never appears, the
		// click below throws NullPointerException.
		AppRunner.waitFor(() -> main.findViewById(R.id.btnHighway) != null, 5000);
		main.findViewById(R.id.btnHighway).performClick();
		return AppRunner.follow(HighWayListActivity.class, 5000);
	}

	/**
	 * Matches on containment, so a fragment of a longer text is enough; hidden views never match
	 * because AppRunner.texts skips views that are not shown.
	 */
	private static boolean shows(Activity a, String text) {
		for (String t : AppRunner.texts(a))
			if (t.contains(text))
				return true;
		return false;
	}

	@Test
	public void highwayListTabs() throws Exception {
		MainActivity main = start();
		login();
		HighWayListActivity list = highwayList(main);
		// nearby: roads around the position with their event counts, toll stations with distances
		assertTrue(AppRunner.waitFor(() -> shows(list, "广佛高速") && shows(list, "沙贝"), 10000));
		// The screen's texts are the failure message, so a wrong distance shows what was drawn.
		assertTrue(AppRunner.texts(list).toString(), shows(list, "7.42公里"));
		list.findViewById(R.id.rbCommonlyway).performClick();
		assertTrue(AppRunner.waitFor(() -> shows(list, "(火村)") && shows(list, "(皇岗)"), 10000));
		list.findViewById(R.id.rbAllRoadList).performClick();
		ListView all = (ListView) list.allRoadListView.getView().findViewById(R.id.listview);
		// The all-roads list fills asynchronously; the wait needs exactly three rows before item 0
		// is inspected.
		assertTrue(AppRunner.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3, 10000));
		// Row 0 is checked through its toString, so this depends on the model printing ShortName
		// and EventCount.
		assertTrue(all.getAdapter().getItem(0).toString().contains("ShortName=广深高速") && all.getAdapter().getItem(0).toString().contains("EventCount=2"));
		list.findViewById(R.id.rbHighWayFav).performClick();
		// A freshly registered user has no favourite roads, so the tab shows its empty text.
		assertTrue(AppRunner.waitFor(() -> shows(list, "您还没有相关收藏"), 5000));
	}

	/** Opens the road from the all-roads tab as the user does; the tab screen the app starts. */
	private AllRoadDetailTabActivity openRoad(HighWayListActivity list, String name) throws Exception {
		list.findViewById(R.id.rbAllRoadList).performClick();
		assertTrue(AppRunner.waitFor(() -> shows(list, name), 5000));
		ListView lv = (ListView) list.allRoadListView.getView().findViewById(R.id.listview);
		// Every row whose text contains the name is clicked, not only the first; if several match,
		// follow takes the first started AllRoadDetailTabActivity.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i).toString().contains(name))
				lv.performItemClick(null, i, 0);
		return AppRunner.follow(AllRoadDetailTabActivity.class, 5000);
	}

	/** The tab's content activity, started with the intent the tab activity gave its tab. */
	private static <T extends Activity> T tab(android.app.TabActivity host, String tag, Class<T> cls) {
		return tabController(host, tag, cls).get();
	}

	/** The same, with its controller, through which the tab host pauses and resumes it. */
	private static <T extends Activity> ActivityController<T> tabController(android.app.TabActivity host, String tag, Class<T> cls) {
		// The spec is found by tag and its intent must name the expected class, so a changed tab
		// layout fails here instead of at a later cast.
		android.widget.TabHost.TabSpec spec = org.robolectric.Shadows.shadowOf(host.getTabHost()).getSpecByTag(tag);
		Intent intent = org.robolectric.Shadows.shadowOf(spec).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the new activity through create, start, post-create, resume and visible,
		// as a tab host would.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The shown views with the given id under root. */
	private static List<View> views(View root, int id) {
		List<View> out = new java.util.ArrayList<View>();
		// isShown is true only when the view and all its ancestors are visible, so nothing under a
		// hidden parent is collected even though the recursion still walks it.
		if (root.getId() == id && root.isShown())
			out.add(root);
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++)
				out.addAll(views(((android.view.ViewGroup) root).getChildAt(i), id));
		return out;
	}

	/** The stations whose shown buttons have one of the ids. */
	private static List<String> stations(View root, int... ids) {
		// Ids are taken in the order given and each id's buttons in tree order; that order is what
		// roadQuickView's expected string encodes.
		List<String> out = new java.util.ArrayList<String>();
		for (int id : ids)
			for (View b : views(root, id))
				out.add(((com.belrero.gst.model.RoadStationSiteMDL) b.getTag()).getStationName());
		return out;
	}

	/** A user report on the road, sent through the app's own NoticeWS call. */
	private void report(UserMDL user, String text) {
		// GetJsonStatu on the reply must be true, meaning the server accepted the report.
		assertTrue(com.belrero.util.JsonUtil.GetJsonStatu(new com.belrero.gst.webservice.NoticeWS().sendReport(user.getUserid(), "113.6", "22.95", "广深高速 K40", "拥堵", text, "1", "1", "深圳方向", "0103", "0104", "")));
	}

	@Test
	public void roadQuickView() throws Exception {
		MainActivity main = start();
		// The report goes in before the road opens, so the tabs load it with their first requests.
		report(login(), "K40 车多缓行");
		AllRoadDetailTabActivity road = openRoad(highwayList(main), "广深高速");
		assertEquals("2", ((android.widget.Button) road.findViewById(R.id.btnEventcount)).getText().toString());
		SimpleTrafficLiveSiteActivity quick = tab(road, "tab1", SimpleTrafficLiveSiteActivity.class);
		// The wait's result is ignored: the asserts below name what is missing. A GONE progress
		// bar marks the quick view's load as done.
		AppRunner.waitFor(() -> shows(quick, "福永") && quick.findViewById(R.id.pbReport).getVisibility() == View.GONE, 8000);
		assertTrue(Integer.parseInt(((android.widget.TextView) quick.findViewById(R.id.tvAlarmCount)).getText().toString()) > 0);
		assertEquals("2", ((android.widget.TextView) quick.findViewById(R.id.tvEventCount)).getText().toString());
		assertTrue(shows(quick, "广州方向") && shows(quick, "深圳方向"));
		View root = quick.getWindow().getDecorView();
		// event buttons at K50 and K110, works buttons at K90, in both directions
		assertEquals("[东莞, 福永, 长安, 皇岗] [长安, 福永]", stations(root, R.id.btn_event_left, R.id.btn_event_right) + " " + stations(root, R.id.btn_com_left, R.id.btn_com_right));
		views(root, R.id.btn_vms_right).get(0).performClick();
		// The variable sign dialog is opened by the first right-side VMS button; its text must
		// name the road, direction and message.
		AppRunner.waitFor(() -> AppRunner.dialogTexts().contains("往广州"), 5000);
		assertTrue(AppRunner.dialogTexts(), AppRunner.dialogTexts().contains("广深高速 往广州 注意保持车距 谨慎驾驶"));
		ShadowDialog.getLatestDialog().dismiss();
		// an event's time of day as it occurred (occtime 2024-05-20 08:15:00)
		views(root, R.id.btn_event_left).get(0).performClick();
		AppRunner.waitFor(() -> AppRunner.dialogTexts().contains("K50处发生多车追尾"), 5000);
		assertTrue(AppRunner.dialogTexts(), AppRunner.dialogTexts().contains("2024-05-20 08:15:00"));
		ShadowDialog.getLatestDialog().dismiss();
		// a fast background thread: the dialog's task ends, and posts its result, within the click
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		views(root, R.id.btn_service_left).get(0).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		AppRunner.waitFor(() -> AppRunner.dialogTexts().contains("餐饮：中餐、快餐、便利店"), 5000);
		assertTrue(AppRunner.dialogTexts(), AppRunner.dialogTexts().contains("餐饮：中餐、快餐、便利店"));
		ShadowDialog.getLatestDialog().dismiss();
		views(root, R.id.btn_camera_left).get(0).performClick();
		AppRunner.waitFor(() -> AppRunner.dialogTexts().contains("K3+100"), 5000);
		assertTrue(AppRunner.dialogTexts(), AppRunner.dialogTexts().contains("广深高速 K3+100"));
	}

	@Test
	public void roadEvents() throws Exception {
		MainActivity main = start();
		report(login(), "K40 车多缓行");
		AllRoadDetailTabActivity road = openRoad(highwayList(main), "广深高速");
		// The controller is kept so the test can pause and resume the tab as the host does when
		// the user switches tabs.
		ActivityController<FavRoadEventActivity> tab2 = tabController(road, "tab2", FavRoadEventActivity.class);
		FavRoadEventActivity ev = tab2.get();
		// a slow server: the first load is still under way when the user goes to another tab (the host pauses this one) and back
		ShadowPausedAsyncTask.overrideExecutor(r -> {
		});
		// Waits only until the activity has created its task; after the executor is restored,
		// pause and resume must start a load that completes, or the next wait fails.
		AppRunner.waitFor(() -> ev.eventTask != null, 3000);
		ShadowPausedAsyncTask.overrideExecutor(null);
		tab2.pause().resume();
		assertTrue(AppRunner.waitFor(() -> shows(ev, "K50处发生多车追尾"), 8000));
		ev.findViewById(R.id.rbTrafficEvent).performClick();
		// vmsView texts come from collectAll, so hidden rows count too.
		AppRunner.waitFor(() -> texts(ev.vmsView).toString().contains("往深圳 注意保持车距"), 8000);
		assertTrue(texts(ev.vmsView).toString().contains("往深圳 注意保持车距"));
		ev.findViewById(R.id.rbConstruction).performClick();
		assertTrue(AppRunner.waitFor(() -> texts(ev.constructionView).contains("广深高速K88至K92双向路面养护施工，请减速慢行。"), 8000));
		// only works: no accident or notice of the road
		assertTrue(ev.constructs.stream().allMatch(e -> "2".equals(e.getEventId())));
		ev.findViewById(R.id.rbBroadcast).performClick();
		// the user's report of the road: type, direction and stretch
		assertTrue(AppRunner.waitFor(() -> texts(ev.broadcastView).containsAll(java.util.Arrays.asList("拥堵", "广深高速(深圳方向)", "新塘至新塘服务区")), 8000));
		// another road from the road picker: the 施工 tab then holds only its works
		assertTrue(AppRunner.waitFor(() -> ev.roads != null && ev.roads.size() > 1, 5000));
		for (int i = 0; i < ev.roads.size(); i++)
			if ("机场高速".equals(ev.roads.get(i).getShortName()))
				ev.lvPullList.performItemClick(null, i, i);
		// The rbOutLine button becoming checked is the test's sign that the picked road was
		// applied.
		assertTrue(AppRunner.waitFor(() -> ((android.widget.RadioButton) ev.findViewById(R.id.rbOutLine)).isChecked(), 5000));
		ev.findViewById(R.id.rbConstruction).performClick();
		// anyMatch waits for the reload; the loop below then fails on any entry left from the
		// previous road.
		assertTrue(AppRunner.waitFor(() -> ev.constructs.stream().anyMatch(e -> "机场高速".equals(e.getShortName())), 8000));
		for (com.belrero.gst.model.EventMDL e : ev.constructs)
			assertEquals("机场高速", e.getShortName());
	}

	@Test
	public void roadSnapshots() throws Exception {
		MainActivity main = start();
		AllRoadDetailTabActivity road = openRoad(highwayList(main), "广深高速");
		FavRoadSnapShotActivity snap = tab(road, "tab3", FavRoadSnapShotActivity.class);
		assertTrue(AppRunner.waitFor(() -> shows(snap, "广深高速 K3+100") && shows(snap, "广深高速 K38+600"), 8000));
		// the grid's cameras carry their latest picture from c006
		android.widget.Adapter grid = ((android.widget.GridView) snap.cctv.getView().findViewById(R.id.gvCCTV)).getAdapter();
		// String.valueOf turns a null image url into "null", so a missing url fails the check
		// instead of throwing.
		assertTrue(AppRunner.waitFor(() -> grid.getCount() == 6 && String.valueOf(((com.belrero.entity.CCTV) grid.getItem(0)).getImageurl()).contains("1001"), 8000));
	}

	@Test
	public void roadMap() throws Exception {
		MainActivity main = start();
		AllRoadDetailTabActivity road = openRoad(highwayList(main), "广深高速");
		FavRoadMapActivity map = tab(road, "tab4", FavRoadMapActivity.class);
		// Six toll markers mark the map's first load as finished before the layers are switched
		// on.
		assertTrue(AppRunner.waitFor(() -> map.tollMarkers.size() == 6, 8000));
		map.btnMenu.performClick();
		map.btnService.setChecked(true);
		map.btnCCTV.setChecked(true);
		map.btnEvent.setChecked(true);
		map.btnConn.setChecked(true);
		assertTrue(AppRunner.waitFor(() -> map.serverMarkers.size() == 2 && map.cctvMarkers.size() > 0 && map.eventMarkers.size() > 0 && map.connMarkers.size() > 0, 8000));
		// works on their own layer, apart from the two major events
		map.btnConstruction.setChecked(true);
		// The works layer gets one marker and the event layer keeps its two, so works are not
		// counted as events.
		assertTrue(AppRunner.waitFor(() -> map.conMarkers.size() == 1, 8000));
		assertEquals(2, map.eventMarkers.size());
		boolean broken = false;
		for (com.belrero.entity.CCTV c : map.dataList)
			broken |= c.getIsbeak() && c.getPoiId().equals("1004");
		assertTrue("camera 1004 marked broken", broken);
		// Tapping the first toll marker opens a dialog naming the station; its navigation button
		// must start BNavigatorActivity.
		map.aMap.performMarkerClick(map.tollMarkers.get(0));
		assertTrue(AppRunner.dialogTexts(), AppRunner.dialogTexts().contains("火村入口"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnNavi).performClick();
		AppRunner.follow(BNavigatorActivity.class, 3000);
	}

	@Test
	public void favouriteRoads() throws Exception {
		MainActivity main = start();
		login();
		AllRoadDetailTabActivity road = openRoad(highwayList(main), "广深高速");
		SimpleTrafficLiveSiteActivity quick = tab(road, "tab1", SimpleTrafficLiveSiteActivity.class);
		AppRunner.waitFor(() -> shows(quick, "福永"), 5000);
		quick.getRightButton().performClick();
		// The toast text is the only sign read here that the favourite was saved.
		assertTrue(AppRunner.waitFor(() -> "添加收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// menu row 1 (我的关注) lists the followed road
		ListView menu = (ListView) main.settingFragment.getView().findViewById(R.id.lvSetting);
		menu.performItemClick(null, 1, 1);
		FavPushRoadActivity push = AppRunner.follow(FavPushRoadActivity.class, 3000);
		// Wait result ignored; the assert repeats the condition so a timeout fails with the check.
		AppRunner.waitFor(() -> shows(push, "广深高速") && !shows(push, "广佛高速"), 5000);
		assertTrue(shows(push, "广深高速") && !shows(push, "广佛高速"));
		push.getRightButton().performClick();
		FavRoadActivity edit = AppRunner.follow(FavRoadActivity.class, 3000);
		ListView rows = (ListView) edit.findViewById(R.id.lvRoadList);
		assertTrue(AppRunner.waitFor(() -> rows.getAdapter().getCount() == 3, 5000));
		// getView with a null convertView builds a fresh row from the adapter, so the checkbox
		// shows the adapter's data and its click runs the row's own listener.
		android.widget.CheckBox first = (android.widget.CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cbFav);
		assertTrue(first.isChecked());
		first.performClick();
		assertTrue(AppRunner.waitFor(() -> "取消收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A new instance, not a resumed one, so the list is loaded again after the removal.
		FavPushRoadActivity again = AppRunner.launch(FavPushRoadActivity.class, new Intent(main, FavPushRoadActivity.class));
		assertTrue(AppRunner.waitFor(() -> shows(again, "您还没有相关收藏"), 5000));
	}

	@Test
	public void favouriteCameras() throws Exception {
		MainActivity main = start();
		login();
		HighWayListActivity list = highwayList(main);
		AllRoadDetailTabActivity road = openRoad(list, "广深高速");
		SimpleTrafficLiveSiteActivity quick = tab(road, "tab1", SimpleTrafficLiveSiteActivity.class);
		AppRunner.waitFor(() -> shows(quick, "福永"), 5000);
		views(quick.getWindow().getDecorView(), R.id.btn_camera_left).get(0).performClick();
		AppRunner.waitFor(() -> AppRunner.dialogTexts().contains("K3+100"), 5000);
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tbFav).performClick();
		assertTrue(AppRunner.waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		d.dismiss();
		// c006 now reports the camera as favourite
		views(quick.getWindow().getDecorView(), R.id.btn_camera_left).get(0).performClick();
		// Requires a different dialog object, so the dismissed first dialog cannot satisfy the
		// wait with its old text.
		AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != d && AppRunner.dialogTexts().contains("K3+100"), 5000);
		assertTrue(((android.widget.ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.tbFav)).isChecked());
		// the snapshot tab lists it (c009)
		list.findViewById(R.id.rbSnapShotFav).performClick();
		list.pager.setCurrentItem(4);
		assertTrue(AppRunner.waitFor(() -> texts(list.favCCTVView).contains("广深高速 K3+100"), 5000));
		// opened from 快拍收藏, its dialog shows 收藏 on
		((android.widget.GridView) list.favCCTVView.getView().findViewById(R.id.gvCCTV)).performItemClick(null, 0, 0);
		assertTrue(((android.widget.ToggleButton) ShadowDialog.getLatestDialog().findViewById(R.id.belrero_tbCCTVFav)).isChecked());
	}

	@Test
	public void hotLine() throws Exception {
		MainActivity main = start();
		HighWayListActivity list = highwayList(main);
		list.findViewById(R.id.rbCommonlyway).performClick();
		AppRunner.waitFor(() -> shows(list, "(火村)"), 5000);
		// The hot-line fragment's list uses the platform list id.
		ListView hl = (ListView) list.commonlyRoadListView.getView().findViewById(android.R.id.list);
		hl.performItemClick(null, 1, 0);
		CommonlywayDetaiTabActivity line = AppRunner.follow(CommonlywayDetaiTabActivity.class, 5000);
		AMapCommonActivity route = tab(line, "tab1", AMapCommonActivity.class);
		assertTrue(AppRunner.waitFor(() -> route.tollMarkers.size() == 6, 8000));
		// Index 5 is the last of the six toll markers checked above.
		route.aMap.performMarkerClick(route.tollMarkers.get(5));
		assertTrue(AppRunner.dialogTexts(), AppRunner.dialogTexts().contains("皇岗"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDraw).performClick();
		assertTrue(AppRunner.waitFor(() -> route.aMap.getPolylines().size() > 0, 5000));
		// the line's first camera has no position: it gets no marker, and a tap on the last marker shows the last camera
		org.json.JSONArray strip = new com.belrero.gst.webservice.LineWS().getStationByLines(Integer.parseInt(route.roadlineid), route.direction).getJSONArray("data");
		String first = "";
		for (int i = 0; i < strip.length() && first.isEmpty(); i++)
			first = strip.getJSONObject(i).optString("cctvids").split(",")[0];
		// Blanks that camera's coordinates straight in the local DevicePoi table, so the map must
		// leave it without a marker.
		com.belrero.gst.util.DatabaseHelper.getInstance(route).getWritableDatabase().execSQL("update DevicePoi set coor_x='', coor_y='' where deviceid=?", new Object[] { first });
		route.btnCCTV.setChecked(true);
		assertTrue(AppRunner.waitFor(() -> route.cctvMarkers.size() > 1, 8000));
		com.amap.api.maps.model.Marker camera = route.cctvMarkers.get(route.cctvMarkers.size() - 1);
		route.aMap.performMarkerClick(camera);
		// tempcctv is the camera the map picked for the tapped marker; its stored latitude
		// (coor_y) must match the marker's within 1e-6, so markers and cameras stay paired after
		// the skipped one.
		assertEquals(camera.getPosition().latitude, Double.parseDouble(new DevicePoiDAL(route).Select(Integer.parseInt(route.tempcctv.getPoiId())).getCoor_y()), 1e-6);
		MyLineSnapShotActivity snaps = tab(line, "tab2", MyLineSnapShotActivity.class);
		assertTrue(AppRunner.waitFor(() -> shows(snaps, "广深高速 K10+200"), 8000));
		MyLineBroadcastActivity events = tab(line, "tab3", MyLineBroadcastActivity.class);
		assertTrue(AppRunner.waitFor(() -> shows(events, "K50处发生多车追尾"), 8000));
		MyLineServiceAreaActivity services = tab(line, "tab4", MyLineServiceAreaActivity.class);
		assertTrue(AppRunner.waitFor(() -> shows(services, "新塘服务区") && shows(services, "长安服务区"), 8000));
	}

	/** Logged out: the favourites tab and the road star ask for login; hot-line direction swaps ends. */
	@Test
	public void loggedOutFavouritesAndLineDirection() throws Exception {
		MainActivity main = start();
		HighWayListActivity list = highwayList(main);
		list.findViewById(R.id.rbHighWayFav).performClick();
		// favRoadListView texts include hidden views, via the fragment overload of texts below.
		assertTrue(AppRunner.waitFor(() -> texts(list.favRoadListView).toString().contains("马上去登录吧"), 5000));
		list.findViewById(R.id.rbCommonlyway).performClick();
		assertTrue(AppRunner.waitFor(() -> shows(list, "(火村)"), 5000));
		// The right button swaps the hot lines' direction.
		list.getRightButton().performClick();
		// A condition that never holds just runs the looper for 500 ms so the swapped list is
		// redrawn.
		AppRunner.waitFor(() -> false, 500);
		List<String> hot = texts(list.commonlyRoadListView);
		assertTrue(hot.toString(), hot.indexOf("(皇岗)") < hot.indexOf("(火村)"));
		AllRoadDetailTabActivity road = openRoad(list, "广深高速");
		SimpleTrafficLiveSiteActivity quick = tab(road, "tab1", SimpleTrafficLiveSiteActivity.class);
		// With no login the road star shows a toast, then starts the third-party login screen.
		quick.getRightButton().performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		AppRunner.follow(ThirdLoginActivity.class, 3000);
	}

	/**
	 * Unlike AppRunner.texts for activities, this collects hidden views too.
	 */
	private static List<String> texts(android.support.v4.app.Fragment f) {
		List<String> out = new java.util.ArrayList<String>();
		AppRunner.collectAll(f.getView(), out);
		return out;
	}
}
