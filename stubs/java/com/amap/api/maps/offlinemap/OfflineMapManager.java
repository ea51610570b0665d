// Stand-in for the AMap SDK's OfflineMapManager: a few Guangdong cities; a download reports progress to 100 on the main looper.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Progress comes from timed messages on the main looper, and no map data is fetched; the city list
 * is built once and shared by all managers.
 */
public class OfflineMapManager {
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String name);
	}

	// Status codes reported to the listener.
	private static final int LOADING = 0, SUCCESS = 4;
	private static OfflineMapProvince guangdong;
	private final OfflineMapDownloadListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		if (guangdong == null) {
			guangdong = new OfflineMapProvince("广东省");
			String[] names = { "广州市", "深圳市", "佛山市", "东莞市", "珠海市" };
			long[] sizes = { 31457280, 28311552, 17825792, 15728640, 9437184 };
			for (int i = 0; i < names.length; i++)
				guangdong.cities.add(new OfflineMapCity(names[i], sizes[i]));
		}
	}

	public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
		list.add(guangdong);
		return list;
	}

	public List<OfflineMapCity> getDownloadOfflineMapCityList() {
		List<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapCity c : guangdong.cities)
			if (c.completeCode > 0)
				list.add(c);
		return list;
	}

	private OfflineMapCity find(String name) {
		for (OfflineMapCity c : guangdong.cities)
			if (c.getCity().equals(name))
				return c;
		return null;
	}

	// Progress 10..100 every 100 ms, then SUCCESS.
	public boolean downloadByCityName(final String name) {
		final OfflineMapCity c = find(name);
		if (c == null)
			return false;
		for (int p = 10; p <= 110; p += 10) {
			final int percent = p;
			handler.postDelayed(new Runnable() {
				public void run() {
					if (percent <= 100) {
						c.completeCode = percent;
						listener.onDownload(LOADING, percent, name);
					} else {
						listener.onDownload(SUCCESS, 100, name);
					}
				}
			}, p * 10);
		}
		return true;
	}

	public void remove(String name) {
		OfflineMapCity c = find(name);
		if (c != null)
			c.completeCode = 0;
	}

	/**
	 * Pause and stop alike drop every pending step of every city's download, and nothing resumes
	 * them.
	 */
	public void pause() {
		handler.removeCallbacksAndMessages(null);
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
