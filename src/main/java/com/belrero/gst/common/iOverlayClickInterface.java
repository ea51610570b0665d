/*
 * Receives a map tap as a GeoPoint together with its MapView, and an overlay tap as the tapped
 * Marker.
 */
package com.belrero.gst.common;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

public interface iOverlayClickInterface {
	public abstract void onMapClick(GeoPoint p,MapView mMapView);
	public abstract void onOverlayClick(Marker pOverlayItem);
}
