// Stand-in for the Baidu navi SDK's BaiduNaviManager: the engine starts at once; launching hands the route to the app's navigator screen as a Bundle.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.util.verify.BNKeyVerifyListener;

public class BaiduNaviManager {
	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);
		void onJumpToDownloader();
	}

	// Keys of the Bundle given to onJumpToNavigator.
	public static final String START_LAT = "start_lat", START_LNG = "start_lng", START_NAME = "start_name",
			END_LAT = "end_lat", END_LNG = "end_lng", END_NAME = "end_name";
	private static final BaiduNaviManager instance = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return instance;
	}

	/**
	 * The key and directory are ignored and init always succeeds; the real engine checks the key
	 * and can report failure.
	 */
	public void initEngine(Activity activity, String sdcardDir, final BNaviEngineManager.NaviEngineInitListener initListener,
			String key, final BNKeyVerifyListener verifyListener) {
		initListener.engineInitStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				initListener.engineInitSuccess();
				verifyListener.onVerifySucc();
			}
		});
	}

	public void launchNavigator(Activity activity, double startLat, double startLng, String startName, double endLat,
			double endLng, String endName, int preference, boolean gpsNav, int coordType, final OnStartNavigationListener listener) {
		final Bundle b = new Bundle();
		b.putDouble(START_LAT, startLat);
		b.putDouble(START_LNG, startLng);
		b.putString(START_NAME, startName);
		b.putDouble(END_LAT, endLat);
		b.putDouble(END_LNG, endLng);
		b.putString(END_NAME, endName);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onJumpToNavigator(b);
			}
		});
	}
}
