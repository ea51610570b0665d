// Stand-in for the AMap SDK's MyLocationStyle.
package com.amap.api.maps.model;

public final class MyLocationStyle {
	BitmapDescriptor icon;
	int fillColor, strokeColor;

	public MyLocationStyle myLocationIcon(BitmapDescriptor i) { icon = i; return this; }
	public MyLocationStyle radiusFillColor(int c) { fillColor = c; return this; }
	public MyLocationStyle strokeColor(int c) { strokeColor = c; return this; }
}
