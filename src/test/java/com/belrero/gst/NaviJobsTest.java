package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.belrero.gst.sqlservice.RoadOldDAL;
import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaviJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	// home with the base data loaded
	private MainActivity home() {
		MainActivity main = AppRunner.launch(MainActivity.class, new Intent());
		AppRunner.waitFor(() -> new RoadOldDAL(main).Select().size() > 0, 20000);
		return main;
	}

	@Test
	public void naviFollowsTheCarAndSpeaksTheFeed() throws Exception {
		// 广深高速 near km 41 and km 42, driving toward 东莞
		LocationManagerProxy.setPosition(22.9308, 113.6224, "东莞市", "广深高速");
		MainActivity main = home();
		main.findViewById(R.id.btnSimplePic).performClick();
		NaviActivity navi = AppRunner.follow(NaviActivity.class, 5000);
		AppRunner.waitFor(() -> navi.tcp != null, 5000);
		Thread.sleep(5200);
		LocationManagerProxy.setPosition(22.9234, 113.6307, "东莞市", "广深高速");
		ListView strip = (ListView) navi.findViewById(R.id.lvHighway);
		AppRunner.waitFor(() -> SpeechSynthesizer.lastText != null && navi.mylist.size() > 0, 10000);
		System.out.println("TEXTS " + AppRunner.texts(navi) + " speech " + SpeechSynthesizer.lastText + " list " + navi.mylist + " session " + navi.session);
		assertTrue(navi.session > 0);
	}
}
