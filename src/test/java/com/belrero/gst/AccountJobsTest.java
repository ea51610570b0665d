/*
 * Drives the app's account screens end to end under Robolectric, against the GstServer started
 * once for the class. Each test registers or logs in a user, walks from the home menu into the
 * login or profile screen, types into fields and presses buttons. It then checks the toast text,
 * whether the activity finished, the application's login state and what the server accepts
 * afterwards. The helpers chain: openPersonalCentre clicks menu row 0, loginScreen and profile
 * follow it to the expected screen, and click pairs a button press with the toast it raises.
 * sentCode reads the code the server issued through GstServer.lastCode, and the static seq keeps
 * phone numbers apart.
 */
package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.webservice.CommonWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.SecurityUtil;
import com.belrero.widget.image.BelreroImageView;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Static and only ever incremented, so every test in one run gets phone numbers no other test
	 * used.
	 */
	static int seq;

	@BeforeClass
	public static void server() throws Exception {
		// Runs once, before the first test in the class.
		AppRunner.startServer();
	}

	// ---- helpers ----

	private static String phone() {
		// Pads the counter to four digits after a fixed seven-digit prefix. For example, the third
		// call gives 13912340003, eleven digits in all.
		return "1391234" + String.format("%04d", ++seq);
	}

	private static CurrApplication app() {
		return CurrApplication.getCurrApplication();
	}

	/** A phone account registered on the server through the app's own UserWS calls. */
	private static UserMDL register(String phone, String pw) throws Exception {
		// A code must be issued for this phone first, because register has to pass the code that
		// GstServer.lastCode then reports.
		new UserWS().getCode("test-device", phone);
		UserMDL u = (UserMDL) JsonTransfer.fromJson(new UserWS().register("test-device", phone, SecurityUtil.EncoderBySHA1(pw), "m", "v", GstServer.lastCode()), new TypeToken<UserMDL>() {
		}.getType());
		// The returned model gets the SHA-1 of the password, the same form register sent, plus the
		// app's own account type.
		u.setPassword(SecurityUtil.EncoderBySHA1(pw));
		u.setType(UserMDL.UserType_GST);
		return u;
	}

	private static UserMDL loggedIn(String phone, String pw) throws Exception {
		UserMDL u = register(phone, pw);
		// Puts the user straight into the application as logged in, skipping the login form, so a
		// later profile() finds the profile screen.
		app().setUserLoginer(u);
		app().setLogin(true);
		return u;
	}

	/** Home, then menu row 0 (个人中心); opens the login screen or the profile. */
	private static void openPersonalCentre() throws Exception {
		MainActivity main = AppRunner.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
		// Waits up to 10000 ms for the home layout to hold the menu list before clicking it.
		AppRunner.waitFor(() -> main.findViewById(R.id.lvSetting) != null, 10000);
		ListView menu = main.findViewById(R.id.lvSetting);
		// Row 0 is clicked with a null view and id 0; which activity starts depends on the login
		// state at that moment.
		menu.performItemClick(null, 0, 0);
	}

	private static ThirdLoginActivity loginScreen() throws Exception {
		openPersonalCentre();
		// Expects the login activity, so the caller must not be logged in yet.
		return AppRunner.follow(ThirdLoginActivity.class, 5000);
	}

	private static UserInfoManageActivity profile() throws Exception {
		openPersonalCentre();
		// Expects the profile activity, so the caller must already be logged in.
		return AppRunner.follow(UserInfoManageActivity.class, 5000);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String click(Activity a, int id, long ms) {
		// Clears earlier toasts so the wait below ends only on a toast raised by this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Short limits such as 100 ms suit checks the screen makes by itself; 5000 ms or more
		// leaves room for a server round trip. If no toast appears in time, the result is null.
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, ms);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the button with that label in the latest dialog. */
	private static void dialogButton(String label) {
		clickLabel(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
	}

	private static boolean clickLabel(View v, String label) {
		// Depth-first search of the view tree. The first Button whose text equals the label is
		// clicked, its performClick result is returned and the search stops.
		if (v instanceof Button && label.equals(((Button) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickLabel(((ViewGroup) v).getChildAt(i), label))
					return true;
		return false;
	}

	private static String sentCode(Activity a) {
		// Keeping the code from before the click lets the check below prove that a new one was
		// issued; a repeated code fails it.
		String before = GstServer.lastCode();
		assertEquals("发送成功!", click(a, R.id.btnGetCode, 5000));
		assertFalse(GstServer.lastCode().equals(before));
		return GstServer.lastCode();
	}

	private static String loginAs(String phone, String pw) throws Exception {
		ThirdLoginActivity login = loginScreen();
		type(login, R.id.etUcode, phone);
		type(login, R.id.etPassword, pw);
		return click(login, R.id.btnLogin, 5000);
	}

	// ---- log in with phone and password ----

	@Test
	public void logInWithPhoneFromMenuRemembersIt() throws Exception {
		String phone = phone();
		register(phone, "abc123");
		ThirdLoginActivity login = loginScreen();
		type(login, R.id.etUcode, phone);
		type(login, R.id.etPassword, "abc123");
		((CheckBox) login.findViewById(R.id.cbRead)).setChecked(true);
		// With the cbRead box checked just above, success shows this toast, after which the screen
		// is expected to finish.
		assertEquals("登录成功", click(login, R.id.btnLogin, 5000));
		AppRunner.waitFor(login::isFinishing, 5000);
		assertTrue(login.isFinishing());
		assertTrue(app().isLogin());
		assertEquals(phone, app().getUserLoginer(login).getPhone());
		// The phone must be kept under the preference key email in the GlobalData.FileName file.
		assertEquals(phone, login.getSharedPreferences(GlobalData.FileName, 0).getString("email", ""));
	}

	@Test
	public void loginChecksFieldsAndShowsServerMessage() throws Exception {
		String phone = phone();
		register(phone, "abc123");
		ThirdLoginActivity login = loginScreen();
		// Each click tests one field in turn: an empty account, then a number too short for a
		// phone, then an empty password, each within 100 ms. Only the wrong password waits on the
		// server.
		assertEquals("请输入账号", click(login, R.id.btnLogin, 100));
		type(login, R.id.etUcode, "12345");
		assertEquals("请输入正确的手机号码", click(login, R.id.btnLogin, 100));
		type(login, R.id.etUcode, phone);
		assertEquals("请输入密码", click(login, R.id.btnLogin, 100));
		type(login, R.id.etPassword, "wrong1");
		assertEquals("账号或密码错误", click(login, R.id.btnLogin, 5000));
		// A refused login keeps the screen open and the app logged out.
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
	}

	// ---- log in with QQ or Weibo ----

	@Test
	public void logInWithQQ() throws Exception {
		// The QQ name set here is the one the logged-in user must carry afterwards.
		Tencent.setAccount("qq-open-1", "qq-token-1", "QQ小明", null);
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.btnQQLogin).performClick();
		// The QQ login is taken as done once the screen finishes, within 8000 ms.
		AppRunner.waitFor(login::isFinishing, 8000);
		assertTrue(login.isFinishing());
		assertTrue(app().isLogin());
		assertEquals("QQ小明", app().getUserLoginer(login).getQqname());
	}

	@Test
	public void logInWithWeibo() throws Exception {
		SsoHandler.setAccount("wb-uid-1", "wb-token-1");
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.btnSinaLogin).performClick();
		AppRunner.waitFor(login::isFinishing, 8000);
		assertTrue(login.isFinishing());
		assertTrue(app().isLogin());
		// The Weibo id becomes the user's weibonum, and some non-empty Weibo name must also be
		// set.
		assertEquals("wb-uid-1", app().getUserLoginer(login).getWeibonum());
		assertFalse(app().getUserLoginer(login).getWeiboname().isEmpty());
	}

	// ---- register with an SMS code ----

	@Test
	public void registerWithSmsCodeLogsIn() throws Exception {
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.btnReg).performClick();
		RegisterActivity reg = AppRunner.follow(RegisterActivity.class, 3000);
		String phone = phone();
		type(reg, R.id.etPhone, phone);
		String code = sentCode(reg);
		type(reg, R.id.etRegPassword, "pass_1");
		type(reg, R.id.etCode, code);
		((CheckBox) reg.findViewById(R.id.cbRead)).setChecked(true);
		// Success logs the new user in and keeps the phone, as the password login does.
		assertEquals("注册成功", click(reg, R.id.btnRegSumit, 5000));
		assertTrue(reg.isFinishing());
		assertTrue(app().isLogin());
		assertEquals(phone, app().getUserLoginer(reg).getPhone());
		assertEquals(phone, reg.getSharedPreferences(GlobalData.FileName, 0).getString("email", ""));
	}

	@Test
	public void registerRefusesTakenPhoneAndWrongCode() throws Exception {
		String taken = phone();
		register(taken, "abc123");
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.btnReg).performClick();
		RegisterActivity reg = AppRunner.follow(RegisterActivity.class, 3000);
		// The checks run in order: a malformed phone is rejected on the screen, a taken one by the
		// server when sending a code, and only a new number gets a code.
		type(reg, R.id.etPhone, "139");
		assertEquals("请输入正确的手机号码！", click(reg, R.id.btnGetCode, 100));
		type(reg, R.id.etPhone, taken);
		assertEquals("该账号已注册", click(reg, R.id.btnGetCode, 5000));
		type(reg, R.id.etPhone, phone());
		String code = sentCode(reg);
		((CheckBox) reg.findViewById(R.id.cbRead)).setChecked(true);
		// A one-letter password fails the format rule before the code field is looked at.
		type(reg, R.id.etRegPassword, "a");
		assertEquals("请输入正确密码\n3-18位字母、数字、下划线", click(reg, R.id.btnRegSumit, 100));
		type(reg, R.id.etRegPassword, "pass_1");
		assertEquals("请输入验证码", click(reg, R.id.btnRegSumit, 100));
		// Types a code sure to differ from the real one: 000000, unless that was the issued code,
		// in which case 111111.
		type(reg, R.id.etCode, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", click(reg, R.id.btnRegSumit, 5000));
		assertFalse(reg.isFinishing());
		assertFalse(app().isLogin());
	}

	// ---- forgotten password ----

	@Test
	public void forgotPasswordThenNewOneLogsIn() throws Exception {
		String phone = phone();
		register(phone, "old_pw");
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.tvForget).performClick();
		ForgetPwdActivity forget = AppRunner.follow(ForgetPwdActivity.class, 3000);
		type(forget, R.id.etPhone, phone);
		String code = sentCode(forget);
		type(forget, R.id.etCode, code);
		type(forget, R.id.etPassword, "new_pw");
		type(forget, R.id.etPasswordOK, "new_pw2");
		// A mismatch between the two new-password fields is caught on the screen, within 100 ms.
		assertEquals("输入密码不一致", click(forget, R.id.btnOK, 100));
		type(forget, R.id.etPasswordOK, "new_pw");
		assertEquals("修改成功!", click(forget, R.id.btnOK, 5000));
		assertTrue(forget.isFinishing());
		// Closes the first login screen so that loginAs opens and uses a new one.
		login.finish();
		// The new password must now be accepted; the old one is not tried again.
		assertEquals("登录成功", loginAs(phone, "new_pw"));
	}

	@Test
	public void forgotPasswordNeedsARegisteredPhone() throws Exception {
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.tvForget).performClick();
		ForgetPwdActivity forget = AppRunner.follow(ForgetPwdActivity.class, 3000);
		type(forget, R.id.etPhone, phone());
		// A number no test registered, so the server refuses to send it a code.
		assertEquals("该账号未注册", click(forget, R.id.btnGetCode, 5000));
	}

	// ---- nickname, phone and e-mail ----

	@Test
	public void changeNicknameShowsInProfile() throws Exception {
		loggedIn(phone(), "abc123");
		UserInfoManageActivity prof = profile();
		prof.findViewById(R.id.llNick).performClick();
		ChangeNickActivity nick = AppRunner.follow(ChangeNickActivity.class, 3000);
		// An empty nickname is refused on the screen.
		type(nick, R.id.etInfo, "");
		assertEquals("请输入昵称", click(nick, R.id.btnOK, 100));
		type(nick, R.id.etInfo, "路上的风");
		assertEquals("修改成功", click(nick, R.id.btnOK, 5000));
		assertTrue(nick.isFinishing());
		// A freshly opened profile must show the saved nickname.
		UserInfoManageActivity again = profile();
		assertEquals("路上的风", text(again, R.id.tvNick));
	}

	@Test
	public void bindMailWithCode() throws Exception {
		loggedIn(phone(), "abc123");
		UserInfoManageActivity prof = profile();
		prof.findViewById(R.id.llEmail).performClick();
		// The e-mail row opens the same ChangeNickActivity, this time with a send-code button and
		// code field.
		ChangeNickActivity mail = AppRunner.follow(ChangeNickActivity.class, 3000);
		type(mail, R.id.etInfo, "not-a-mail");
		assertEquals("请输入正确的邮箱", click(mail, R.id.btnGetCode, 100));
		type(mail, R.id.etInfo, "me@road.example");
		String code = sentCode(mail);
		// Uses 999999, unless that was the issued code, in which case 888888, so the first try is
		// always wrong.
		type(mail, R.id.etCode, "999999".equals(code) ? "888888" : "999999");
		assertEquals("验证码错误", click(mail, R.id.btnOK, 5000));
		type(mail, R.id.etCode, code);
		assertEquals("修改成功", click(mail, R.id.btnOK, 5000));
		// The bound address is read back from the logged-in user.
		assertEquals("me@road.example", app().getUserLoginer(mail).getMail());
	}

	// ---- change password ----

	@Test
	public void changePasswordRefusesWrongOldOne() throws Exception {
		String phone = phone();
		loggedIn(phone, "abc123");
		UserInfoManageActivity prof = profile();
		prof.findViewById(R.id.llChangePwd).performClick();
		ChangePwdActivity pwd = AppRunner.follow(ChangePwdActivity.class, 3000);
		type(pwd, R.id.etPwdOld, "nope12");
		type(pwd, R.id.etPwdNew, "x");
		// The new password's format is checked on the screen before the old password is sent to
		// the server.
		assertEquals("请输入正确密码\n3-18位字母、数字、下划线", click(pwd, R.id.btnOK, 100));
		type(pwd, R.id.etPwdNew, "newer1");
		assertEquals("原密码错误", click(pwd, R.id.btnOK, 5000));
		type(pwd, R.id.etPwdOld, "abc123");
		assertEquals("修改成功", click(pwd, R.id.btnOK, 5000));
		assertTrue(pwd.isFinishing());
		// A direct UserWS login confirms that the server now takes the new password.
		assertTrue(new UserWS().login(phone, SecurityUtil.EncoderBySHA1("newer1")).getString("status").equals("ok"));
	}

	// ---- set a password for a third-party account ----

	@Test
	public void qqAccountBindsPhoneAndSetsPassword() throws Exception {
		Tencent.setAccount("qq-open-13", "qq-token-13", "QQ十三", null);
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.btnQQLogin).performClick();
		AppRunner.waitFor(login::isFinishing, 8000);
		String phone = phone();
		// bind a phone first: the password row shows only with a phone or e-mail
		UserInfoManageActivity prof = profile();
		// The phone row also opens ChangeNickActivity, here taking a phone number and its code.
		prof.findViewById(R.id.llPhone).performClick();
		ChangeNickActivity bind = AppRunner.follow(ChangeNickActivity.class, 3000);
		type(bind, R.id.etInfo, phone);
		// sentCode runs first, so the code it returns is typed only after the send succeeded.
		type(bind, R.id.etCode, sentCode(bind));
		assertEquals("修改成功", click(bind, R.id.btnOK, 5000));
		// Reopened so the screen shows the bound phone and the password tips button.
		prof = profile();
		assertEquals(phone, text(prof, R.id.tvPhone));
		assertEquals(View.VISIBLE, prof.findViewById(R.id.btnPwdTips).getVisibility());
		prof.findViewById(R.id.btnPwdTips).performClick();
		SetPwdActivity set = AppRunner.follow(SetPwdActivity.class, 3000);
		type(set, R.id.etPhone, phone);
		String code = sentCode(set);
		type(set, R.id.etPwd, "qq_pw1");
		// The code field is still empty at this point, and the screen refuses that.
		assertEquals("请输入验证码", click(set, R.id.btnOK, 100));
		type(set, R.id.etCode, code);
		assertEquals("设置成功", click(set, R.id.btnOK, 5000));
		// The password just set must work on the server for the bound phone.
		assertTrue(new UserWS().login(phone, SecurityUtil.EncoderBySHA1("qq_pw1")).getString("status").equals("ok"));
	}

	// ---- change avatar ----

	@Test
	public void changeAvatarFromGalleryAndCamera() throws Exception {
		loggedIn(phone(), "abc123");
		UserInfoManageActivity prof = profile();
		// gallery
		prof.findViewById(R.id.llIcon).performClick();
		// This content Uri is backed by a generated 160 by 120 JPEG, registered on the profile's
		// content resolver.
		Uri photo = Uri.parse("content://media/external/images/7");
		shadowOf(prof.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg(160, 120)));
		// Item 1 of the picker popup starts the gallery request checked below.
		popupItem(1);
		Intent gallery = shadowOf(prof).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		ShadowToast.reset();
		// Answers the gallery request with the registered picture.
		shadowOf(prof).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals("头像上传成功", waitToast(5000));
		String icon = app().getUserLoginer(prof).getIcon();
		assertTrue(icon, icon.contains("/gst/icon/"));
		ImageView shown = ((BelreroImageView) prof.findViewById(R.id.imgIcon)).getImageView();
		// The image view must end up holding a bitmap 160 pixels wide, the uploaded picture's
		// width.
		assertTrue(AppRunner.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 160, 5000));
		// camera: needs a mounted card; the picture is written to the file the app named
		prof.findViewById(R.id.llIcon).performClick();
		ShadowToast.reset();
		// With no card mounted, item 0 only raises a toast.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		popupItem(0);
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Registers MediaScanner under the media store authority, so calls to that authority
		// during the camera step are answered by it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		popupItem(0);
		Intent camera = shadowOf(prof).getNextStartedActivityForResult().intent;
		// Skips earlier requests until the image capture intent comes up.
		while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()))
			camera = shadowOf(prof).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes a 300 by 300 JPEG to the path the app put in EXTRA_OUTPUT, as a camera would.
		Files.write(new File(out.getPath()).toPath(), jpeg(300, 300));
		ShadowToast.reset();
		// Passes null data, so the picture exists only in the file written above.
		shadowOf(prof).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("头像上传成功", waitToast(5000));
		// The second upload must leave a different icon than the gallery one.
		assertFalse(icon.equals(app().getUserLoginer(prof).getIcon()));
	}

	/** The device's media provider as far as the camera intent needs it: a scanned file keeps its file Uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every method name alike: the arg is taken as a file path and returned as a
			// file Uri under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * The remaining provider methods return true, null or 0 and store nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Compresses a blank bitmap of the given size at quality 90; the tests rely only on its
		// dimensions.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		return jpeg.toByteArray();
	}

	private static void popupItem(int i) {
		// Reads the latest popup window's list. In the avatar picker, item 0 is the camera and
		// item 1 the gallery.
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.belrero_lvPopu);
		items.performItemClick(null, i, i);
	}

	/**
	 * Waits the same way click does, but without clicking, so callers reset the toast before the
	 * action.
	 */
	private static String waitToast(long ms) {
		AppRunner.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, ms);
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- bind and unbind QQ or Weibo ----

	@Test
	public void bindAndUnbindQQAndWeibo() throws Exception {
		String phone = phone();
		loggedIn(phone, "abc123");
		Tencent.setAccount("qq-open-15", "qq-token-15", "QQ十五", null);
		SsoHandler.setAccount("4455667788", "wb-token-15");
		UserInfoManageActivity prof = profile();
		Button qq = prof.findViewById(R.id.btnQQ), sina = prof.findViewById(R.id.btnSina);
		// The label reads 绑定 until the account is bound, 解绑 afterwards, and 绑定 again after
		// unbinding.
		assertEquals("绑定", qq.getText().toString());
		assertEquals("绑定成功", click(prof, R.id.btnQQ, 8000));
		assertEquals("解绑", qq.getText().toString());
		assertEquals("QQ十五", text(prof, R.id.tvQQName));
		assertEquals("绑定成功", click(prof, R.id.btnSina, 8000));
		assertEquals("解绑", sina.getText().toString());
		// The Weibo name shown is a fixed prefix followed by the uid.
		assertEquals("微博用户4455667788", text(prof, R.id.tvSinaName));
		qq.performClick();
		// Unbinding asks for confirmation first.
		dialogButton("确定");
		AppRunner.waitFor(() -> "绑定".equals(qq.getText().toString()), 5000);
		assertEquals("绑定", qq.getText().toString());
		// After unbinding, the QQ row falls back to the plain label QQ and the user's qqnum is
		// empty.
		assertEquals("QQ", text(prof, R.id.tvQQName));
		assertTrue(app().getUserLoginer(prof).getQqnum().isEmpty());
		// a later sign-in with that Weibo account reaches this phone account
		app().setLogin(false);
		ThirdLoginActivity login = loginScreen();
		login.findViewById(R.id.btnSinaLogin).performClick();
		AppRunner.waitFor(login::isFinishing, 8000);
		assertEquals(phone, app().getUserLoginer(login).getPhone());
	}

	@Test
	public void bindingQQOfAnotherUserIsRefused() throws Exception {
		// This QQ id first logs in on its own, so the server ties it to another user.
		Tencent.setAccount("qq-open-taken", "t", "别人", null);
		ThirdLoginActivity login = loginScreen();
		((CheckBox) login.findViewById(R.id.cbRead)).setChecked(false);
		login.findViewById(R.id.btnQQLogin).performClick();
		AppRunner.waitFor(login::isFinishing, 8000);
		// A different phone user then takes over the app.
		loggedIn(phone(), "abc123");
		Tencent.setAccount("qq-open-taken", "t", "别人", null);
		UserInfoManageActivity prof = profile();
		// Binding the same QQ id to this user is refused, and the button keeps its bind label.
		assertEquals("该账号已绑定其他用户", click(prof, R.id.btnQQ, 8000));
		assertEquals("绑定", ((Button) prof.findViewById(R.id.btnQQ)).getText().toString());
	}

	// ---- log out ----

	@Test
	public void logOutForgetsTheUser() throws Exception {
		String phone = phone();
		register(phone, "abc123");
		assertEquals("登录成功", loginAs(phone, "abc123"));
		UserInfoManageActivity prof = profile();
		ShadowToast.reset();
		prof.findViewById(R.id.btnLogout).performClick();
		// Logging out goes through the dialog's confirm button.
		dialogButton("确定");
		AppRunner.waitFor(prof::isFinishing, 5000);
		assertEquals("退出登录成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(app().isLogin());
		// The remembered phone is cleared to an empty string.
		assertEquals("", prof.getSharedPreferences(GlobalData.FileName, Context.MODE_PRIVATE).getString("email", ""));
	}

	@Test
	public void qqAndWeiboLogOutClearTheirLogins() throws Exception {
		Tencent.setAccount("qq-open-16", "qq-token-16", "QQ十六", null);
		SsoHandler.setAccount("wb-uid-16", "wb-token-16");
		// Runs the same round twice, once with QQ and once with Weibo.
		for (int button : new int[] { R.id.btnQQLogin, R.id.btnSinaLogin }) {
			MainActivity main = AppRunner.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
			AppRunner.waitFor(() -> main.findViewById(R.id.lvSetting) != null, 10000);
			ListView menu = main.findViewById(R.id.lvSetting);
			menu.performItemClick(null, 0, 0);
			ThirdLoginActivity login = AppRunner.follow(ThirdLoginActivity.class, 5000);
			login.findViewById(button).performClick();
			AppRunner.waitFor(login::isFinishing, 8000);
			assertTrue(app().isLogin());
			// back on the same home screen: profile, log out
			menu.performItemClick(null, 0, 0);
			UserInfoManageActivity prof = AppRunner.follow(UserInfoManageActivity.class, 5000);
			prof.findViewById(R.id.btnLogout).performClick();
			dialogButton("确定");
			// Confirming finishes the profile at once, with no wait.
			assertTrue(prof.isFinishing());
			// the next start stays logged out
			AppRunner.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
			// waitFor must time out here: within 5000 ms the new start never logs in again.
			assertFalse(AppRunner.waitFor(() -> app().isLogin(), 5000));
		}
		// the server refuses the revoked Weibo token
		assertEquals(21332, new CommonWS().GetSinaInfo("key", SsoHandler.accessToken, "wb-uid-16").getInt("error_code"));
	}
}
