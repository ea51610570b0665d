// Stand-in for AMap's place data behind location fixes and reverse geocoding: the cities and districts of the seed's area,
// each with its centre; a point is in the place whose centre is nearest.
package com.amap.api.location;

public class Place {
	// city, city code, district (towns in 东莞, which has no districts), centre latitude, longitude
	private static final Object[][] PLACES = {
		{ "广州市", "020", "越秀区", 23.129, 113.267 },
		{ "广州市", "020", "荔湾区", 23.126, 113.244 },
		{ "广州市", "020", "海珠区", 23.084, 113.317 },
		{ "广州市", "020", "天河区", 23.125, 113.361 },
		{ "广州市", "020", "白云区", 23.158, 113.273 },
		{ "广州市", "020", "黄埔区", 23.106, 113.459 },
		{ "广州市", "020", "番禺区", 22.937, 113.384 },
		{ "深圳市", "0755", "福田区", 22.541, 114.055 },
		{ "深圳市", "0755", "罗湖区", 22.548, 114.131 },
		{ "深圳市", "0755", "南山区", 22.533, 113.930 },
		{ "深圳市", "0755", "宝安区", 22.555, 113.884 },
		{ "东莞市", "0769", "南城街道", 23.020, 113.752 },
		{ "东莞市", "0769", "厚街镇", 22.941, 113.673 },
		{ "东莞市", "0769", "虎门镇", 22.815, 113.672 },
		{ "东莞市", "0769", "长安镇", 22.816, 113.804 },
		{ "佛山市", "0757", "禅城区", 23.022, 113.122 },
		{ "佛山市", "0757", "南海区", 23.029, 113.143 } };

	public final String city, cityCode, district;

	private Place(Object[] row) {
		city = (String) row[0];
		cityCode = (String) row[1];
		district = (String) row[2];
	}

	// The place whose centre is nearest (lat, lng), by flat distance (the area is small).
	public static Place nearest(double lat, double lng) {
		Object[] best = null;
		double min = Double.MAX_VALUE, k = Math.cos(Math.toRadians(lat));
		for (Object[] p : PLACES) {
			double dy = lat - (Double) p[3], dx = (lng - (Double) p[4]) * k;
			if (dx * dx + dy * dy < min) {
				min = dx * dx + dy * dy;
				best = p;
			}
		}
		return new Place(best);
	}

	public String address() {
		return "广东省" + city + district;
	}
}
