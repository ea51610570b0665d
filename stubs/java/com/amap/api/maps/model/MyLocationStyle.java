// Stand-in for the AMap SDK's MyLocationStyle.
package com.amap.api.maps.model;

public final class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor i) { return this; }
	public MyLocationStyle radiusFillColor(int c) { return this; }
	public MyLocationStyle strokeColor(int c) { return this; }
}
