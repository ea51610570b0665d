package com.belrero.gst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	// home as the program starts it (data sync c001/c002 fills the local tables)
	private static MainActivity home() throws Exception {
		AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		MainActivity main = AppRunner.follow(MainActivity.class, 20000);
		AppRunner.waitFor(() -> main.findViewById(R.id.btnServiceArea) != null, 5000);
		return main;
	}

	// the screen of the current tab
	private static Activity tab(HighwayServeTabAcitity serve) {
		return serve.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(Activity a, int id, int rows) {
		ListView lv = (ListView) a.findViewById(id);
		AppRunner.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= rows, 10000);
		return lv;
	}

	@Test
	public void hotlineDialsAndListsMorePhones() throws Exception {
		home().findViewById(R.id.btnServiceArea).performClick();
		HighwayServeTabAcitity serve = AppRunner.follow(HighwayServeTabAcitity.class, 5000);
		Activity hotline = tab(serve);
		assertTrue("" + hotline + serve.getTabHost().getCurrentTab() + serve.getTabHost().getCurrentView(), hotline instanceof CustomerHotlineActivity);
		hotline.findViewById(R.id.btnCall).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("tel:000-00000", dial.getDataString());
		hotline.findViewById(R.id.btnMore).performClick();
		MorePhoneActivity more = AppRunner.follow(MorePhoneActivity.class, 5000);
		list(more, R.id.lvNumbers, 5);
		List<String> t = AppRunner.texts(more);
		System.out.println(t);
	}
}
