/*
 * Drives the app's driving-mode and navigation-search screens end to end under Robolectric,
 * against a server that is started once for the class. Most tests begin on the home screen, wait
 * for the local road table to fill, open driving mode through navi(), and go on to the search
 * screen through search(), which first deletes every saved place. Each test then follows the
 * started activities one by one and checks the maps, lists, dialogs, toasts and shared settings
 * they leave behind. The device position is reset before every test, and a test that needs another
 * place sets its own first.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.sqlservice.NaviFavDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NaviJobsTest {

	/**
	 * Runs once for the class, so every test here talks to the same server instance.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	@Before
	public void atHome() {
		// Each test starts at the same fix, and the home-address test expects the 越秀区 address
		// found for it; a test that needs another place sets its own position before calling
		// navi() or search().
		LocationManagerProxy.setPosition(23.13, 113.27);
	}

	// home (base data loaded) → 行车模式
	private NaviActivity navi() throws Exception {
		MainActivity main = AppRunner.launch(MainActivity.class, new Intent());
		// Driving mode is entered only after the local road table has at least one row; if it is
		// still empty after 20 s the wait gives up and the click happens anyway.
		AppRunner.waitFor(() -> new RoadOldDAL(main).Select().size() > 0, 20000);
		main.findViewById(R.id.btnSimplePic).performClick();
		return AppRunner.follow(NaviActivity.class, 5000);
	}

	// 行车模式 → 导航 (search screen), with a location fix and no saved places
	private NaviSearchActivity search() throws Exception {
		NaviActivity navi = navi();
		NaviFavDAL fav = new NaviFavDAL(navi);
		// Clears all four saved-place types, so home and company start hidden and a test cannot
		// see places saved by an earlier test.
		for (String t : new String[] { "home", "company", "fav", "history" })
			fav.DeleteByType(t);
		// The search screen is opened only once the application holds a location fix, or after 3
		// s, whichever comes first.
		AppRunner.waitFor(() -> com.belrero.gst.common.CurrApplication.getCurrApplication().getmLocation() != null, 3000);
		navi.findViewById(R.id.btnNavi).performClick();
		return AppRunner.follow(NaviSearchActivity.class, 3000);
	}

	// back on the search screen: it reloads home/company
	private static void resume(NaviSearchActivity a) {
		// Called directly, not through a lifecycle controller: after a child screen finishes, the
		// test must run this to make the search screen reload and show the new home or company.
		a.onResume();
	}

	/**
	 * Returns btnOk when its label equals text, otherwise btnCancel without checking that button's
	 * label; for example "确定" on btnOk returns btnOk.
	 */
	private static View button(Dialog d, String text) {
		TextView b = (TextView) d.findViewById(R.id.btnOk);
		return b.getText().toString().equals(text) ? b : d.findViewById(R.id.btnCancel);
	}

	/**
	 * A ListView only creates child rows after layout, so it is measured and laid out at 480 by
	 * 2000 px first; getChildAt counts from the first visible row, so a row that does not fit in
	 * that height comes back null.
	 */
	private static View row(ListView lv, int i) {
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		return lv.getChildAt(i);
	}

	private static ListView list(android.app.Activity a, List<?> rows) {
		// Waits up to 5 s for the screen's backing list to fill, but does not fail if it stays
		// empty; the caller's later checks do.
		AppRunner.waitFor(() -> rows.size() > 0, 5000);
		return (ListView) a.findViewById(R.id.listView);
	}

	@Test
	public void naviFollowsTheCarAndSpeaksTheFeed() throws Exception {
		// 广深高速 km 40.5 → 41.2 → 42, driving toward 东莞
		LocationManagerProxy.setPosition(22.9308, 113.6224);
		NaviActivity navi = navi();
		// The feed connection must exist before the car moves, so the later fixes are sent over
		// it.
		AppRunner.waitFor(() -> navi.tcp != null, 5000);
		LocationManagerProxy.setPosition(22.9271, 113.6266);
		// A condition that never holds only lets 1 s pass; with the 4.5 s sleep, the second and
		// third fixes are about 5.5 s apart.
		AppRunner.waitFor(() -> false, 1000);
		Thread.sleep(4500);
		LocationManagerProxy.setPosition(22.9234, 113.6307);
		// Waits until something has been spoken and the highway strip has at least one row, up to
		// 10 s.
		AppRunner.waitFor(() -> SpeechSynthesizer.lastText != null && navi.mylist.size() > 0, 10000);
		// the map follows the car
		AMap map = ((MapView) navi.findViewById(R.id.mMapView)).getMap();
		// The camera target must match the last fix to within 0.001 degrees of latitude.
		assertEquals(22.9234, map.getCameraPosition().target.latitude, 0.001);
		// spoken broadcast (804) and event ahead (803) on screen
		assertEquals("前方两公里东莞收费站，请提前减速", SpeechSynthesizer.lastText);
		List<String> texts = AppRunner.texts(navi);
		assertTrue(texts.toString(), texts.contains("前方两公里东莞收费站，请提前减速"));
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("K50处发生多车追尾")));
		// current highway strip (801 → c008), last station passed 新塘
		assertEquals("103", navi.mylist.get(0).get("startstation"));
		assertEquals("皇岗", navi.mylist.get(0).get("stationname"));
		// leaving the screen ends the feed's connection
		Thread feed = navi.tcpThread;
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(navi);
		feed.join(3000);
		assertFalse(feed.isAlive());
	}

	@Test
	public void naviLayersShowEventsCamerasAndServices() throws Exception {
		NaviActivity navi = navi();
		AMap map = ((MapView) navi.findViewById(R.id.mMapView)).getMap();
		// Markers already on the map are counted first, so each layer's markers are measured as
		// the growth past this number.
		int before = map.getMapScreenMarkers().size();
		((ToggleButton) navi.findViewById(R.id.btnMenu)).performClick();
		// Clicking the menu toggle opens a popup, taken here as the application's latest popup
		// window; every layer switch below is found inside it.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btnEvent).performClick();
		AppRunner.waitFor(() -> map.getMapScreenMarkers().size() > before, 5000);
		int events = map.getMapScreenMarkers().size() - before;
		// a tap on the K50 accident's marker shows that event
		map.performMarkerClick(map.getMapScreenMarkers().stream().filter(m -> m.getPosition().latitude == 22.884098).findFirst().get());
		assertTrue(AppRunner.dialogTexts(), AppRunner.dialogTexts().contains("K50处发生多车追尾"));
		// cameras (device table, broken ones from c027)
		menu.getContentView().findViewById(R.id.btnCCTV).performClick();
		// the seed's 26 cameras, added one by one off the main thread
		AppRunner.waitFor(() -> map.getMapScreenMarkers().size() >= before + events + 26, 5000);
		// Assumes the camera markers come after the event markers in the screen-marker list, so
		// they are everything past before + events.
		List<Marker> cameras = map.getMapScreenMarkers().subList(before + events, map.getMapScreenMarkers().size());
		assertTrue(cameras.size() > 0);
		// a camera tap shows its picture (c006)
		map.performMarkerClick(cameras.get(0));
		// The camera's picture dialog loads asynchronously, so its text is polled until it
		// contains the tapped marker's title.
		AppRunner.waitFor(() -> AppRunner.dialogTexts().contains(cameras.get(0).getTitle()), 5000);
		assertTrue(AppRunner.dialogTexts(), AppRunner.dialogTexts().contains(cameras.get(0).getTitle()));
		// the switch hides the cameras and shows the same ones again, none added
		View cctv = menu.getContentView().findViewById(R.id.btnCCTV);
		// The first click hides the camera markers; the second shows them again, and the count
		// check proves no new markers were added for them.
		cctv.performClick();
		assertTrue(cameras.stream().noneMatch(Marker::isVisible));
		cctv.performClick();
		AppRunner.waitFor(() -> false, 500);
		assertTrue(cameras.stream().allMatch(Marker::isVisible));
		assertEquals(before + events + cameras.size(), map.getMapScreenMarkers().size());
		// the VMS layer holds the six boards, no camera
		int shown = map.getMapScreenMarkers().size();
		menu.getContentView().findViewById(R.id.btnVMS).performClick();
		AppRunner.waitFor(() -> map.getMapScreenMarkers().size() >= shown + 6, 5000);
		// Exactly six new markers, and the first one added has the title of the K36+600 board.
		assertEquals(6, map.getMapScreenMarkers().size() - shown);
		assertEquals("广深高速 K36+600", map.getMapScreenMarkers().get(shown).getTitle());
		// service areas: unchecking hides the layer, checking shows it again
		View services = menu.getContentView().findViewById(R.id.btnMapService);
		services.performClick();
		// The first click turns the service layer on; the marker is then kept so the same object
		// can be seen hidden and shown by the next two clicks.
		AppRunner.waitFor(() -> map.getMapScreenMarkers().stream().anyMatch(m -> "新塘服务区".equals(m.getTitle())), 5000);
		Marker area = map.getMapScreenMarkers().stream().filter(m -> "新塘服务区".equals(m.getTitle())).findFirst().get();
		services.performClick();
		assertFalse(area.isVisible());
		services.performClick();
		assertTrue(area.isVisible());
	}

	@Test
	public void naviSearchSavesHomeThenNavigatesThere() throws Exception {
		NaviSearchActivity search = search();
		search.findViewById(R.id.tvHomeTip).performClick();
		NaviSearchSelectAddressActvitiy select = AppRunner.follow(NaviSearchSelectAddressActvitiy.class, 3000);
		TextView myLoc = (TextView) select.findViewById(R.id.tvMyLoc);
		// The tvMyLoc text is filled from the current fix; its address is polled until it names
		// 越秀区.
		AppRunner.waitFor(() -> myLoc.getText().toString().contains("越秀区"), 3000);
		myLoc.performClick();
		// Choosing my location finishes the picker straight away, so the search screen can then be
		// resumed by hand.
		assertTrue(select.isFinishing());
		resume(search);
		TextView home = (TextView) search.findViewById(R.id.tvHome);
		assertEquals("广东省广州市越秀区", home.getText().toString());
		home.performClick();
		BNavigatorActivity nav = AppRunner.follow(BNavigatorActivity.class, 3000);
		// Navigation goes to the saved home, so the end text carries the 23.13 latitude of the fix
		// it was saved from.
		assertTrue(((TextView) nav.findViewById(R.id.tvEnd)).getText().toString().contains("23.13"));
	}

	@Test
	public void keywordSearchListsPoisKeepsFavouriteAndNavigates() throws Exception {
		NaviSearchActivity search = search();
		search.findViewById(R.id.btnSearch).performClick();
		NaviSearchSelectAddressActvitiy select = AppRunner.follow(NaviSearchSelectAddressActvitiy.class, 3000);
		((EditText) select.findViewById(R.id.etSearch)).setText("加油站");
		select.findViewById(R.id.btnSearch).performClick();
		NaviSearchResultActivity result = AppRunner.follow(NaviSearchResultActivity.class, 3000);
		ListView lv = list(result, result.mylist);
		// The first result's name is kept so it can be looked for in the favourite list later.
		String name = result.mylist.get(0).get("name");
		assertTrue(name, name.contains("加油站"));
		View first = row(lv, 0);
		// keep as favourite
		((ToggleButton) first.findViewById(R.id.tgFav)).performClick();
		// start navigation there
		row(lv, 0).findViewById(R.id.btnNavi).performClick();
		BNavigatorActivity nav = AppRunner.follow(BNavigatorActivity.class, 3000);
		// The navigator's end text must contain the coor_y value of the chosen row.
		assertTrue(((TextView) nav.findViewById(R.id.tvEnd)).getText().toString().contains(result.mylist.get(0).get("coor_y")));
		// the favourite list holds it
		search.findViewById(R.id.tvFav).performClick();
		NaviSearchFavActivity fav = AppRunner.follow(NaviSearchFavActivity.class, 3000);
		AppRunner.waitFor(() -> AppRunner.texts(fav).contains(name), 3000);
		assertTrue(AppRunner.texts(fav).toString(), AppRunner.texts(fav).contains(name));
	}

	@Test
	public void tollsNearbyComeFromTheServer() throws Exception {
		// A fix near 火村 toll station, so the server's nearby list includes it.
		LocationManagerProxy.setPosition(23.09, 113.44);
		NaviSearchActivity search = search();
		search.findViewById(R.id.btnStation).performClick();
		NaviSearchResultPoiActivity tolls = AppRunner.follow(NaviSearchResultPoiActivity.class, 3000);
		list(tolls, tolls.mylist);
		// A half-second pause lets further rows arrive after the first one fills the list.
		AppRunner.waitFor(() -> false, 500);
		assertTrue(AppRunner.texts(tolls).toString(), AppRunner.texts(tolls).contains("火村"));
		// a row's map button shows the tolls on a map
		row((ListView) tolls.findViewById(R.id.listView), 0).findViewById(R.id.btnMap).performClick();
		NaviSearchPoisMapActivity map = AppRunner.follow(NaviSearchPoisMapActivity.class, 3000);
		AMap amap = ((MapView) map.findViewById(R.id.mMapView)).getMap();
		// Every listed toll needs a map marker titled 收费站; the map may also hold more markers than
		// there are rows.
		assertTrue(amap.getMapScreenMarkers().stream().filter(m -> "收费站".equals(m.getTitle())).count() >= tolls.mylist.size());
	}

	@Test
	public void mapPickSavesCompany() throws Exception {
		NaviSearchActivity search = search();
		search.findViewById(R.id.tvCompanyTip).performClick();
		NaviSearchSelectAddressActvitiy select = AppRunner.follow(NaviSearchSelectAddressActvitiy.class, 3000);
		select.findViewById(R.id.tvMap).performClick();
		NaviSearchMapActivity pick = AppRunner.follow(NaviSearchMapActivity.class, 3000);
		AMap amap = ((MapView) pick.findViewById(R.id.mMapView)).getMap();
		// a point in 深圳, the device in 广州
		amap.performMapLongClick(new LatLng(22.54, 114.05));
		// The picked point is confirmed only after its info window is shown.
		AppRunner.waitFor(() -> amap.getInfoWindowMarker() != null, 3000);
		pick.findViewById(R.id.btnBaseRight).performClick();
		assertTrue(pick.isFinishing());
		resume(search);
		TextView company = (TextView) search.findViewById(R.id.tvCompany);
		assertEquals(View.VISIBLE, company.getVisibility());
		assertTrue(company.getText().toString(), company.getText().toString().contains("深圳市"));
	}

	@Test
	public void searchRulesEmptyKeywordAndDeletingHome() throws Exception {
		NaviSearchActivity search = search();
		search.findViewById(R.id.btnSearch).performClick();
		NaviSearchSelectAddressActvitiy select = AppRunner.follow(NaviSearchSelectAddressActvitiy.class, 3000);
		select.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
		// a saved home asks before it is deleted
		search.findViewById(R.id.tvHomeTip).performClick();
		NaviSearchSelectAddressActvitiy home = AppRunner.follow(NaviSearchSelectAddressActvitiy.class, 3000);
		AppRunner.waitFor(() -> home.mLocation != null, 3000);
		home.findViewById(R.id.tvMyLoc).performClick();
		resume(search);
		search.findViewById(R.id.imgHomeDelete).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定删除回家点？", ((TextView) d.findViewById(R.id.tvContent)).getText().toString());
		button(d, "确定").performClick();
		assertEquals(View.GONE, search.findViewById(R.id.tvHome).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.imgHomeDelete).getVisibility());
	}

	@Test
	public void mapSettingsAndOfflineDownload() throws Exception {
		NaviSearchActivity search = search();
		search.findViewById(R.id.tvSetting).performClick();
		NaviSearchSettingActivity setting = AppRunner.follow(NaviSearchSettingActivity.class, 3000);
		// The two flags are read before the toggles, so the checks hold whichever state they
		// started in.
		boolean traffic = GlobalData.isRoadTraff, tilt = GlobalData.isTilt;
		setting.findViewById(R.id.tgRoadTraff).performClick();
		setting.findViewById(R.id.tgTilt).performClick();
		assertEquals(!traffic, GlobalData.isRoadTraff);
		assertEquals(!tilt, GlobalData.isTilt);
		setting.findViewById(R.id.tvOffLineMap).performClick();
		OffLineMapActivity off = AppRunner.follow(OffLineMapActivity.class, 3000);
		assertTrue(AppRunner.texts(off).toString(), AppRunner.texts(off).contains("广州市"));
		// tapping a city downloads it, with progress, until it is done
		ListView cities = (ListView) ((android.support.v4.view.ViewPager) off.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.listView);
		int i = 0;
		// Scans rows until one reads 广州市; if none does, row() returns null and the loop fails with
		// a NullPointerException.
		while (!"广州市".equals(((TextView) row(cities, i).findViewById(R.id.tvName)).getText().toString()))
			i++;
		cities.performItemClick(row(cities, i), i, i);
		assertEquals("开始下载离线地图数据", ShadowToast.getTextOfLatestToast());
		// A final copy of the index, for use inside the lambdas below.
		final int at = i;
		// waitFor returns whether its condition held, so a timeout fails the assertion; progress
		// must first show a percentage, then the status must read 完成 within 20 s.
		assertTrue(AppRunner.waitFor(() -> ((TextView) row(cities, at).findViewById(R.id.tvProcess)).getText().toString().endsWith("%"), 5000));
		assertTrue(AppRunner.waitFor(() -> "完成".equals(((TextView) row(cities, at).findViewById(R.id.tvStatus)).getText().toString()), 20000));
	}
}
