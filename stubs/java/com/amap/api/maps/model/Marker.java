// Stand-in for the AMap SDK's Marker: keeps its options; the owning map shows its info window.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {
	private final AMap map;
	private final MarkerOptions options;
	private boolean visible = true;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() { return options.position; }
	public String getTitle() { return options.title; }
	public String getSnippet() { return options.snippet; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean v) { visible = v; }
	public void showInfoWindow() { map.showInfoWindow(this); }
	public void hideInfoWindow() { map.hideInfoWindow(this); }
	public void remove() { map.removeMarker(this); }
}
