/*
 * Callback contract whose implementers receive the LatLng tied to a clicked button.
 */
package com.belrero.gst.map.amap;

import com.amap.api.maps.model.LatLng;

public interface ITollOverlayBtnClick {
	public void onBtnClick(LatLng val);
}
