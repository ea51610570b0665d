// Stand-in for the AMap SDK's Polyline: keeps its points on the owning map's list.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final AMap map;
	private final PolylineOptions options;
	private boolean visible = true;

	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		this.options = options;
	}

	public List<LatLng> getPoints() { return options.points; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean v) { visible = v; }
	public void remove() { map.removePolyline(this); }

	public void setPoints(List<LatLng> ps) {
		List<LatLng> copy = new ArrayList<LatLng>(ps);
		options.points.clear();
		options.points.addAll(copy);
	}
}
