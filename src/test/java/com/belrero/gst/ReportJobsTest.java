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

import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	// the app from its launcher to the home screen (which fills the local tables)
	private MainActivity home() throws Exception {
		AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		MainActivity main = AppRunner.follow(MainActivity.class, 20000);
		AppRunner.waitFor(() -> main.findViewById(R.id.btnHighway) != null, 5000);
		return main;
	}

	// a registered user, logged in through the app's own UserWS calls
	private UserMDL login(String ucode) {
		UserWS ws = new UserWS();
		ws.getCode("dev-" + ucode, ucode);
		ws.register("dev-" + ucode, ucode, "pw1234", "robo", "1", GstServer.lastCode());
		UserMDL user = (UserMDL) JsonTransfer.fromJson(ws.login(ucode, "pw1234"), new TypeToken<UserMDL>() {
		}.getType());
		CurrApplication.getInstance_2().setUserLoginer(user);
		CurrApplication.getInstance_2().setLogin(true);
		return user;
	}

	// the next started activity, kept as a controller so the test can resume it later
	private <T extends Activity> ActivityController<T> next(Class<T> cls) {
		Intent[] i = new Intent[1];
		AppRunner.waitFor(() -> {
			Intent n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (n != null && !cls.getName().equals(n.getComponent().getClassName()))
				n = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			i[0] = n;
			return n != null;
		}, 10000);
		if (i[0] == null)
			throw new AssertionError(cls.getSimpleName() + " was not started");
		return Robolectric.buildActivity(cls, i[0]).setup();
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
		AppRunner.waitFor(() -> !report.roadoldid.isEmpty(), 10000);
		// start and end stations from the picker
		report.findViewById(R.id.etStartStation).performClick();
		SelectStationActivity pick = next(SelectStationActivity.class).get();
		ListView lv = pick.findViewById(R.id.lvStations);
		assertTrue(lv.getCount() > 1);
		lv.performItemClick(null, 0, 0);
		assertTrue(pick.isFinishing());
		rc.pause().resume();
		report.findViewById(R.id.etEndStation).performClick();
		pick = next(SelectStationActivity.class).get();
		lv = pick.findViewById(R.id.lvStations);
		lv.performItemClick(null, 1, 1);
		rc.pause().resume();
		String start = ((EditText) report.findViewById(R.id.etStartStation)).getText().toString();
		assertTrue(start.length() > 0);
		// direction from the wheel
		report.findViewById(R.id.etDirection).performClick();
		AppRunner.waitFor(() -> report.getSupportFragmentManager().findFragmentByTag("dialogfragment") != null, 2000);
		DialogFragment dir = (DialogFragment) report.getSupportFragmentManager().findFragmentByTag("dialogfragment");
		dir.getView().findViewById(R.id.btnOK).performClick();
		String direction = ((EditText) report.findViewById(R.id.etDirection)).getText().toString();
		assertTrue(direction.length() > 0);
		// type, dictated text, a photo from the gallery
		report.findViewById(R.id.tgCrash).performClick();
		com.iflytek.cloud.SpeechRecognizer.setText("两车追尾占用快车道");
		report.findViewById(R.id.btnSpeak).performClick();
		AppRunner.waitFor(() -> ((EditText) report.findViewById(R.id.etConent)).length() > 0, 2000);
		report.findViewById(R.id.imgPhoto).performClick();
		Uri photo = Uri.parse("content://media/external/images/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(report.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
		ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.belrero_lvPopu);
		items.performItemClick(null, 1, 1);
		Intent gallery = shadowOf(report).getNextStartedActivityForResult().intent;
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
	}
}
