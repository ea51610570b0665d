package com.belrero.gst;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrafficJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	private static MainActivity home() throws Exception {
		AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		MainActivity main = AppRunner.follow(MainActivity.class, 20000);
		AppRunner.waitFor(() -> main.findViewById(R.id.btnTrafficLive) != null, 5000);
		return main;
	}

	@Test
	public void trafficInfoTabsShowEvents() throws Exception {
		home().findViewById(R.id.btnTrafficLive).performClick();
		TrafficEventActivity a = AppRunner.follow(TrafficEventActivity.class, 5000);
		AppRunner.waitFor(() -> AppRunner.texts(a).toString().contains("端午节"), 5000);
		List<String> t = AppRunner.texts(a);
		System.out.println("TEXTS " + t);
		assertTrue(t.toString(), t.toString().contains("端午节"));
	}
}
