// Stand-in for the AMap SDK's Polyline: an entry on the owning map's list until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Polyline {
	private final AMap map;

	public Polyline(AMap map) {
		this.map = map;
	}

	public void setVisible(boolean v) {}
	public void remove() { map.removePolyline(this); }
	public void setPoints(List<LatLng> ps) {}
}
