/*
 * Robolectric check that starting SplashActivity with a MAIN intent leads to MainActivity and that
 * the home screen then shows both expected button texts.
 */
package com.belrero.gst;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRunner.startServer();
	}

	@Test
	public void splashOpensHomeWithItsButtons() throws Exception {
		AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		// Up to 20 s are allowed for MainActivity to start after the splash; the button lookup
		// then gets 5 s more.
		MainActivity main = AppRunner.follow(MainActivity.class, 20000);
		AppRunner.waitFor(() -> main.findViewById(R.id.btnHighway) != null, 5000);
		List<String> texts = AppRunner.texts(main);
		assertTrue(texts.toString(), texts.contains("高速路线") && texts.contains("问路况"));
	}
}
