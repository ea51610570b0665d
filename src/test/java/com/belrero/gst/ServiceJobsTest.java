/*
 * Drives the service screens reached from the home screen's service-area button, under Robolectric
 * and against the stub server. It covers the customer hotline and its longer phone list, the
 * rescue phone lists with their search and the rescue fee page, and the road facility lists and
 * road map with their layers. It also covers the VIP-gated toll price screens and the nearby
 * sights list. Most tests enter through home(), which waits until start-up has filled the road
 * relation table, then click through to the screen under test. They check the texts shown, the
 * intents started, the dialogs and popups opened and the map markers. Tests that stop the server
 * start it again in a finally block, because every test of the class shares it.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ZennoVio.widget.WheelView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.dialog.SelectStationDialog;
import com.belrero.gst.dialog.ShowCCTVsDialog;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.RoadRelateDAL;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	/**
	 * Runs once before any test of the class, so each test talks to the same running stub server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	// home as the program starts it; its data sync (c001/c002) fills the local tables
	private static MainActivity home() throws Exception {
		// Two conditions: the button exists, so the layout is inflated, and RoadRelateDAL returns
		// rows, so start-up has written road data. Checking only the button would let a test reach
		// the service screens before that data is in the table.
		return AppRunner.home(main -> main.findViewById(R.id.btnServiceArea) != null && new RoadRelateDAL(main).Select().size() > 0);
	}

	// home → btnServiceArea → the service tabs
	private static HighwayServeTabAcitity serve() throws Exception {
		home().findViewById(R.id.btnServiceArea).performClick();
		// follow is given 5000 ms to produce the tab host that the click started.
		return AppRunner.follow(HighwayServeTabAcitity.class, 5000);
	}

	// the current tab's screen, launched with the intent its tab holds (Robolectric leaves tab contents unstarted)
	private static <T extends Activity> T tab(TabActivity host, Class<T> cls) {
		// Robolectric keeps each tab's content intent in the current tab spec. Radio clicks made
		// before this call, such as rbtab2, are expected to have switched the current tab.
		Intent i = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// Fails with both class names if the current tab is another screen, instead of launching
		// the wrong class with its intent.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return AppRunner.launch(cls, i);
	}

	private static ListView list(Activity a, int id, int n) {
		ListView lv = (ListView) a.findViewById(id);
		// Polls for up to 10 seconds because lists are filled after their data arrives. Once it
		// returns, callers can index rows below n.
		assertTrue(AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= n, 10000));
		return lv;
	}

	private static void tapRow(ListView lv, int i) {
		// Builds the row view from the adapter with no convert view and passes i as both position
		// and id, so item listeners see the same index either way.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	private static Intent started() {
		// Takes the next intent the application started, so two calls in one test return two
		// different starts in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static List<String> texts(Dialog d) {
		List<String> out = new ArrayList<String>();
		collect(d.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE is skipped together with its whole subtree, and empty texts
		// are dropped. The list therefore holds only readable texts, in depth-first layout order.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	// taps the visible view that shows the text
	private static boolean tap(View v, String text) {
		// isShown also requires every ancestor to be visible, so a hidden view with the same text
		// is passed over. The first match in depth-first order is clicked, and its performClick
		// result is returned.
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tap(((ViewGroup) v).getChildAt(i), text))
					return true;
		// False when no shown text view in this subtree has exactly that text, so the parent loop
		// goes on to the next child.
		return false;
	}

	// ---- customer hotline ----

	@Test
	public void hotlineDialsAndListsMorePhones() throws Exception {
		// The hotline is the tab that is current as soon as the tab host opens, so no radio click
		// comes first.
		CustomerHotlineActivity hotline = tab(serve(), CustomerHotlineActivity.class);
		hotline.findViewById(R.id.btnCall).performClick();
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:000-00000", dial.getDataString());
		hotline.findViewById(R.id.btnMore).performClick();
		MorePhoneActivity more = AppRunner.follow(MorePhoneActivity.class, 5000);
		// Waits for at least five rows before reading texts, since the number list is loaded after
		// the screen opens.
		list(more, R.id.lvNumbers, 5);
		List<String> t = AppRunner.texts(more);
		// grouped: each section header once, before its rows
		assertEquals(1, t.stream().filter("高速公路服务热线"::equals).count());
		// Passing the whole text list as the message shows the actual order when the check fails.
		assertTrue(t.toString(), t.indexOf("高速公路服务热线") < t.indexOf("广深高速管理处") && t.indexOf("其他服务热线") < t.indexOf("政务服务热线"));
		// a row's call button asks first, then dials that row's number
		ViewGroup row = (ViewGroup) ((ListView) more.findViewById(R.id.lvNumbers)).getChildAt(1);
		row.findViewById(R.id.btnCall).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask).toString(), texts(ask).contains("确定要拨打“02083838383”？"));
		// The confirm button is found by its label, so the check does not depend on the dialog's
		// view ids.
		tap(ask.getWindow().getDecorView(), "确定");
		assertEquals("tel:02083838383", started().getDataString());
	}

	@Test
	public void morePhonesFailureShowsToast() throws Exception {
		// With the stub server stopped, the number request fails. The finally block restarts the
		// server for the class's later tests.
		GstServer.stop();
		try {
			MorePhoneActivity more = AppRunner.launch(MorePhoneActivity.class, new Intent());
			assertTrue(AppRunner.waitFor(() -> "获取号码失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
			// On failure no adapter is ever set on the list.
			assertEquals(null, ((ListView) more.findViewById(R.id.lvNumbers)).getAdapter());
		} finally {
			AppRunner.startServer();
		}
	}

	// ---- rescue ----

	@Test
	public void rescueListsSearchesAndShowsTerms() throws Exception {
		HighwayServeTabAcitity serve = serve();
		// Switches the host to the rescue tab before tab() reads its current intent.
		serve.findViewById(R.id.rbtab2).performClick();
		YYSaveActivity save = tab(serve, YYSaveActivity.class);
		// The rescue_phone button leads to CenterPhoneActvity and center_phone to
		// RescuePhoneActivity. Each step follows the class the click actually opens.
		save.findViewById(R.id.rescue_phone).performClick();
		CenterPhoneActvity center = AppRunner.follow(CenterPhoneActvity.class, 5000);
		// Both phone screens put their list under the same id, rescue_phone.
		list(center, R.id.rescue_phone, 2);
		assertTrue(AppRunner.texts(center).containsAll(List.of("客服热线", "96533", "客服中心（固话）")));
		save.findViewById(R.id.center_phone).performClick();
		RescuePhoneActivity rescue = AppRunner.follow(RescuePhoneActivity.class, 5000);
		ListView lv = list(rescue, R.id.rescue_phone, 5);
		assertTrue(AppRunner.texts(rescue).containsAll(List.of("高速公路救援中心", "12122", "广州北救援站")));
		((EditText) rescue.findViewById(R.id.search_et)).setText("深圳");
		// The list filters as the text changes, with no search button. Exactly one row is left,
		// and its number is checked next.
		assertTrue(AppRunner.waitFor(() -> lv.getAdapter().getCount() == 1, 5000));
		assertTrue(AppRunner.texts(rescue).contains("075587878787"));
		save.findViewById(R.id.rescue_charge).performClick();
		SaveTermActivity term = AppRunner.follow(SaveTermActivity.class, 5000);
		// The shadow WebView only records the URL it was asked to load. The test therefore opens
		// that URL itself to check that the served page has the fee heading.
		String url = shadowOf((WebView) term.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:8008/gsttest/html/till.html", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("救援收费标准"));
		}
	}

	@Test
	public void searchesFilterByNumberOrNameAndEmptyRestores() throws Exception {
		RescuePhoneActivity rescue = AppRunner.launch(RescuePhoneActivity.class, new Intent());
		ListView lv = list(rescue, R.id.rescue_phone, 5);
		EditText search = (EditText) rescue.findViewById(R.id.search_et);
		// A digit string filters the five rows by number, and one of them matches.
		search.setText("0757");
		assertTrue(AppRunner.waitFor(() -> lv.getAdapter().getCount() == 1, 5000));
		search.setText("");
		// Clearing the text brings back all five rows rather than leaving an empty list.
		assertTrue(AppRunner.waitFor(() -> lv.getAdapter().getCount() == 5, 5000));
		CenterPhoneActvity center = AppRunner.launch(CenterPhoneActvity.class, new Intent());
		ListView clv = list(center, R.id.rescue_phone, 2);
		((EditText) center.findViewById(R.id.search_et)).setText("固话");
		// Read at once, without waiting, so the centre list must filter synchronously as the text
		// is set.
		assertEquals(1, clv.getAdapter().getCount());
	}

	// ---- service facilities ----

	private static RoadMapActivity roadMap(ServiceAreaActivity area) throws Exception {
		// The title bar's right button opens the road map. newStandardRoadsListWithoutMapButton
		// shows that it is hidden for new-standard roads.
		area.getRightButton().performClick();
		return AppRunner.follow(RoadMapActivity.class, 5000);
	}

	private static ServiceAreaActivity firstOldRoad() throws Exception {
		HighwayServeTabAcitity serve = serve();
		// rbtab3 selects the facilities tab, which lists the old-standard roads first. Row 0,
		// tapped below, leads to the road whose facilities serviceFacilitiesListAndRoadMap checks.
		serve.findViewById(R.id.rbtab3).performClick();
		MainServiceAreaActivity roads = tab(serve, MainServiceAreaActivity.class);
		assertTrue(AppRunner.texts(roads).containsAll(List.of("广深高速", "广州-深圳", "机场高速")));
		tapRow((ListView) roads.findViewById(R.id.lvOldRoadList), 0);
		return AppRunner.follow(ServiceAreaActivity.class, 5000);
	}

	private static AMap amap(RoadMapActivity map) {
		return ((MapView) map.findViewById(R.id.mapView)).getMap();
	}

	@Test
	public void serviceFacilitiesListAndRoadMap() throws Exception {
		ServiceAreaActivity area = firstOldRoad();
		List<String> t = AppRunner.texts(area);
		assertTrue(t.toString(), t.containsAll(List.of("广深高速", "火村", "皇岗", "新塘服务区", "长安服务区")));
		// the toll 火村 expands with its road, address and lanes from the seed
		ListView lv = (ListView) area.views.get(0).findViewById(R.id.lvLineStation);
		tapRow(lv, 0);
		List<String> row = new ArrayList<String>();
		// The row is rebuilt from the adapter after the tap, so its texts show the expanded state.
		collect(lv.getAdapter().getView(0, null, lv), row);
		assertTrue(row.toString(), row.containsAll(List.of("火村", "广深高速", "广深高速 K8", "3", "4", "国道107")));
		RoadMapActivity map = roadMap(area);
		AMap amap = amap(map);
		// Waits for the road's line to be drawn before reading markers, as the polyline and the
		// toll markers come from the same map load.
		assertTrue(AppRunner.waitFor(() -> amap.getPolylines().size() > 0, 10000));
		List<String> tolls = new ArrayList<String>();
		for (Marker m : amap.getMapScreenMarkers())
			tolls.add(m.getTitle());
		// Titles must be exactly these six stations in this order. Any other point of the road
		// that added a marker would fail the check.
		assertEquals(List.of("火村", "新塘", "东莞", "长安", "福永", "皇岗"), tolls);
		assertTrue(AppRunner.texts(map).contains("广深高速"));
		// a toll marker opens the dialog of that toll, not of another point of the road
		amap.performMarkerClick(amap.getMapScreenMarkers().get(0));
		assertEquals("火村", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvName)).getText().toString());
	}

	@Test
	public void roadMapLayersEventsCamerasAndCameraPicture() throws Exception {
		RoadMapActivity map = roadMap(firstOldRoad());
		AMap amap = amap(map);
		// Six markers are the toll stations alone, and each layer switched on below adds to this
		// count.
		assertTrue(AppRunner.waitFor(() -> amap.getMapScreenMarkers().size() == 6, 10000));
		map.findViewById(R.id.btnMenu).performClick();
		// The popup is fetched once, and its content view is clicked again after the second
		// btnMenu click.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.btnEvent).performClick();
		// Only a count above the previous one is asserted for each layer, not an exact number of
		// events or cameras.
		assertTrue(AppRunner.waitFor(() -> amap.getMapScreenMarkers().size() > 6, 10000));
		int withEvents = amap.getMapScreenMarkers().size();
		map.findViewById(R.id.btnMenu).performClick();
		menu.getContentView().findViewById(R.id.btnCCTV).performClick();
		assertTrue(AppRunner.waitFor(() -> amap.getMapScreenMarkers().size() > withEvents, 10000));
		List<Marker> all = amap.getMapScreenMarkers();
		// The last marker is taken as a camera, since the camera layer was switched on last.
		amap.performMarkerClick(all.get(all.size() - 1));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ShowCCTVsDialog);
		// The camera dialog's stake text is polled for, because it is filled after the dialog
		// opens.
		assertTrue(AppRunner.waitFor(() -> texts(d).contains("广深高速 K108+600"), 5000));
	}

	@Test
	public void newStandardRoadsListWithoutMapButton() throws Exception {
		HighwayServeTabAcitity serve = serve();
		serve.findViewById(R.id.rbtab3).performClick();
		MainServiceAreaActivity roads = tab(serve, MainServiceAreaActivity.class);
		roads.getRightButton().performClick();
		// After one click the button offers the old standard, which shows that the list switched
		// to new-standard roads.
		assertEquals("旧国标", roads.getRightButton().getText().toString());
		ListView lv = (ListView) roads.findViewById(R.id.lvNewRoadList);
		assertTrue(lv.isShown());
		tapRow(lv, 0);
		ServiceAreaActivity area = AppRunner.follow(ServiceAreaActivity.class, 5000);
		// The roadtype extra tells the area screen which standard the road comes from. For
		// new-standard roads the map button stays hidden.
		assertEquals("RoadNewID", area.getIntent().getStringExtra("roadtype"));
		assertFalse(area.getRightButton().isShown());
	}

	// ---- toll price ----

	// a registered user through the app's own UserWS calls, VIP on the server as asked, then logged in
	private static void login(String ucode, boolean vip) throws Exception {
		UserWS ws = new UserWS();
		ws.getCode("dev-" + ucode, ucode);
		// getCode makes the server issue a code, and GstServer.lastCode reads it back to finish
		// registration. The password is sent as plain text here, unlike the hash used in
		// StartJobsTest.
		ws.register("dev-" + ucode, ucode, "pw1234", "robo", "1", GstServer.lastCode());
		// Sets the VIP flag on the server before login, so the login reply carries it into the
		// UserMDL parsed next.
		GstServer.setVip(ucode, vip);
		UserMDL user = (UserMDL) JsonTransfer.fromJson(ws.login(ucode, "pw1234"), new TypeToken<UserMDL>() {
		}.getType());
		// The parsed user and the login flag are both set on the application object that the
		// service tabs read.
		CurrApplication.getCurrApplication().setUserLoginer(user);
		CurrApplication.getCurrApplication().setLogin(true);
	}

	// behind the VIP gate: home, VIP login, the service tabs' 路径路费 radio
	private static TrafficPriceMapActivity priceMap(String ucode) throws Exception {
		// The first home() runs start-up before the login is set. The second gives the home screen
		// from which the tabs open with the VIP user in place.
		home();
		login(ucode, true);
		home().findViewById(R.id.btnServiceArea).performClick();
		HighwayServeTabAcitity serve = AppRunner.follow(HighwayServeTabAcitity.class, 5000);
		// The price radio is visible only for a logged-in VIP user, and
		// tollPriceTabHiddenWithoutVip checks the other cases.
		assertEquals(View.VISIBLE, serve.findViewById(R.id.rbtab5).getVisibility());
		serve.findViewById(R.id.rbtab5).performClick();
		return tab(serve, TrafficPriceMapActivity.class);
	}

	// area/road/station rows picked in the wheels the field's tap opens
	private static void pick(EditText field, int area, int road, int station) {
		// The field opens its picker on a touch-up rather than a click, so a single ACTION_UP at
		// (0,0) is dispatched.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Wheels are set in the order area, road, station because each one's choices follow the
		// one before. An area with no roads leaves the station wheel empty.
		SelectStationDialog d = (SelectStationDialog) ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.areaWheelView)).setCurrentItem(area);
		((WheelView) d.findViewById(R.id.roadWheelView)).setCurrentItem(road);
		((WheelView) d.findViewById(R.id.stationWheelView)).setCurrentItem(station);
		d.findViewById(R.id.btnOK).performClick();
	}

	@Test
	public void tollPriceOfPickedStationsAndPerRoadFees() throws Exception {
		TrafficPriceMapActivity map = priceMap("13900000001");
		// 深圳 has no roads: its station wheel is empty and OK picks nothing; with no areas at all OK just closes
		EditText from = (EditText) map.findViewById(R.id.etPriceFromCity);
		pick(from, 1, 0, 0);
		// A 500 ms wait that is expected to time out, because the field stays empty.
		assertFalse(AppRunner.waitFor(() -> from.length() > 0, 500));
		// A picker with three empty lists, for the case where there is no area at all.
		SelectStationDialog none = new SelectStationDialog(map, new java.util.ArrayList<>(), new java.util.ArrayList<>(), new java.util.ArrayList<>());
		none.show();
		none.findViewById(R.id.btnOK).performClick();
		assertFalse(none.isShowing());
		// a whole-number stake reads as kilometre and metres
		assertEquals("12+000", com.belrero.gst.common.CommonMethod.Convert2Miles("12"));
		pick(from, 0, 0, 0);
		// Station 3 of the first road is expected to be 长安, which the check below places 72.0 km
		// from 火村.
		pick((EditText) map.findViewById(R.id.etPriceToCity), 0, 0, 3);
		// tbBottom appears once the route and price for the picked pair have come back.
		assertTrue(AppRunner.waitFor(() -> map.findViewById(R.id.tbBottom).isShown(), 10000));
		assertTrue(AppRunner.texts(map).toString(), AppRunner.texts(map).containsAll(List.of("火村", "长安", "72.0公里")));
		map.findViewById(R.id.trPlanDetail).performClick();
		TrafficPriceActivity price = AppRunner.follow(TrafficPriceActivity.class, 5000);
		List<String> t = AppRunner.texts(price);
		// totals of the five vehicle classes, then the per-road rows (road, km, fee)
		assertTrue(t.toString(), t.containsAll(List.of("火村 至 长安", "方案：1", "里程(公里)：72.0", "32", "97", "广深高速", "72.0")));
	}

	@Test
	public void tollPriceCustomRouteAcrossRoads() throws Exception {
		TrafficPriceMapActivity map = priceMap("13900000002");
		pick((EditText) map.findViewById(R.id.etPriceFromCity), 0, 0, 0);
		// map.new JSObject() creates the activity's inner bridge object. Calling showMenu on it
		// directly with a station code stands for the page's call, without running JavaScript.
		map.new JSObject().showMenu("0302"); // the page's tap on 员村
		// waitFor with a condition that never holds runs to its timeout, which makes it a 200 ms
		// pause for the popup to be posted.
		AppRunner.waitFor(() -> false, 200);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("员村", ((TextView) menu.getContentView().findViewById(R.id.tvStation)).getText().toString());
		// btnEnd makes the station in the popup the end point. The start was picked before.
		menu.getContentView().findViewById(R.id.btnEnd).performClick();
		assertTrue(AppRunner.waitFor(() -> map.findViewById(R.id.tbBottom).isShown(), 10000));
		map.findViewById(R.id.tbBottom).performClick();
		Dialog plans = ShadowDialog.getLatestDialog();
		assertTrue(texts(plans).toString(), texts(plans).containsAll(List.of("火村    至    员村", "选择方案(共1条方案)", "设置")));
		plans.findViewById(R.id.btnMyRoute).performClick();
		TrafficPriceMyRouteActivity my = AppRunner.follow(TrafficPriceMyRouteActivity.class, 5000);
		ListView roads = list(my, R.id.lvRoads, 1);
		tapRow(roads, 0);
		// Picking a row shows OK.
		assertTrue(my.findViewById(R.id.btnOK).isShown());
		// Next leaves no row picked in the new list, so OK goes away; back picks the row again
		my.findViewById(R.id.btnNext).performClick();
		assertFalse("OK still shown after Next", my.findViewById(R.id.btnOK).isShown());
		my.findViewById(R.id.btnPre).performClick();
		assertTrue(my.findViewById(R.id.btnOK).isShown());
		my.findViewById(R.id.btnOK).performClick();
		// Waits for the route screen to close after OK, before the plans are opened again from the
		// map.
		assertTrue(AppRunner.waitFor(() -> my.isFinishing(), 10000));
		map.findViewById(R.id.tbBottom).performClick();
		// the plans list now holds the custom route (c105) with its km, and offers to reset it
		List<String> t = texts(ShadowDialog.getLatestDialog());
		// lastIndexOf requires a 14.0 after the custom route label, which ties the distance to
		// that entry rather than to the first plan.
		assertTrue(t.toString(), t.containsAll(List.of("自定义路线", "重设")) && t.lastIndexOf("14.0") > t.indexOf("自定义路线"));
	}

	@Test
	public void tollPriceTabHiddenWithoutVip() throws Exception {
		// home() first, so start-up has run before the login state is cleared and serve() opens
		// the tabs.
		home();
		CurrApplication.getCurrApplication().setUserLoginer(null);
		CurrApplication.getCurrApplication().setLogin(false);
		assertEquals(View.GONE, serve().findViewById(R.id.rbtab5).getVisibility());
		login("13900000003", false);
		// Logged in but without VIP, the price radio stays gone as well.
		assertEquals(View.GONE, serve().findViewById(R.id.rbtab5).getVisibility());
	}

	// ---- nearby sights ----

	@Test
	public void nearbySightsByPlaceRoadAndKeyword() throws Exception {
		// The home button with id btnTrafficPrice opens the sights screen.
		home().findViewById(R.id.btnTrafficPrice).performClick();
		SiteActivity site = AppRunner.follow(SiteActivity.class, 5000);
		list(site, R.id.lvSite, 1);
		// The first load lists sights near the user, with a status text on each row.
		assertTrue(AppRunner.texts(site).containsAll(List.of("附近景点", "白云机场高速入口", "缓慢")));
		site.findViewById(R.id.tvSelect).performClick();
		ListView roads = list(site, R.id.lvRoadList, 2);
		// Row 1 of the road picker is a road, while row 0 is the nearby entry checked in
		// sightsPickerNearbyRowAndKeywordWithoutMatch.
		tapRow(roads, 1);
		assertTrue(AppRunner.waitFor(() -> AppRunner.texts(site).containsAll(List.of("广深高速", "长安服务区实况", "莲花山景区")), 5000));
		((EditText) site.findViewById(R.id.etKeyword)).setText("机场");
		site.findViewById(R.id.ivSearch).performClick();
		// The keyword search replaces the road's list, so a row without the keyword disappears.
		assertTrue(AppRunner.waitFor(() -> !AppRunner.texts(site).contains("长安服务区实况"), 5000));
		assertTrue(AppRunner.texts(site).contains("白云机场高速入口"));
		tapRow((ListView) site.findViewById(R.id.lvSite), 0);
		SiteDetailActivity detail = AppRunner.follow(SiteDetailActivity.class, 5000);
		WebView web = (WebView) detail.findViewById(R.id.webView);
		// The detail page is loaded as data with a base URL rather than by URL, so its HTML can be
		// read from the shadow and checked for the event text.
		assertTrue(AppRunner.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
		assertTrue(AppRunner.texts(detail).contains("白云机场高速入口"));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("机场入口车多"));
	}

	@Test
	public void sightsPickerNearbyRowAndKeywordWithoutMatch() throws Exception {
		SiteActivity site = AppRunner.launch(SiteActivity.class, new Intent());
		list(site, R.id.lvSite, 1);
		site.findViewById(R.id.tvSelect).performClick();
		tapRow(list(site, R.id.lvRoadList, 1), 0);
		// Row 0 puts the nearby title back and closes the road picker.
		assertEquals("附近景点", ((TextView) site.findViewById(R.id.tvSelect)).getText().toString());
		assertFalse(site.findViewById(R.id.lvRoadList).isShown());
		((EditText) site.findViewById(R.id.etKeyword)).setText("没有这个");
		site.findViewById(R.id.ivSearch).performClick();
		// A keyword with no match shows the empty-state layout instead of the list.
		assertTrue(AppRunner.waitFor(() -> site.findViewById(R.id.llNoData).isShown(), 5000));
	}
}
