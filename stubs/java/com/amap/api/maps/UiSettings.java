// Stand-in for the AMap SDK's UiSettings.
package com.amap.api.maps;

public final class UiSettings {
	public void setZoomControlsEnabled(boolean enabled) {}
}
