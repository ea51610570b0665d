// Stand-in for the AMap location SDK's AMapLocation: a Location with city/address fields.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private String city = "", cityCode = "", district = "", street = "", address = "", poiId = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location l) {
		super(l);
		if (l instanceof AMapLocation) {
			AMapLocation a = (AMapLocation) l;
			setPlace(a.city, a.cityCode, a.district, a.street, a.address);
		}
	}

	void setPlace(String city, String cityCode, String district, String street, String address) {
		this.city = city;
		this.cityCode = cityCode;
		this.district = district;
		this.street = street;
		this.address = address;
	}

	public String getCity() { return city; }
	public String getCityCode() { return cityCode; }
	public String getDistrict() { return district; }
	public String getStreet() { return street; }
	public String getAddress() { return address; }
	public String getPoiId() { return poiId; }
}
