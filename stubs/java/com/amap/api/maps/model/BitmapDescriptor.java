// Stand-in for the AMap SDK's BitmapDescriptor: the marker image (a bitmap or a drawable resource).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	public final Bitmap bitmap;
	public final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}
}
