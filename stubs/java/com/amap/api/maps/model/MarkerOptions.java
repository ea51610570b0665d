// Stand-in for the AMap SDK's MarkerOptions.
package com.amap.api.maps.model;

/**
 * Keeps only position, title and snippet; the SDK also applies icon, anchor and dragging.
 */
public final class MarkerOptions {
	LatLng position;
	String title, snippet;

	public MarkerOptions position(LatLng p) { position = p; return this; }
	public MarkerOptions title(String t) { title = t; return this; }
	public MarkerOptions snippet(String s) { snippet = s; return this; }
	public MarkerOptions icon(BitmapDescriptor i) { return this; }
	public MarkerOptions anchor(float u, float v) { return this; }
	public MarkerOptions draggable(boolean d) { return this; }
	public MarkerOptions perspective(boolean p) { return this; }
}
