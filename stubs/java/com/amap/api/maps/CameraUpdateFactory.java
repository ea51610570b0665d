// Stand-in for the AMap SDK's CameraUpdateFactory: computes the camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(final CameraPosition p) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, int w, int h) { return p; }
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, int w, int h) { return new CameraPosition(target, zoom, c.tilt, c.bearing); }
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, int w, int h) { return new CameraPosition(c.target, zoom, c.tilt, c.bearing); }
		};
	}

	// Centre of the bounds at the largest zoom (256-px Mercator tiles) that fits them inside the view less padding.
	public static CameraUpdate newLatLngBounds(final LatLngBounds b, final int padding) {
		return new CameraUpdate() {
			CameraPosition apply(CameraPosition c, int w, int h) {
				double dx = (b.northeast.longitude - b.southwest.longitude) / 360;
				double dy = (mercY(b.northeast.latitude) - mercY(b.southwest.latitude)) / (2 * Math.PI);
				double zx = dx > 0 ? log2(Math.max(w - 2 * padding, 1) / (256 * dx)) : 20;
				double zy = dy > 0 ? log2(Math.max(h - 2 * padding, 1) / (256 * dy)) : 20;
				float zoom = (float) Math.max(3, Math.min(20, Math.min(zx, zy)));
				return new CameraPosition(b.getCenter(), zoom, c.tilt, c.bearing);
			}
		};
	}

	private static double mercY(double lat) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
