/*
 * Checks the settings menu's jobs end to end against the same stub server: sharing, about and
 * feedback, complaints, the terms page, cache clearing and the exit question. Most tests go from
 * splash to home, open the menu, tap a row by its position and follow the activity it starts; the
 * rule tests launch the target screen directly with an empty intent instead. Messages are read as
 * the latest toast, cleared before each click so an older toast cannot pass. Logins register a
 * number through UserWS and set the session on CurrApplication.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.dialog.SelectIndentityDailogFragment;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	// home as the program starts it
	private static MainActivity home() throws Exception {
		// Ready as soon as the settings button exists; no wait on the data sync.
		return AppRunner.home(main -> main.findViewById(R.id.btnSetting) != null);
	}

	// opens the settings menu from home and taps a row
	private static void menuRow(MainActivity main, int row) {
		// The menu is opened first; the list is then found from home, so it must be in home's view
		// tree.
		main.findViewById(R.id.btnSetting).performClick();
		ListView lv = (ListView) main.findViewById(R.id.lvSetting);
		AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row, 5000);
		// Passes a row view built by the adapter, so click handling that reads the view gets a
		// real row.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	// a registered user, logged in through the app's own UserWS calls
	private static UserMDL login(String ucode) {
		UserWS ws = new UserWS();
		// The device id is derived from the number so each user has its own; register's result is
		// not checked.
		ws.getCode("dev-" + ucode, ucode);
		ws.register("dev-" + ucode, ucode, "pw1234", "robo", "1", GstServer.lastCode());
		UserMDL user = (UserMDL) JsonTransfer.fromJson(ws.login(ucode, "pw1234"), new TypeToken<UserMDL>() {
		}.getType());
		CurrApplication.getCurrApplication().setUserLoginer(user);
		CurrApplication.getCurrApplication().setLogin(true);
		return user;
	}

	private static String toastAfter(View button) {
		// Clearing first means the wait ends only on a toast raised by this click; null comes back
		// if none appears within 10 s.
		ShadowToast.reset();
		button.performClick();
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareSmsCopyAndSheet() throws Exception {
		MainActivity main = home();
		// MainActivity.urlString is static and filled asynchronously; every share check compares
		// against it.
		assertTrue("c001 link", AppRunner.waitFor(() -> MainActivity.urlString.length() > 0, 20000));
		menuRow(main, 2);
		SharedActivity shared = AppRunner.follow(SharedActivity.class, 5000);
		shared.findViewById(R.id.btnOK).performClick();
		View pop = shared.pop.getContentView();
		assertEquals("短信", ((TextView) pop.findViewById(R.id.btnTop)).getText().toString());
		pop.findViewById(R.id.btnTop).performClick();
		// getNextStartedActivity consumes one started intent per call, so each check sees the
		// intent of the click just before it.
		Intent sms = shadowOf(shared).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(MainActivity.urlString, sms.getStringExtra("sms_body"));
		assertEquals("内容已复制到剪切板!", toastAfter(pop.findViewById(R.id.btnCenter1)));
		ClipboardManager cm = (ClipboardManager) shared.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(MainActivity.urlString, cm.getPrimaryClip().getItemAt(0).getText().toString());
		pop.findViewById(R.id.btnBottom).performClick();
		Intent send = shadowOf(shared).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(MainActivity.urlString, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aboutFeedbackReachesServer() throws Exception {
		MainActivity main = home();
		UserMDL user = login("13800042001");
		menuRow(main, 3);
		AboutActivity about = AppRunner.follow(AboutActivity.class, 5000);
		about.findViewById(R.id.btnFeedback).performClick();
		FeedBackActivity fb = AppRunner.follow(FeedBackActivity.class, 5000);
		((EditText) fb.findViewById(R.id.etFeedback)).setText("路况更新太慢");
		assertEquals("提交意见成功！", toastAfter(fb.findViewById(R.id.btnCommit)));
		// Success also clears the text field.
		assertEquals("", ((EditText) fb.findViewById(R.id.etFeedback)).getText().toString());
		// the server answers the feedback in the user's messages
		assertTrue(new UserWS().getMessage(user.getUserid()).toString().contains("感谢您的反馈"));
	}

	@Test
	public void feedbackRulesEmptyTextAndLoggedOut() throws Exception {
		// The logged-out state is forced first, so the feedback button must send the user to
		// login.
		CurrApplication.getCurrApplication().setLogin(false);
		AboutActivity about = AppRunner.launch(AboutActivity.class, new Intent());
		about.findViewById(R.id.btnFeedback).performClick();
		AppRunner.follow(ThirdLoginActivity.class, 5000);
		login("13800042002");
		FeedBackActivity fb = AppRunner.launch(FeedBackActivity.class, new Intent());
		((EditText) fb.findViewById(R.id.etFeedback)).setText("  ");
		assertEquals("请输入反馈信息！", toastAfter(fb.findViewById(R.id.btnCommit)));
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void complaintWithCodeIsKept() throws Exception {
		MainActivity main = home();
		menuRow(main, 5);
		ComplaintActivity c = AppRunner.follow(ComplaintActivity.class, 5000);
		// identity wheel: pick the second identity
		c.findViewById(R.id.tvSelect).performClick();
		AppRunner.waitFor(() -> c.getSupportFragmentManager().findFragmentByTag("dialogfragment") != null, 3000);
		SelectIndentityDailogFragment f = (SelectIndentityDailogFragment) c.getSupportFragmentManager().findFragmentByTag("dialogfragment");
		((com.ZennoVio.widget.WheelView) f.getView().findViewById(R.id.stationWheelView)).setCurrentItem(1);
		f.getView().findViewById(R.id.btnOK).performClick();
		String identity = ((TextView) c.findViewById(R.id.tvSelect)).getText().toString();
		assertFalse(identity, identity.equals("驾驶员"));
		fill(c, R.id.etPhone, "13900043001");
		// The code sent here is read back with lastCode() when the form is filled.
		assertEquals("发送成功!", toastAfter(c.findViewById(R.id.btnGetCode)));
		fill(c, R.id.etDate, "2015-06-01 10:00");
		fill(c, R.id.etAddress, "广深高速");
		fill(c, R.id.etContent, "收费员态度差");
		fill(c, R.id.etName, "张三");
		fill(c, R.id.etCarNo, "粤A12345");
		fill(c, R.id.etCode, GstServer.lastCode());
		// The acceptance toast carries complaint number 1, and the screen finishes afterwards.
		assertEquals("投诉已受理，编号1", toastAfter(c.findViewById(R.id.btnOK)));
		assertTrue(c.isFinishing());
	}

	@Test
	public void complaintRulesFieldsPhoneAndWrongCode() throws Exception {
		ComplaintActivity c = AppRunner.launch(ComplaintActivity.class, new Intent());
		fill(c, R.id.etPhone, "12345");
		// A five-digit number is refused before any code is sent.
		assertEquals("请输入正确的手机号码！", toastAfter(c.findViewById(R.id.btnGetCode)));
		// With the date empty, the date rule is the one reported.
		assertEquals("请输入事件发生时间", toastAfter(c.findViewById(R.id.btnOK)));
		fill(c, R.id.etDate, "2015-06-01");
		fill(c, R.id.etContent, "x");
		fill(c, R.id.etName, "李四");
		fill(c, R.id.etCarNo, "粤B1");
		fill(c, R.id.etPhone, "13900043002");
		// Every field but the code is now filled, so the code rule is reported.
		assertEquals("请输入验证码", toastAfter(c.findViewById(R.id.btnOK)));
		fill(c, R.id.etCode, "000000");
		// With a wrong code any message but acceptance passes, and the screen must stay open.
		String msg = toastAfter(c.findViewById(R.id.btnOK));
		assertFalse(msg, msg.startsWith("投诉已受理"));
		assertFalse(c.isFinishing());
	}

	@Test
	public void termsPageShown() throws Exception {
		MainActivity main = home();
		menuRow(main, 6);
		SerivceTermActivity terms = AppRunner.follow(SerivceTermActivity.class, 5000);
		WebView web = (WebView) terms.findViewById(R.id.webView1);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page must come from the app's server_host, then is fetched directly to prove the
		// server serves it with status 200.
		assertTrue(url, url.startsWith("http://" + RuntimeEnvironment.getApplication().getString(R.string.server_host) + "/"));
		java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, con.getResponseCode());
		assertTrue(new String(con.getInputStream().readAllBytes(), "UTF-8").contains("服务条款"));
	}

	// the back key as the system sends it: down, then up
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void clearCacheThenExitQuestionCancelled() throws Exception {
		MainActivity main = home();
		// A file placed in the cache directory proves clearing reaches real files.
		File junk = new File(main.getCacheDir(), "junk.tmp");
		assertTrue(junk.createNewFile());
		menuRow(main, 7);
		// DialogHelper.comfirmDialog holds the confirm dialog last shown, so the same field serves
		// the clear and exit questions.
		assertEquals("确认清理所有缓存？", ((TextView) DialogHelper.comfirmDialog.findViewById(R.id.tvContent)).getText().toString());
		DialogHelper.comfirmDialog.findViewById(R.id.btnOk).performClick();
		assertFalse(junk.exists());
		// back on home (menu closed) asks before exiting; cancelling keeps the app
		back(main);
		back(main);
		String q = ((TextView) DialogHelper.comfirmDialog.findViewById(R.id.tvContent)).getText().toString();
		assertTrue(q, q.startsWith("确定退出") && DialogHelper.comfirmDialog.isShowing());
		assertFalse("back finished home under the exit question", main.isFinishing());
		// In the exit question the btnOk view is labelled cancel; clicking it closes the dialog
		// and keeps home open.
		TextView cancel = (TextView) DialogHelper.comfirmDialog.findViewById(R.id.btnOk);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		assertFalse(DialogHelper.comfirmDialog.isShowing());
		assertFalse(main.isFinishing());
	}
}
