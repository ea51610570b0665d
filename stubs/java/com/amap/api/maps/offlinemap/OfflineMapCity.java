// Stand-in for the AMap SDK's OfflineMapCity: a city's offline map package and its download progress.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
	private final String city;
	private final long size;
	int completeCode;

	OfflineMapCity(String city, long size) {
		this.city = city;
		this.size = size;
	}

	public String getCity() { return city; }
	public long getSize() { return size; }
	public int getcompleteCode() { return completeCode; }
}
