// Stand-in for the AMap SDK's PolylineOptions.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();
	int color = 0xff000000;
	float width = 10;

	public PolylineOptions add(LatLng... ps) {
		for (LatLng p : ps)
			points.add(p);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> ps) {
		for (LatLng p : ps)
			points.add(p);
		return this;
	}

	public PolylineOptions color(int c) { color = c; return this; }
	public PolylineOptions width(float w) { width = w; return this; }
	public PolylineOptions geodesic(boolean g) { return this; }
}
