// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocodes from the known places (device position, PoiSearch.POIS) on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);
		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener l) { listener = l; }

	// The city is the device's (all known places are in it). The address is the device's when the point is within 1 km of it, else the nearest known POI's, else the city and coordinates;
	// the POIs are those within the query radius.
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		LatLonPoint device = new LatLonPoint(LocationManagerProxy.latitude, LocationManagerProxy.longitude);
		String address = "广东省" + LocationManagerProxy.city + "(" + query.point.getLatitude() + "," + query.point.getLongitude() + ")";
		float nearest = 1000;
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (PoiItem p : PoiSearch.POIS) {
			float d = PoiSearch.distance(p.getLatLonPoint(), query.point);
			if (d <= query.radius)
				pois.add(p);
			if (d < nearest) {
				nearest = d;
				address = p.getSnippet();
			}
		}
		if (PoiSearch.distance(device, query.point) <= 1000)
			address = LocationManagerProxy.address;
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address, LocationManagerProxy.city, pois));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onRegeocodeSearched(result, 0);
			}
		});
	}
}
