// Stand-in for the AMap SDK's OfflineMapProvince.
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
	private final String name;
	final ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();

	OfflineMapProvince(String name) {
		this.name = name;
	}

	public String getProvinceName() { return name; }
	public ArrayList<OfflineMapCity> getCityList() { return cities; }
}
