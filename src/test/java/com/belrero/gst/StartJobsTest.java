/*
 * Checks what the app does as it starts, under Robolectric and against the stub server. It covers
 * the splash ad cached in SQLite, the base-data sync and update check, automatic login from saved
 * phone, QQ or Weibo credentials, push messages, and the home screen's ticker, event counts and
 * weather. Accounts are created on the server through the app's own UserWS. Saved logins are
 * written into the SharedPreferences files that start-up reads. Static setters on the QQ, location
 * and push classes supply the accounts, the position and the pushes each test needs.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.common.MessageReceiver;
import com.belrero.gst.model.LoadPageSettingMDL;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.AppConfigDAL;
import com.belrero.gst.sqlservice.LoadPageSettingDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.util.AccessTokenKeeper;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.NoticeWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonUtil;
import com.belrero.util.SecurityUtil;
import com.belrero.widget.image.BelreroImageView;
import com.iflytek.cloud.SpeechSynthesizer;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * Started once for the class. The test that stops it restarts it in its finally block.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static MainActivity home() throws Exception {
		MainActivity main = AppRunner.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// Waits only for btnHighway, so the layout is ready, not for the data sync. Tests that
		// need the sync wait for it themselves.
		assertTrue("home screen not shown", AppRunner.waitFor(() -> main.findViewById(R.id.btnHighway) != null, 10000));
		return main;
	}

	// a phone account on the server (password SHA1 as the app sends it); returns the hash
	private static String register(String ucode) throws Exception {
		// The SHA1 hash is sent at registration and returned so tests can save it as the password
		// that auto-login replays.
		String pwd = SecurityUtil.EncoderBySHA1("pw1234");
		UserWS ws = new UserWS();
		ws.getCode("dev-" + ucode, ucode);
		// GetJsonStatu reads the reply's status, so a refused registration fails the test here.
		assertTrue(JsonUtil.GetJsonStatu(ws.register("dev-" + ucode, ucode, pwd, "robo", "1", GstServer.lastCode())));
		return pwd;
	}

	// the texts a dialog shows
	private static List<String> texts(Dialog d) {
		List<String> out = new ArrayList<String>();
		collect(d.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Unlike ServiceJobsTest's collect, this keeps empty texts and relies on isShown, so a
		// view is excluded when any ancestor is hidden.
		if (v instanceof TextView && v.isShown())
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// the ad from c030 is cached as row "1" and shown full screen; then home opens
	@Test
	public void splashShowsAdThenOpensHome() throws Exception {
		SplashActivity first = AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// The row exists only after the ad has been fetched and stored, so it is polled for up to
		// 15 seconds instead of read once.
		assertTrue(AppRunner.waitFor(() -> new LoadPageSettingDAL(first).Select("1") != null, 15000));
		LoadPageSettingMDL ad = new LoadPageSettingDAL(first).Select("1");
		// The name is matched by suffix so the server's host and port do not matter. The image
		// bytes must be non-empty.
		assertTrue(ad.getName(), ad.getName().endsWith("/gst/img/ad.png") && ad.getImageStreamString().length > 0);
		AppRunner.follow(MainActivity.class, 10000);

		// the next start shows the cached picture at once
		SplashActivity splash = AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// pbLoad gone is the sign that the splash is showing the picture rather than its loading
		// state.
		assertTrue(AppRunner.waitFor(() -> splash.findViewById(R.id.pbLoad).getVisibility() == View.GONE, 5000));
		ImageView iv = ((BelreroImageView) splash.findViewById(R.id.vCNotTouchImageView1)).getImageView();
		assertNotNull(iv.getDrawable());
		assertEquals("", text(splash.getWindow().getDecorView(), R.id.tvProcess));
		AppRunner.follow(MainActivity.class, 10000);
	}

	// versions (c001) → data files (c002) in SQLite with their versions, maps, price zip, first-run log (c013)
	@Test
	public void startSyncsBaseData() throws Exception {
		MainActivity main = home();
		AppConfigDAL conf = new AppConfigDAL(main);
		// Polls for both map version keys and then reads the other keys at once, so those must
		// already be written.
		assertTrue(AppRunner.waitFor(() -> conf.select("SQL_SIMPLEMAPSVER").length() > 0
				&& conf.select("SQL_SIMPLEMAPANDROIDHTMLVER").length() > 0, 30000));
		for (String k : new String[] { "SQL_ROADOLDVER", "SQL_SIMPLEMAPROADOLDVER", "SQL_ROADNEWVER", "SQL_ROADNEWPOIVER",
				"SQL_ROADPOIVER", "SQL_ATRAVER", "SQL_ROADVER", "SQL_STATIONVER", "SQL_DEVICEPOIVER", "SQL_SIMPLEMAPPUBVER",
				"SQL_ROADRELATEVER" })
			assertEquals(k, 1.0f, Float.parseFloat(conf.select(k)), 0);
		// The weather city version is left unset, which select returns as an empty string.
		assertEquals("", conf.select("SQL_WEATHERCITYVER"));
		assertEquals(3, new RoadOldDAL(main).SelectOrderByArea().size());
		assertTrue(new LoadPageSettingDAL(main).Select("mapid1").getImageStreamString().length > 0);
		assertTrue(new File(MainActivity.path, "index.html").exists() && new File(MainActivity.path, "pic_02.png").exists());
		// Polled because the firstLoad flag is written after the first-run report completes.
		assertTrue(AppRunner.waitFor(() -> "1".equals(main.getSharedPreferences("firstLoad", 0).getString("Load", null)), 5000));
		assertEquals("1.0", GstServer.device(CurrApplication.getCurrApplication().imei).get("appversion").getAsString());
		// No dialog other than a progress dialog was shown, so no update was offered.
		assertNull(update());

		// a second start finds every version current and fetches nothing
		ShadowDialog.reset();
		home();
		AppRunner.waitFor(() -> false, 3000);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	// a server app version newer than the app's asks to update and opens the download
	@Test
	public void newerAppVersionAsksToUpdate() throws Exception {
		// Lowers the installed version name to 0.9 through the package manager shadow, so the
		// server's app version counts as newer.
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		info.versionName = "0.9";
		home();
		assertTrue(AppRunner.waitFor(() -> update() != null, 15000));
		AlertDialog d = update();
		assertEquals("检查到新版本，是否下载？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since captured locals
		// must be effectively final.
		assertTrue(AppRunner.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 2000));
		Intent view = next[0];
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().endsWith("/gst/file/app.apk"));
	}

	private static AlertDialog update() {
		// Progress dialogs from the sync are skipped. The first other shown dialog is taken as the
		// update prompt, and null means none was shown.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (!(d instanceof ProgressDialog))
				return (AlertDialog) d;
		return null;
	}

	// saved phone login logs in on start
	@Test
	public void savedPhoneLoginLogsInOnStart() throws Exception {
		String pwd = register("13900000001");
		// The Login prefs hold the phone under the key email and the SHA1 hash as password,
		// matching what the server stored.
		app().getSharedPreferences("Login", 0).edit().putString("email", "13900000001").putString("password", pwd).commit();
		home();
		assertTrue(AppRunner.waitFor(() -> CurrApplication.getCurrApplication().isLogin(), 10000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000001", CurrApplication.getCurrApplication().getUserLoginer(null).getPhone());
	}

	// a saved QQ or Weibo login binds through c048 and logs in on start
	@Test
	public void savedThirdPartyLoginLogsInOnStart() throws Exception {
		// The QQ account answers the profile request, and the kept token is the one the saved
		// third-party login checks.
		Tencent.setAccount("qq-open-1", "qq-token-1", "小周", null);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken("qq-token-1");
		token.setExpiresIn("7776000");
		AccessTokenKeeper.keepAccessToken(app(), token);
		third(UserMDL.UserType_QQ, "qq-open-1", "qq-token-1");
		home();
		assertTrue(AppRunner.waitFor(() -> CurrApplication.getCurrApplication().isLogin(), 10000));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小周", CurrApplication.getCurrApplication().getUserLoginer(null).getQqname());

		// Only the flag is cleared. The Weibo prefs written next replace the QQ ones, so the
		// following start must log in again.
		CurrApplication.getCurrApplication().setLogin(false);
		third(UserMDL.UserType_SINA, "wb-uid-1", "wb-token-1.wb-uid-1");
		home();
		assertTrue(AppRunner.waitFor(() -> CurrApplication.getCurrApplication().isLogin(), 10000));
		// The Weibo name is built from a fixed prefix and the uid.
		assertEquals("微博用户wb-uid-1", CurrApplication.getCurrApplication().getUserLoginer(null).getWeiboname());
	}

	// prefs as the login screen keeps a QQ/Weibo login
	private static void third(String type, String openid, String token) {
		// All four keys are committed synchronously, so the next home start reads them.
		app().getSharedPreferences("ThirdLogin", 0).edit().putString("type", type).putString("openid", openid)
				.putString("access_token", token).putString("userid", "0").commit();
	}

	// auto-login rules: a wrong saved password leaves the user logged out on the home screen; a refused
	// third-party bind shows the code's failure toast (it reads the reply's data, which is empty)
	@Test
	public void failedAutoLoginsStayLoggedOut() throws Exception {
		register("13900000002");
		app().getSharedPreferences("Login", 0).edit().putString("email", "13900000002").putString("password", "bad").commit();
		MainActivity main = home();
		assertFalse(CurrApplication.getCurrApplication().isLogin());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(AppRunner.texts(main).contains("高速路线"));

		app().getSharedPreferences("Login", 0).edit().clear().commit();
		// An empty Weibo openid is the bind the server refuses.
		third(UserMDL.UserType_SINA, "", "wb-token");
		home();
		assertTrue(AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals("登录失败：", ShadowToast.getTextOfLatestToast());
		assertFalse(CurrApplication.getCurrApplication().isLogin());

		// a saved QQ login whose QQ profile request fails still opens home
		Tencent.setAccount(null, null, null, null);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken("qq-token-gone");
		token.setExpiresIn("7776000");
		AccessTokenKeeper.keepAccessToken(app(), token);
		third(UserMDL.UserType_QQ, "qq-open-gone", "qq-token-gone");
		main = home();
		assertTrue(AppRunner.texts(main).contains("高速路线"));
		assertFalse(CurrApplication.getCurrApplication().isLogin());
	}

	private static JSONObject firstEvent() throws Exception {
		// The first event the server returns; its eventid goes into the push and its remark is the
		// text looked for.
		return new EventWS().GetTrafficEventsByByLines(0, "", 1).getJSONArray("data").getJSONObject(0);
	}

	private static Notification pushed(String custom) {
		// Delivers the push to the app's MessageReceiver with custom as its payload, then returns
		// the notification posted with id 0, or null if none was posted.
		XGPushManager.deliver(app(), new MessageReceiver(), "高速通", "路况提醒", custom);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	// an event push (type 1) shows the event's detail in the running app, or opens home with it
	@Test
	public void eventPushShowsEventDetail() throws Exception {
		JSONObject ev = firstEvent();
		String custom = "{\"type\":\"1\",\"id\":\"" + ev.getString("eventid") + "\"}";
		// Built through a controller rather than AppRunner.launch, so the lifecycle can be stepped
		// below.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		synced(home.get());
		// a visit to another screen (关于我们) and back home
		home.pause().stop().restart().start().resume();
		assertNull(pushed(custom));
		// While home is in front no notification is posted, and the event dialog opens in place.
		assertTrue(AppRunner.waitFor(() -> showing(ev.optString("remark")), 10000));

		home.pause().stop();
		ShadowDialog.reset();
		// Once home is stopped, the same push posts a notification instead. Its intent opens a new
		// MainActivity, which then shows the event.
		Notification n = pushed(custom);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		AppRunner.launch(MainActivity.class, open);
		assertTrue(AppRunner.waitFor(() -> showing(ev.optString("remark")), 10000));
	}

	// the start's data sync has finished
	private static void synced(Context c) {
		// The same key startSyncsBaseData waits for is used as the sign that the sync has ended.
		assertTrue(AppRunner.waitFor(() -> new AppConfigDAL(c).select("SQL_SIMPLEMAPANDROIDHTMLVER").length() > 0, 30000));
	}

	private static boolean showing(String text) {
		// Only dialogs still showing count, so a dismissed one with the same text does not pass.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && texts(d).contains(text))
				return true;
		return false;
	}

	// a message push (type 4) posts a notification that opens the message centre
	@Test
	public void messagePushOpensMessageCentre() throws Exception {
		Notification n = pushed("{\"type\":\"4\"}");
		// The notification text is the push's content, not its title.
		assertEquals("路况提醒", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MessageCenterActivity.class.getName(), open.getComponent().getClassName());
		AppRunner.launch(MessageCenterActivity.class, open);
	}

	// notices (c012) flip in the ticker, counts (c035) show, play speaks the shown notice
	@Test
	public void homeTickerShowsNoticesCountsAndSpeaks() throws Exception {
		JSONArray notices = new NoticeWS().getNotice().getJSONArray("data");
		JSONObject counts = new EventWS().EventCount().getJSONObject("data");
		MainActivity main = home();
		assertTrue(AppRunner.waitFor(() -> text(main.getWindow().getDecorView(), R.id.tvMainPlayTip).equals("路况直播"), 10000));
		View root = main.getWindow().getDecorView();
		assertEquals(counts.getString("Event1"), text(root, R.id.tvEvent1));
		assertEquals(counts.getString("Event3"), text(root, R.id.tvEvent3));
		ViewFlipper flipper = (ViewFlipper) root.findViewById(R.id.flipper);
		// One flipper child per notice.
		assertEquals(notices.length(), flipper.getChildCount());
		assertTrue(flipper.isFlipping());
		assertTrue(AppRunner.texts(main).toString(), AppRunner.texts(main).contains(notices.getJSONObject(0).getString("remark")));
		// Cleared first, so the assertion sees only text spoken after this click.
		SpeechSynthesizer.lastText = null;
		root.findViewById(R.id.voice_play_layout).performClick();
		// Compared with the notice at the flipper's current child, since flipping may have moved
		// past the first one.
		assertEquals(notices.getJSONObject(flipper.getDisplayedChild()).getString("remark"), SpeechSynthesizer.lastText);
	}

	// the location fix, reverse geocoded, gives the weather panel
	@Test
	public void homeShowsWeatherOfTheFix() throws Exception {
		// earlier screens' weather tasks end (and close the location) first
		AppRunner.waitFor(() -> false, 3000);
		// The position is set before home starts, so the reverse geocode and the weather request
		// use it.
		com.amap.api.location.LocationManagerProxy.setPosition(22.54, 114.06);
		MainActivity main = home();
		LinearLayout ll1 = (LinearLayout) main.findViewById(R.id.linearLayout1);
		assertTrue(AppRunner.waitFor(() -> ll1.findViewById(R.id.tvTemp) != null, 20000));
		assertEquals("深圳市", text(ll1, R.id.tvCity));
		// The pattern accepts both temperatures with or without a trailing .0.
		assertTrue(text(ll1, R.id.tvTemp), text(ll1, R.id.tvTemp).matches("24(\\.0)?℃~29(\\.0)?℃"));
		ImageView icon = ((BelreroImageView) ll1.findViewById(R.id.imgWeather)).getImageView();
		// The weather icon loads after the texts, so it is polled for separately.
		assertTrue(AppRunner.waitFor(() -> icon.getDrawable() != null, 10000));
	}

	// without the server the home screen still opens: ticker placeholder, no counts, no weather
	@Test
	public void homeWithoutServerShowsPlaceholders() throws Exception {
		GstServer.stop();
		try {
			MainActivity main = home();
			View root = main.getWindow().getDecorView();
			// With the server stopped, the tip still shows its label, the notice list shows its
			// no-data text, the count reads 0 and the weather row is never added.
			assertTrue(AppRunner.waitFor(() -> text(root, R.id.tvMainPlayTip).equals("路况直播"), 10000));
			assertTrue(AppRunner.texts(main).contains("暂无数据"));
			assertEquals("0", text(root, R.id.tvEvent1));
			assertNull(main.findViewById(R.id.linearLayout1).findViewById(R.id.tvTemp));
		} finally {
			// Restarts the server for the later tests of the class, which share it.
			AppRunner.startServer();
		}
	}
}
