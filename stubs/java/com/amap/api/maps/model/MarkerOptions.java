// Stand-in for the AMap SDK's MarkerOptions.
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title, snippet;
	BitmapDescriptor icon;
	float anchorU = 0.5f, anchorV = 1f;
	boolean draggable, perspective;

	public MarkerOptions position(LatLng p) { position = p; return this; }
	public MarkerOptions title(String t) { title = t; return this; }
	public MarkerOptions snippet(String s) { snippet = s; return this; }
	public MarkerOptions icon(BitmapDescriptor i) { icon = i; return this; }
	public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
	public MarkerOptions draggable(boolean d) { draggable = d; return this; }
	public MarkerOptions perspective(boolean p) { perspective = p; return this; }
}
