/*
 * Checks the app's road-report, my-reports, message-centre and ask-me flows against a server
 * started once for the class. Tests reach the home screen through home(), log in a new phone
 * number through login() and the app's own UserWS calls, then tap through the screens. next() and
 * Robolectric activity controllers let a test pause and resume a screen, so that results picked on
 * other screens reach it. After the UI steps, some tests read the stored report back from the
 * server through UserWS, or check the unread badge on the menu's message-centre row. Tests that
 * move the device set the position back in a finally block.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.model.RoadOldMDL;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.webservice.NoticeWS;
import com.belrero.gst.webservice.UserWS;
import com.iflytek.cloud.SpeechRecognizer;
import com.belrero.util.JsonTransfer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once, so every test here shares the same server and its stored users and
		// reports.
		AppRunner.startServer();
	}

	// the app from its launcher to the home screen (which fills the local tables)
	private MainActivity home() throws Exception {
		// Returns the home screen once it has a btnHighway view.
		return AppRunner.home(main -> main.findViewById(R.id.btnHighway) != null);
	}

	// a registered user, logged in through the app's own UserWS calls
	private UserMDL login(String ucode) {
		// Each test uses its own number, so the first report returned for that user is the one the
		// test made.
		UserWS ws = new UserWS();
		ws.getCode("dev-" + ucode, ucode);
		// Registers with the verification code the server last issued, which is the one the
		// getCode call just above asked for.
		ws.register("dev-" + ucode, ucode, "pw1234", "robo", "1", GstServer.lastCode());
		// The login reply is parsed as JSON into a UserMDL, then stored on the application as the
		// logged-in user.
		UserMDL user = (UserMDL) JsonTransfer.fromJson(ws.login(ucode, "pw1234"), new TypeToken<UserMDL>() {
		}.getType());
		CurrApplication.getCurrApplication().setUserLoginer(user);
		CurrApplication.getCurrApplication().setLogin(true);
		return user;
	}

	// the next started activity, kept as a controller so the test can resume it later
	private <T extends Activity> ActivityController<T> next(Class<T> cls) {
		// One-slot array, so the lambda can hand the found intent out.
		Intent[] i = new Intent[1];
		AppRunner.waitFor(() -> {
			Intent n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Drains the started-activity queue and skips intents for other classes; the skipped
			// intents are gone for later calls.
			while (n != null && !cls.getName().equals(n.getComponent().getClassName()))
				n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			i[0] = n;
			return n != null;
		}, 10000);
		if (i[0] == null)
			throw new AssertionError(cls.getSimpleName() + " was not started");
		// setup() creates, starts and resumes the screen from the captured intent; the controller
		// is returned so the test can pause and resume it later.
		return Robolectric.buildActivity(cls, i[0]).setup();
	}

	// the unread count on the message-centre row of the menu
	private String badge(ListView menu) {
		// Builds a fresh view for adapter row 4 instead of reading the on-screen row, then returns
		// the badge text, or "" while it is hidden.
		TextView num = menu.getAdapter().getView(4, null, menu).findViewById(R.id.tvNum);
		return num.getVisibility() == android.view.View.VISIBLE ? num.getText().toString() : "";
	}

	@Test
	public void reportEventFromAskMe() throws Exception {
		MainActivity main = home();
		UserMDL user = login("13800000030");
		main.findViewById(R.id.btnBroadcast).performClick();
		AskMeActivity ask = AppRunner.follow(AskMeActivity.class, 5000);
		ask.findViewById(R.id.btnAlarm).performClick();
		ActivityController<ReportActivity> rc = next(ReportActivity.class);
		ReportActivity report = rc.get();
		// The screen fills roadoldid once the road for the current fix is known; stations and the
		// direction depend on it.
		AppRunner.waitFor(() -> !report.roadoldid.isEmpty(), 10000);
		// start and end stations from the picker
		report.findViewById(R.id.etStartStation).performClick();
		((ListView) next(SelectStationActivity.class).get().findViewById(R.id.lvStations)).performItemClick(null, 0, 0);
		// Pausing and resuming the report lets it take in the station picked on the other screen;
		// the same follows each pick below.
		rc.pause().resume();
		report.findViewById(R.id.etEndStation).performClick();
		((ListView) next(SelectStationActivity.class).get().findViewById(R.id.lvStations)).performItemClick(null, 1, 1);
		rc.pause().resume();
		assertTrue(((EditText) report.findViewById(R.id.etStartStation)).length() > 0);
		// direction from the wheel
		report.findViewById(R.id.etDirection).performClick();
		// The direction wheel opens as a dialog fragment under this tag; its OK button takes the
		// wheel's current item.
		AppRunner.waitFor(() -> report.getSupportFragmentManager().findFragmentByTag("dialogfragment") != null, 2000);
		DialogFragment dir = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("dialogfragment");
		dir.getView().findViewById(R.id.btnOK).performClick();
		String direction = ((EditText) report.findViewById(R.id.etDirection)).getText().toString();
		assertTrue(direction.length() > 0);
		// type, dictated text, a photo from the gallery
		report.findViewById(R.id.tgCrash).performClick();
		// Sets what the next dictation returns, so btnSpeak fills the content field with this
		// text.
		SpeechRecognizer.setText("两车追尾占用快车道");
		report.findViewById(R.id.btnSpeak).performClick();
		AppRunner.waitFor(() -> ((EditText) report.findViewById(R.id.etConent)).length() > 0, 2000);
		report.findViewById(R.id.imgPhoto).performClick();
		// A 200 by 120 JPEG at quality 90 is registered under a content URI, so the screen can
		// read the chosen photo's bytes.
		Uri photo = Uri.parse("content://media/external/images/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(report.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.belrero_lvPopu);
		// Item 1 of the photo popup starts the gallery for a result.
		items.performItemClick(null, 1, 1);
		Intent gallery = shadowOf(report).getNextStartedActivityForResult().intent;
		// Answers that gallery intent with RESULT_OK and the photo URI, as a picker would.
		shadowOf(report).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		report.findViewById(R.id.btnOK).performClick();
		AppRunner.waitFor(report::isFinishing, 10000);
		assertEquals("报料成功", ShadowToast.getTextOfLatestToast());
		// the server now lists it
		JSONObject r = new UserWS().GetMyReport(user.getUserid()).getJSONArray("data").getJSONObject(0);
		assertEquals("碰撞追尾", r.getString("eventtype"));
		assertEquals("两车追尾占用快车道", r.getString("content"));
		assertEquals(direction, r.getString("directionname"));
		assertEquals("1", r.getString("direction"));
		assertTrue(r.getBoolean("hasphoto"));
		assertEquals(report.roadoldid, r.getString("roadoldid"));
		assertTrue(!r.getString("startstationno").isEmpty() && !r.getString("endstationno").isEmpty());
	}

	@Test
	public void reportChecksTextDirectionAndDictation() throws Exception {
		// far from every highway: the server finds no road, so no direction can be chosen
		LocationManagerProxy.setPosition(39.9, 116.4);
		try {
			home();
			login("13800000031");
			ReportActivity report = AppRunner.launch(ReportActivity.class, new Intent());
			// Gives the road lookup 1.5 s; none is found, so the direction tap shows the 暂无数据
			// dialog.
			AppRunner.waitFor(() -> false, 1500);
			report.findViewById(R.id.etDirection).performClick();
			assertEquals("暂无数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			report.findViewById(R.id.btnOK).performClick();
			// Sending with no content gives this toast.
			assertEquals("请填写一下内容吧", ShadowToast.getTextOfLatestToast());
			// A null dictation result gives the 您好像没有说话哦 toast.
			SpeechRecognizer.setText(null);
			report.findViewById(R.id.btnSpeak).performClick();
			AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("您好像没有说话哦"), 2000);
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您好像没有说话哦"));
		} finally {
			LocationManagerProxy.setPosition(23.13, 113.27);
		}
	}

	// the device in 东莞 names 东莞 on the weather panel, the 行车模式 banner and a report
	@Test
	public void placeNamesFollowThePosition() throws Exception {
		LocationManagerProxy.setPosition(22.9308, 113.6224);
		try {
			MainActivity main = home();
			UserMDL user = login("13800022006");
			android.view.View weather = main.findViewById(R.id.linearLayout1);
			// The weather panel's city view appears only once the weather has loaded, so it is
			// waited for up to 20 s.
			assertTrue(AppRunner.waitFor(() -> weather.findViewById(R.id.tvCity) != null, 20000));
			assertEquals("东莞市", ((TextView) weather.findViewById(R.id.tvCity)).getText().toString());
			main.findViewById(R.id.btnSimplePic).performClick();
			NaviActivity navi = AppRunner.follow(NaviActivity.class, 5000);
			TextView banner = navi.findViewById(R.id.tvBroadcast);
			AppRunner.waitFor(() -> banner.length() > 0, 3000);
			assertEquals("东莞市厚街镇", banner.getText().toString());
			navi.findViewById(R.id.btnReport).performClick();
			ReportActivity report = next(ReportActivity.class).get();
			((EditText) report.findViewById(R.id.etConent)).setText("缓行");
			report.findViewById(R.id.btnOK).performClick();
			AppRunner.waitFor(report::isFinishing, 10000);
			// The stored report carries the full place name for the fix, including the province.
			assertEquals("广东省东莞市厚街镇", new UserWS().GetMyReport(user.getUserid()).getJSONArray("data").getJSONObject(0).getString("occplace"));
		} finally {
			LocationManagerProxy.setPosition(23.13, 113.27);
		}
	}

	@Test
	public void endStationOnAnotherRoadClearsTheStart() throws Exception {
		home();
		login("13800000032");
		ActivityController<ReportActivity> rc = Robolectric.buildActivity(ReportActivity.class, new Intent()).setup();
		ReportActivity report = rc.get();
		// The report screen knows its road once roadoldid is filled; it is kept to pick a
		// different road below.
		AppRunner.waitFor(() -> !report.roadoldid.isEmpty(), 10000);
		String road = report.roadoldid;
		report.findViewById(R.id.etStartStation).performClick();
		((ListView) next(SelectStationActivity.class).get().findViewById(R.id.lvStations)).performItemClick(null, 0, 0);
		rc.pause().resume();
		assertTrue(((EditText) report.findViewById(R.id.etStartStation)).length() > 0);
		// the end station is picked on another road from the road list
		report.findViewById(R.id.etEndStation).performClick();
		SelectStationActivity pick = next(SelectStationActivity.class).get();
		pick.findViewById(R.id.tvHighway).performClick();
		// Picks the first listed road that differs from the current one; for example, if
		// allRoads[0] has the current id the index is 1, otherwise 0.
		int other = road.equals(pick.allRoads.get(0).getRoadOldId() + "") ? 1 : 0;
		((ListView) pick.findViewById(R.id.lvHighway)).performItemClick(null, other, other);
		((ListView) pick.findViewById(R.id.lvStations)).performItemClick(null, 0, 0);
		rc.pause().resume();
		// Choosing an end station on another road clears the start station and moves the report to
		// that road.
		assertEquals("", ((EditText) report.findViewById(R.id.etStartStation)).getText().toString());
		assertTrue(((EditText) report.findViewById(R.id.etEndStation)).length() > 0);
		assertEquals(pick.allRoads.get(other).getRoadOldId() + "", report.roadoldid);
	}

	// menu 个人中心 → 我的报料 → a row on the map
	@Test
	public void myReportsAndReportOnMap() throws Exception {
		UserMDL user = login("13800000017");
		// Puts a report on the server for this user directly, without the app's screens; the home
		// screen is opened only after that.
		new NoticeWS().sendReport(user.getUserid(), "113.28", "23.14", "广州", "严重拥堵", "排长队", "1", "1", "往东", "", "", "");
		MainActivity main = home();
		ListView menu = main.findViewById(R.id.lvSetting);
		menu.performItemClick(null, 0, 0);
		UserInfoManageActivity info = AppRunner.follow(UserInfoManageActivity.class, 5000);
		info.findViewById(R.id.llMyReport).performClick();
		MyReportActivity mine = AppRunner.follow(MyReportActivity.class, 5000);
		ListView list = mine.findViewById(R.id.listView);
		// Waits until the list has more than one entry before reading its texts.
		AppRunner.waitFor(() -> list.getAdapter().getCount() > 1, 5000);
		assertTrue(AppRunner.texts(mine).contains("严重拥堵"));
		list.performItemClick(null, 0, 0);
		ReportMapActivity map = AppRunner.follow(ReportMapActivity.class, 5000);
		AppRunner.waitFor(() -> !map.markers.isEmpty(), 5000);
		assertEquals(1, map.markers.size());
		assertEquals("严重拥堵", ((TextView) map.findViewById(R.id.tvType)).getText().toString());
		String remark = ((TextView) map.findViewById(R.id.tvRemark)).getText().toString();
		// The remark gives the report's age and its distance from the device, in the form
		// 刚刚,距您约…km.
		assertTrue(remark, remark.startsWith("刚刚,距您约") && remark.endsWith("km"));
		// reporting from the map needs a login
		CurrApplication.getCurrApplication().setLogin(false);
		map.getRightButton().performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		AppRunner.follow(ThirdLoginActivity.class, 2000);
	}

	@Test
	public void noReportsShowsPlaceholder() throws Exception {
		home();
		login("13800000018");
		// A new user has no reports, so the list shows the 暂无报料信息 placeholder.
		MyReportActivity mine = AppRunner.launch(MyReportActivity.class, new Intent());
		AppRunner.waitFor(() -> AppRunner.texts(mine).contains("暂无报料信息"), 5000);
		assertTrue(AppRunner.texts(mine).contains("暂无报料信息"));
	}

	// menu row 4 with its unread badge → message centre; a read message loses its mark,
	// and back home the badge counts one less
	@Test
	public void messageCentre() throws Exception {
		UserMDL user = login("13800000019");
		// After this report the home badge reads 2, and the message centre holds two entries.
		new NoticeWS().sendReport(user.getUserid(), "113.28", "23.14", "广州", "行车缓慢", "慢", "1", "1", "往东", "", "", "");
		AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// Home is taken as a controller, so it can be stopped while the message centre is open and
		// restarted afterwards.
		ActivityController<MainActivity> home = next(MainActivity.class);
		ListView menu = home.get().findViewById(R.id.lvSetting);
		AppRunner.waitFor(() -> "2".equals(badge(menu)), 5000);
		assertEquals("2", badge(menu));
		menu.performItemClick(null, 4, 4);
		home.pause().stop();
		MessageCenterActivity mc = AppRunner.follow(MessageCenterActivity.class, 5000);
		ListView list = mc.findViewById(R.id.listView);
		AppRunner.waitFor(() -> list.getAdapter().getCount() == 2, 5000);
		assertEquals("路况报料", mc.mylist.get(0).get("name"));
		assertEquals("1", mc.mylist.get(1).get("isnew"));
		// Opening the first message marks it read; restarting home makes its badge drop from 2 to
		// 1.
		list.performItemClick(null, 0, 0);
		home.restart().start().resume();
		assertEquals("1", badge(menu));
		MessageCenterActivity again = AppRunner.launch(MessageCenterActivity.class, new Intent());
		AppRunner.waitFor(() -> again.mylist.size() == 2, 5000);
		// A read message has an empty isnew, an unread one has "1".
		assertEquals("", again.mylist.get(0).get("isnew"));
		assertEquals("1", again.mylist.get(1).get("isnew"));
	}

	// opened from a push before any login, the saved login loads the messages; a read one
	// no longer counts on the next start
	@Test
	public void messageCentreFromPushKeepsReadMark() throws Exception {
		UserMDL user = login("13800000020");
		new NoticeWS().sendReport(user.getUserid(), "113.28", "23.14", "广州", "行车缓慢", "慢", "1", "1", "往东", "", "", "");
		// The in-memory login is cleared, so the message centre can only log in from the saved
		// credentials below.
		CurrApplication.getCurrApplication().setUserLoginer(null);
		CurrApplication.getCurrApplication().setLogin(false);
		// The email and password are saved under the preference file the app reads them from.
		RuntimeEnvironment.getApplication().getSharedPreferences(com.belrero.gst.common.GlobalData.FileName, 0).edit()
				.putString("email", "13800000020").putString("password", "pw1234").commit();
		MessageCenterActivity mc = AppRunner.launch(MessageCenterActivity.class, new Intent());
		ListView list = mc.findViewById(R.id.listView);
		AppRunner.waitFor(() -> list.getAdapter().getCount() == 2, 5000);
		list.performItemClick(null, 0, 0);
		// On the next start home reads the counts again, and the message already read no longer
		// counts.
		ListView menu = home().findViewById(R.id.lvSetting);
		AppRunner.waitFor(() -> "1".equals(badge(menu)), 5000);
		assertEquals("1", badge(menu));
	}

	// typed or spoken words open the matching screen
	@Test
	public void askMeRoutesWords() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btnBroadcast).performClick();
		AskMeActivity ask = AppRunner.follow(AskMeActivity.class, 5000);
		// A short pause before the local road table is read for a road to ask about.
		AppRunner.waitFor(() -> false, 500);
		RoadOldMDL road = new RoadOldDAL(ask).Select().get(0);
		((EditText) ask.findViewById(R.id.etInput)).setText(road.getShortName());
		ask.findViewById(R.id.btnSend).performClick();
		AllRoadDetailTabActivity detail = AppRunner.follow(AllRoadDetailTabActivity.class, 3000);
		assertEquals(road.getRoadOldId() + "", detail.getIntent().getStringExtra("roadoldid"));
		// its code as written on the signs, in capitals (e.g. S15)
		((EditText) ask.findViewById(R.id.etInput)).setText(road.getNewCode().toUpperCase());
		ask.findViewById(R.id.btnSend).performClick();
		detail = AppRunner.follow(AllRoadDetailTabActivity.class, 3000);
		assertEquals(road.getRoadOldId() + "", detail.getIntent().getStringExtra("roadoldid"));
		// Sets what the next dictation returns; the spoken phrase opens the simple-picture screen
		// and is echoed in the conversation.
		SpeechRecognizer.setText("路况简图");
		ask.findViewById(R.id.btnCallXunfei).performClick();
		AppRunner.follow(NewSimplePicActivity.class, 3000);
		assertTrue(AppRunner.texts(ask).contains("路况简图"));
	}

	@Test
	public void askMeOtherRoutesAndUnknownWords() throws Exception {
		home();
		AskMeActivity ask = AppRunner.launch(AskMeActivity.class, new Intent());
		AppRunner.waitFor(() -> false, 500);
		// Each pair holds a typed phrase and the activity class it must start.
		String[][] routes = { { "沿途景点", SiteActivity.class.getName() }, { "我的附近路况", NaviActivity.class.getName() },
				{ "交通", TrafficEventActivity.class.getName() }, { "客服热线", HighwayServeTabAcitity.class.getName() } };
		for (String[] r : routes) {
			((EditText) ask.findViewById(R.id.etInput)).setText(r[0]);
			ask.findViewById(R.id.btnSend).performClick();
			// Each reply is given 1.2 s, then the next started activity is checked; the phrase is
			// the failure message.
			AppRunner.waitFor(() -> false, 1200);
			Intent started = shadowOf(ask).getNextStartedActivity();
			assertEquals(r[0], r[1], started.getComponent().getClassName());
		}
		((EditText) ask.findViewById(R.id.etInput)).setText("热点路线");
		ask.findViewById(R.id.btnSend).performClick();
		HighWayListActivity list = AppRunner.follow(HighWayListActivity.class, 3000);
		assertTrue(((RadioButton) list.findViewById(R.id.rbCommonlyway)).isChecked());
		((EditText) ask.findViewById(R.id.etInput)).setText("天气怎样");
		ask.findViewById(R.id.btnSend).performClick();
		AppRunner.waitFor(() -> false, 1200);
		// Unknown words give a not-found reply that quotes them.
		assertTrue(AppRunner.texts(ask).contains("暂时无法搜索到\"天气怎样\"的相关信息"));
		// reporting from here needs a login
		ask.findViewById(R.id.btnAlarm).performClick();
		AppRunner.follow(ThirdLoginActivity.class, 2000);
	}
}
