package com.belrero.gst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.amap.api.location.LocationManagerProxy;

import gststub.GstServer;

/** Runs the app as Android does under Robolectric: the server on 127.0.0.1, the main looper, started screens. */
public class AppRunner {

	/** A fresh server, and the device back at its default position (central Guangzhou). */
	public static void startServer() throws Exception {
		GstServer.start(8008);
		LocationManagerProxy.latitude = 23.13;
		LocationManagerProxy.longitude = 113.27;
	}

	/** Runs the main looper (and lets background tasks finish) until cond holds or ms pass. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (cond.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return cond.getAsBoolean();
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity the app started, launched as Android would; waits for it up to ms. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Class<T> cls, long ms) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (i != null && !cls.getName().equals(i.getComponent().getClassName()))
				i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			next[0] = i;
			return i != null;
		}, ms);
		if (next[0] == null)
			throw new AssertionError(cls.getSimpleName() + " was not started");
		return launch(cls, next[0]);
	}

	/** Home as the program starts it, from the splash screen, once ready holds (e.g. the data sync has filled a table). */
	public static MainActivity home(Predicate<MainActivity> ready) throws Exception {
		launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		MainActivity main = follow(MainActivity.class, 20000);
		if (!waitFor(() -> ready.test(main), 30000))
			throw new AssertionError("home not ready");
		return main;
	}

	/** The texts the user sees on the activity's screen. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/** How many pixels of a drawn map are pure red, the colour of a congested segment. */
	public static int redPixels(android.graphics.Bitmap map) {
		int red = 0;
		for (int x = 0; x < map.getWidth(); x++)
			for (int y = 0; y < map.getHeight(); y++)
				if (map.getPixel(x, y) == android.graphics.Color.RED)
					red++;
		return red;
	}

	/** The texts of the latest dialog, hidden views included; "" when none was shown. */
	public static String dialogTexts() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (d == null)
			return "";
		List<String> out = new ArrayList<String>();
		collectAll(d.getWindow().getDecorView(), out);
		return out.toString();
	}

	/** Every non-empty text under v, shown or not. */
	public static void collectAll(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectAll(((ViewGroup) v).getChildAt(i), out);
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
