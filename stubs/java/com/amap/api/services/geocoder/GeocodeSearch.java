// Stand-in for the AMap search SDK's GeocodeSearch: reverse geocodes from the known places (Place, PoiSearch.POIS) on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.Place;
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

	// The city is that of the Place nearest the point. The address is the nearest known POI's within 1 km, else the place's;
	// the POIs are those within the query radius.
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		Place place = Place.nearest(query.point.getLatitude(), query.point.getLongitude());
		String address = place.address();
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
		final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(address, place.city, pois));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onRegeocodeSearched(result, 0);
			}
		});
	}
}
