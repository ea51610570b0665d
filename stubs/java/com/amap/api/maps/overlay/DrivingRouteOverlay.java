// Stand-in for the AMap SDK's DrivingRouteOverlay; the app only declares it and removes it (it never builds one).
package com.amap.api.maps.overlay;

public class DrivingRouteOverlay {
	public void removeFromMap() {
	}
}
