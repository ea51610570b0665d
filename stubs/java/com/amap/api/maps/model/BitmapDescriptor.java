// Stand-in for the AMap SDK's BitmapDescriptor: a marker image (not drawn, so not kept).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	BitmapDescriptor() {
	}
}
