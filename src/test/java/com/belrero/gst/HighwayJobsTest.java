package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.DevicePoiDAL;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.belrero.gst.sqlservice.RoadPoiDAL;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import gststub.GstServer;

@RunWith(RobolectricTestRunner.class)
public class HighwayJobsTest {

	static int users = 0;

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	/** The start: splash, home, and the data sync that fills the local road tables. */
	private MainActivity start() throws Exception {
		AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		MainActivity main = AppRunner.follow(MainActivity.class, 20000);
		assertTrue("sync", AppRunner.waitFor(() -> new RoadOldDAL(main).SelectOrderByArea().size() > 0
				&& new DevicePoiDAL(main).Select().size() > 0, 30000));
		return main;
	}

	/** A registered, logged-in user, through the app's own UserWS calls. */
	private UserMDL login() throws Exception {
		String ucode = "1380000" + (1000 + ++users);
		UserWS ws = new UserWS();
		ws.getCode("dev1", ucode);
		assertTrue(com.belrero.util.JsonUtil.GetJsonStatu(ws.register("dev1", ucode, "pw123", "robo", "1.0", GstServer.lastCode())));
		UserMDL user = (UserMDL) JsonTransfer.fromJson(ws.login(ucode, "pw123"), new TypeToken<UserMDL>() {
		}.getType());
		user.setPassword("pw123");
		CurrApplication.getInstance_2().setUserLoginer(user);
		CurrApplication.getInstance_2().setLogin(true);
		return user;
	}

	private HighWayListActivity highwayList(MainActivity main) throws Exception {
		AppRunner.waitFor(() -> main.findViewById(R.id.btnHighway) != null, 5000);
		main.findViewById(R.id.btnHighway).performClick();
		return AppRunner.follow(HighWayListActivity.class, 5000);
	}

	private static boolean shows(Activity a, String text) {
		for (String t : AppRunner.texts(a))
			if (t.contains(text))
				return true;
		return false;
	}

	@Test
	public void j22HighwayListTabs() throws Exception {
		MainActivity main = start();
		login();
		HighWayListActivity list = highwayList(main);
		assertTrue(AppRunner.texts(list).toString(), AppRunner.waitFor(() -> shows(list, "广深高速"), 10000));
		System.out.println("NEAR " + AppRunner.texts(list));
		list.findViewById(R.id.rbCommonlyway).performClick();
		AppRunner.waitFor(() -> shows(list, "火村"), 10000);
		System.out.println("HOT " + AppRunner.texts(list));
		list.findViewById(R.id.rbAllRoadList).performClick();
		AppRunner.waitFor(() -> false, 2000);
		System.out.println("ALL " + AppRunner.texts(list));
		list.findViewById(R.id.rbHighWayFav).performClick();
		AppRunner.waitFor(() -> false, 2000);
		System.out.println("FAV " + AppRunner.texts(list));
		list.findViewById(R.id.rbSnapShotFav).performClick();
		AppRunner.waitFor(() -> false, 2000);
		System.out.println("SNAP " + AppRunner.texts(list));
	}
}
