// Stand-in for the AMap SDK's PolylineOptions (no line is drawn, so the options are not kept).
package com.amap.api.maps.model;

public final class PolylineOptions {
	public PolylineOptions add(LatLng... ps) { return this; }
	public PolylineOptions addAll(Iterable<LatLng> ps) { return this; }
	public PolylineOptions color(int c) { return this; }
	public PolylineOptions width(float w) { return this; }
	public PolylineOptions geodesic(boolean g) { return this; }
}
