/*
 * Robolectric checks of the traffic screens reached from home: the traffic-information tabs,
 * read-aloud, sharing, the reports tab, the schematic map with its drawer, and the diversion
 * pictures. Each test reaches its screen through helpers that click a home button, follow the
 * started activity and poll until the data is on screen. AppRunner.startServer runs once for the
 * class, before any test, so every test reads the same server data. Assertions read screen texts,
 * the activities' public lists and fields, and what Robolectric shadows and the static fields of
 * the share and speech classes record. The network-error test stops GstServer and restarts it in a
 * finally block, so later tests still get data.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.gst.webservice.NoticeWS;
import com.iflytek.cloud.SpeechSynthesizer;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class TrafficJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	private static MainActivity home() throws Exception {
		// The wait ends only once the home layout has the traffic button, so the click in
		// trafficInfo finds a view.
		return AppRunner.home(main -> main.findViewById(R.id.btnTrafficLive) != null);
	}

	// home → traffic info, first tab loaded
	private static TrafficEventActivity trafficInfo() throws Exception {
		home().findViewById(R.id.btnTrafficLive).performClick();
		TrafficEventActivity a = AppRunner.follow(TrafficEventActivity.class, 5000);
		// Both conditions are needed: a filled tipsList alone does not mean rows exist, and the
		// assertions and row() read the ListView's laid-out children.
		AppRunner.waitFor(() -> a.tipsList.size() > 0 && list(a.tipsEventView.getView()).getChildCount() > 1, 5000);
		return a;
	}

	private static ListView list(View page) {
		return (ListView) page.findViewById(R.id.listView);
	}

	// the row the user sees at position pos of a list tab (scrolled into view)
	private static View row(android.support.v4.app.Fragment tab, int pos) {
		ListView lv = list(tab.getView());
		// The wait lets the scroll settle before the child index is computed. For example, pos 1
		// with first visible position 1 gives child 0.
		lv.setSelection(pos);
		AppRunner.waitFor(() -> lv.getFirstVisiblePosition() == pos, 2000);
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	@Test
	public void trafficInfoShowsEventsAndRowOpensItsRoad() throws Exception {
		TrafficEventActivity a = trafficInfo();
		List<String> t = AppRunner.texts(a);
		assertTrue(t.toString(), t.contains("交通资讯") && t.contains("端午节期间小型客车免费通行政策不适用，请合理安排出行。"));
		// fewer than 10 rows: the last page, no "more"
		assertEquals(View.GONE, list(a.tipsEventView.getView()).findViewById(R.id.tvMore).getVisibility());
		// each tab lists only its own type: notices, works, major events
		assertEquals("[5, 7]", ids(a.tips));
		// Checking a radio switches the tab and starts its load; the wait holds until the
		// constructs list has data.
		a.rbConstruction.setChecked(true);
		AppRunner.waitFor(() -> a.constructs.size() > 0, 5000);
		assertEquals("[3, 2]", ids(a.constructs));
		a.rbTrafficEvent.setChecked(true);
		AppRunner.waitFor(() -> a.events.size() > 0 && list(a.eventView.getView()).getChildCount() > 1, 5000);
		assertEquals("[8, 1, 4]", ids(a.events));
		// Row 0 of the major-events tab is event 8, so its info button must start the road screen
		// for that event's road.
		View row = row(a.eventView, 0);
		assertEquals("K110+000 ~ K110+000", ((TextView) row.findViewById(R.id.tvStake)).getText().toString());
		row.findViewById(R.id.btnInfo).performClick();
		// The click only records the started intent; the extras are read from it before the screen
		// is launched by hand.
		Intent road = shadowOf(a).getNextStartedActivity();
		assertEquals(AllRoadDetailTabActivity.class.getName(), road.getComponent().getClassName());
		assertEquals("1", road.getStringExtra("roadoldid"));
		assertEquals("福永--皇岗", road.getStringExtra("StartEnd"));
		assertEquals("8", road.getStringExtra("eventid"));
		// Launching the road screen with the captured intent checks that it opens with exactly
		// these extras.
		AppRunner.launch(AllRoadDetailTabActivity.class, road);
	}

	/**
	 * Joins the event IDs in list order and formats them the way List.toString does. For example,
	 * events 5 and 7 give "[5, 7]", so the assertions check both which events are present and
	 * their order.
	 */
	private static String ids(List<com.belrero.gst.model.EventMDL> l) {
		List<String> out = new java.util.ArrayList<String>();
		for (com.belrero.gst.model.EventMDL e : l)
			out.add(e.getEventId());
		return out.toString();
	}

	@Test
	public void tabsWithoutServerShowNetworkError() throws Exception {
		TrafficEventActivity a = trafficInfo();
		// The server is stopped only after the first tab has loaded, so only the loads of the tabs
		// chosen afterwards fail.
		GstServer.stop();
		try {
			// a failed load of the works tab is an error, not a clear road
			a.rbConstruction.setChecked(true);
			AppRunner.waitFor(() -> "网络出错了...".equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertEquals("网络出错了...", ShadowToast.getTextOfLatestToast());
			assertFalse(AppRunner.texts(a).contains("当前路况畅通"));
			// Clearing the toast record keeps the next wait from being satisfied by the works
			// tab's toast.
			ShadowToast.reset();
			a.rbBroadcast.setChecked(true);
			AppRunner.waitFor(() -> "网络出错了...".equals(ShadowToast.getTextOfLatestToast()), 5000);
			assertEquals("网络出错了...", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarting in finally keeps the server up for the other tests even when an assertion
			// above fails.
			AppRunner.startServer();
		}
	}

	@Test
	public void readAloudReadsTheWholeListOrOneRow() throws Exception {
		TrafficEventActivity a = trafficInfo();
		// The title's right button reads the whole tips list. The first remark is spoken at once.
		// After the 300 ms pause (the condition never holds, so waitFor runs to its timeout),
		// lastText holds the last remark, which shows that reading reached the end of the list.
		a.getRightButton().performClick();
		assertEquals(a.tipsList.get(0).getRemark(), SpeechSynthesizer.lastText);
		AppRunner.waitFor(() -> false, 300);
		assertEquals(a.tipsList.get(a.tipsList.size() - 1).getRemark(), SpeechSynthesizer.lastText);
		// one row's own button reads that row
		row(a.tipsEventView, 1).findViewById(R.id.btnBroadcast).performClick();
		assertEquals(a.tipsList.get(1).getRemark(), SpeechSynthesizer.lastText);
	}

	@Test
	public void shareSendsEventToEachTarget() throws Exception {
		TrafficEventActivity a = trafficInfo();
		// The remark of row 0 is the text every share target must receive.
		String text = a.tipsList.get(0).getRemark();
		row(a.tipsEventView, 0).findViewById(R.id.btnShare).performClick();
		// The share button opens a PopupWindow. Each of its buttons is clicked in turn on the same
		// content view, one per target.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.findViewById(R.id.btnTop).performClick();
		// The top button sends a WeChat request whose message description is the remark.
		assertEquals(text, ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.description);
		pop.findViewById(R.id.btnCenter2).performClick();
		// The second button fills the Weibo text object.
		assertEquals(text, WeiboShareSDK.lastRequest.multiMessage.textObject.text);
		pop.findViewById(R.id.btnCenter3).performClick();
		// The QQ share is recorded only after a short delay, so it is polled before its summary is
		// read.
		AppRunner.waitFor(() -> QQShare.lastShare != null, 2000);
		assertEquals(text, QQShare.lastShare.getString("summary"));
		pop.findViewById(R.id.btnCenter4).performClick();
		// The fourth button starts an SMS activity with the remark in the sms_body extra.
		assertEquals(text, shadowOf(a).getNextStartedActivity().getStringExtra("sms_body"));
		pop.findViewById(R.id.btnBottom).performClick();
		// The bottom button copies the text and confirms it with a toast.
		assertEquals("内容已复制到剪切板!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsTabIsEmptyThenPagesReports() throws Exception {
		TrafficEventActivity a = trafficInfo();
		// No report has been sent yet in this test, so the reports tab starts with its empty-list
		// text.
		a.rbBroadcast.setChecked(true);
		AppRunner.waitFor(() -> AppRunner.texts(a).contains("暂无报料信息"), 5000);
		// "我要报料" asks a guest to log in first; on return the list reloads
		a.getRightButton().performClick();
		assertEquals(ThirdLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Eleven reports are one more than a page of 10, so a second page exists.
		for (int i = 0; i < 11; i++)
			new NoticeWS().sendReport("0", "113.5", "23.0", "广深高速", "行车缓慢", "报料" + i, "1", "1", "往深圳", "102", "103", "");
		// Pausing and resuming the same activity reproduces the return from the login screen.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		ListView lv = list(a.broadcastView.getView());
		AppRunner.waitFor(() -> lv.getAdapter().getCount() == 11, 5000);
		assertEquals(11, lv.getAdapter().getCount()); // 10 rows and the "more" footer
		View more = lv.findViewById(R.id.rlBottom);
		// After the second page loads, the count is 12: 11 rows plus the footer, which is hidden
		// because no further page exists.
		more.performClick();
		AppRunner.waitFor(() -> lv.getAdapter().getCount() == 12, 5000);
		assertEquals(View.GONE, more.getVisibility());
	}

	// home → schematic map, rendered
	private static NewSimplePicActivity schematicMap() throws Exception {
		home().findViewById(R.id.btnHighMap).performClick();
		NewSimplePicActivity a = AppRunner.follow(NewSimplePicActivity.class, 5000);
		// The map counts as rendered once the tile view has three children; the marker used below
		// is child 0. Up to 15 s are allowed.
		AppRunner.waitFor(() -> a.tileview != null && a.tileview.getChildCount() == 3, 15000);
		return a;
	}

	// a tap on the drawer's handle, as the user touches it
	private static void tapHandle(NewSimplePicActivity a) {
		View drawer = a.findViewById(R.id.drawer), handle = a.findViewById(R.id.handle_layout);
		// The tap point lies 2 px inside the handle's top-left corner. DOWN at time 0 and UP at 10
		// ms use the same coordinates, so no movement is seen. The events go to the drawer rather
		// than the handle, so the drawer's own touch handling receives them.
		float x = handle.getLeft() + 2, y = handle.getTop() + 2;
		drawer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		drawer.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void schematicMapShowsCongestionAndMarkerOpensRoad() throws Exception {
		NewSimplePicActivity a = schematicMap();
		// The congestion check counts red pixels in the bitmap the activity draws.
		assertTrue("congested segments painted red", AppRunner.redPixels(a.bitmap) > 0);
		// The marker must still be visible after zooming to scale 2 before its click is tried.
		a.tileview.setScale(2);
		View marker = a.tileview.getChildAt(0);
		assertEquals(View.VISIBLE, marker.getVisibility());
		marker.performClick();
		Intent road = shadowOf(a).getNextStartedActivity();
		assertEquals(AllRoadDetailTabActivity.class.getName(), road.getComponent().getClassName());
		assertEquals("1", road.getStringExtra("roadoldid"));
	}

	private static String counts(android.app.Activity a, int... ids) {
		// The first text is followed by a space and the later ones by slashes. For example, ids
		// areano1, eventype1, 2, 3 with texts "广州", "2", "2", "2" give "广州 2/2/2".
		String s = "";
		for (int i = 0; i < ids.length; i++)
			s += (i == 0 ? "" : i == 1 ? " " : "/") + ((TextView) a.findViewById(ids[i])).getText();
		return s;
	}

	@Test
	public void drawerShowsAreaCountsAndLatestNoticeOpensList() throws Exception {
		NewSimplePicActivity a = schematicMap();
		tapHandle(a);
		ViewGroup pens = (ViewGroup) a.findViewById(R.id.pen_container);
		// Seven children in the pen container and a filled first area label show that the drawer's
		// data has arrived.
		AppRunner.waitFor(() -> pens.getChildCount() == 7 && ((TextView) a.findViewById(R.id.areano1)).length() > 0, 5000);
		List<String> t = AppRunner.texts(a);
		// latest notice, major event and works; counts per area: major / works / notices
		assertTrue(t.toString(), t.containsAll(java.util.Arrays.asList("端午节期间小型客车免费通行政策不适用，请合理安排出行。",
				"广深高速福永段往广州方向车多缓行。", "机场高速K9至K12往机场方向中央分隔带施工。")));
		assertEquals("广州 2/2/2", counts(a, R.id.areano1, R.id.areano1_eventype1, R.id.areano1_eventype2, R.id.areano1_eventype3));
		assertEquals("佛山 1/0/0", counts(a, R.id.areano4, R.id.areano4_eventype1, R.id.areano4_eventype2, R.id.areano4_eventype3));
		// Child 1 of the pen container is the latest-notice entry; its click opens
		// NewEventInfoActivity.
		pens.getChildAt(1).performClick();
		NewEventInfoActivity info = AppRunner.follow(NewEventInfoActivity.class, 2000);
		AppRunner.waitFor(() -> AppRunner.texts(info).contains("端午节期间小型客车免费通行政策不适用，请合理安排出行。"), 3000);
		assertTrue(AppRunner.texts(info).contains("出行提示"));
		// the handle's own click closes the drawer
		a.findViewById(R.id.handle_layout).performClick();
		// Child 1 of the drawer is its content, which is GONE once the drawer is closed.
		assertEquals(View.GONE, ((ViewGroup) a.findViewById(R.id.drawer)).getChildAt(1).getVisibility());
	}

	@Test
	public void diversionPicturesListOpensPicture() throws Exception {
		// The map screen is launched directly with an empty intent, so its title and right button
		// can be used without going through home.
		NewSimplePicActivity pic = AppRunner.launch(NewSimplePicActivity.class, new Intent());
		assertTrue(AppRunner.texts(pic).contains("分流图"));
		pic.getRightButton().performClick();
		ByPassPicActivity a = AppRunner.follow(ByPassPicActivity.class, 2000);
		ListView lv = (ListView) a.findViewById(R.id.listView);
		AppRunner.waitFor(() -> lv.getChildCount() > 0, 5000);
		assertTrue(AppRunner.texts(a).toString(), AppRunner.texts(a).contains("广园立交绕行图"));
		// The item click on row 0 opens that picture's detail screen.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		NewByPassDetailActivity d = AppRunner.follow(NewByPassDetailActivity.class, 2000);
		assertTrue(AppRunner.texts(d).contains("广园立交施工期间绕行示意"));
		// d.bitmap stays null until the picture has been fetched, so it is polled for up to 5 s
		// before the final check.
		AppRunner.waitFor(() -> d.bitmap != null, 5000);
		assertNotNull("picture downloaded", d.bitmap);
	}
}
