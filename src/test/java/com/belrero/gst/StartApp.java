/*
 * Starts the stub server and then the app from its launcher intent, follows the splash to the home
 * screen within 20 seconds, and pauses three more seconds. It then prints the texts of both
 * screens and asserts nothing.
 */
package com.belrero.gst;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start (README): the server, then the app from its launcher, printing the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppRunner.startServer();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = AppRunner.launch(SplashActivity.class, launcher);
		System.out.println("Started: " + splash.getClass().getName() + " " + AppRunner.texts(splash));
		MainActivity main = AppRunner.follow(MainActivity.class, 20000);
		AppRunner.waitFor(() -> false, 3000);
		System.out.println("Reached: " + main.getClass().getName());
		for (String t : AppRunner.texts(main))
			System.out.println("  " + t);
	}
}
