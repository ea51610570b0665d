/*
 * Wraps AMap location, reverse geocoding and info-window views, plus coordinate maths. Location
 * and address results reach callers through static callback interfaces. Only one of each is held,
 * so a later setter replaces the earlier listener for every caller. openLocation and closeLocation
 * manage one shared LocationManagerProxy that feeds the static locationListener. The other methods
 * keep no state: coordinate conversion, polyline decoding, distance, a route URL on the app
 * server, and two info windows built from one layout.
 */
package com.belrero.gst.util;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belrero.gst.R;
import com.belrero.gst.model.RoadPoiMDL;
import com.belrero.gst.webservice.WebServiceBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图工具: 定位、逆地理编码、坐标转换、距离、信息窗
 */
public class MapHelper {

	public interface OnGetAddrInterface {
		void setAddr(String addr);

		void setCity(String city);
	}

	public interface OnGetLocationInterface {
		void setLocation(AMapLocation location);

		void setLocationFalse(boolean isFalse);
	}

	/**
	 * Not null only between openLocation and closeLocation.
	 */
	private static LocationManagerProxy mLocationManager;
	private static OnGetAddrInterface addrInterface;
	private static OnGetLocationInterface locationInterface;

	private static AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Results that arrive before a location listener is set, or after it is reset to null,
			// are dropped.
			if (locationInterface == null)
				return;
			// A null fix is reported as setLocationFalse(true), not as setLocation(null).
			if (location != null)
				locationInterface.setLocation(location);
			else
				locationInterface.setLocationFalse(true);
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static void setOnGetInterface(OnGetAddrInterface face) {
		addrInterface = face;
	}

	public static void setOnGetLocationInterface(OnGetLocationInterface face) {
		locationInterface = face;
	}

	/**
	 * 开始定位, 结果交给 OnGetLocationInterface, 直到 closeLocation
	 */
	public static void openLocation(Activity activity) {
		// Closing first means repeated calls never leave an earlier proxy still delivering
		// updates.
		closeLocation();
		mLocationManager = LocationManagerProxy.getInstance(activity);
		// Asks the "lbs" provider for updates at most every 2000 ms or every 10 m of movement.
		mLocationManager.requestLocationData("lbs", 2000, 10, locationListener);
	}

	public static void closeLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(locationListener);
			// Updates are removed before the proxy is destroyed, and the field is reset so that
			// openLocation can start again.
			mLocationManager.destory();
			mLocationManager = null;
		}
	}

	/**
	 * 逆地理编码, 地址与城市交给 OnGetAddrInterface
	 */
	public static void getCurrAddress(LatLonPoint point, Activity activity) {
		GeocodeSearch search = new GeocodeSearch(activity);
		search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				// A non-zero code, a missing address or an unset listener drops the result
				// silently, so callers get no callback on failure.
				if (rCode != 0 || result == null || result.getRegeocodeAddress() == null || addrInterface == null)
					return;
				addrInterface.setAddr(result.getRegeocodeAddress().getFormatAddress());
				addrInterface.setCity(result.getRegeocodeAddress().getCity());
			}

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});
		// Searches within 200 m of the point in the "autonavi" coordinate system; the result
		// arrives later on the listener above.
		search.getFromLocationAsyn(new RegeocodeQuery(point, 200, "autonavi"));
	}

	/**
	 * 火星坐标(GCJ-02)转百度坐标(BD-09)
	 */
	public static LatLng Convert_GCJ02_To_BD09(double lng, double lat) {
		double xPi = Math.PI * 3000.0 / 180.0;
		// Works in polar form: the radius z and the angle theta of (lng, lat) each get a small
		// sine or cosine correction.
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
		// LatLng takes latitude first, so the sin term, plus 0.006, is the latitude and the cos
		// term, plus 0.0065, is the longitude.
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	/**
	 * 解码 Google 编码折线
	 */
	public static List<LatLng> decodePoly(String encoded) {
		List<LatLng> poly = new ArrayList<LatLng>();
		// Values alternate latitude then longitude. A string that ends partway through a pair, or
		// partway through a chunk, makes charAt throw past the end.
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 is one chunk. Its low five bits carry data, lowest chunk
				// first, and bit 0x20 means another chunk follows.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Bit 0 is the sign: the value is shifted right and inverted when bit 0 is set, so 'A'
			// (2) gives +1 and '@' (1) gives -1. Each value is a delta added to the running total.
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			// Totals are integers in units of 1e-5 degree, e.g. 3850000 → 38.5.
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}

	/**
	 * 两点距离(公里): the list callers label it 公里/km
	 */
	public static double getDistance(LatLng start, LatLng end) {
		// calculateLineDistance returns metres, so dividing by 1000 gives kilometres, e.g. 2500 m
		// → 2.5.
		return AMapUtils.calculateLineDistance(start, end) / 1000;
	}

	/**
	 * 路线接口地址(应用服务器, Google Directions 格式 xml)
	 */
	public static String getRouteApiURL(GeoPoint from, GeoPoint to) {
		// GeoPoint holds micro-degrees, so dividing by 1E6 gives degrees, e.g. 39904200 → 39.9042.
		// Latitude comes before longitude in both origin and destination.
		return "http://" + WebServiceBase.host() + "/maps/api/directions/xml?origin=" + from.getLatitudeE6() / 1E6 + ","
				+ from.getLongitudeE6() / 1E6 + "&destination=" + to.getLatitudeE6() / 1E6 + ","
				+ to.getLongitudeE6() / 1E6 + "&sensor=false&mode=driving";
	}

	/**
	 * 标注信息窗: 标题与描述; type 为调用页的弹窗类别, 样式相同
	 */
	public static View showInfoWindow(Activity activity, MapView mapView, Marker marker, int type) {
		View v = inflateInfo(activity, R.drawable.ic_map_market_red, marker.getTitle(), marker.getSnippet());
		// Hides the go-there button, which only the station overload shows.
		v.findViewById(R.id.ivGoto).setVisibility(View.GONE);
		return v;
	}

	/**
	 * 站点信息窗: 名称、距离, 点击去这里调用 naviClick
	 */
	public static View showInfoWindow(Activity activity, MapView mapView, Marker marker, RoadPoiMDL poi,
			String distance, View.OnClickListener naviClick) {
		// An empty distance leaves the line blank; "3.2" shows 距离我约3.2Km.
		View v = inflateInfo(activity, R.drawable.icon_conn, poi.getName(), TextUtils.isEmpty(distance) ? "" : "距离我约" + distance + "Km");
		ImageView ivGoto = (ImageView) v.findViewById(R.id.ivGoto);
		ivGoto.setVisibility(View.VISIBLE);
		ivGoto.setOnClickListener(naviClick);
		return v;
	}

	private static View inflateInfo(Activity activity, int icon, String title, String text) {
		// Inflated without a parent; the caller places the returned view.
		View v = LayoutInflater.from(activity).inflate(R.layout.mapview_construction, null);
		((TextView) v.findViewById(R.id.tvEventType)).setText(title);
		((TextView) v.findViewById(R.id.tvDistance)).setText(text);
		((ImageView) v.findViewById(R.id.ivType)).setImageResource(icon);
		return v;
	}
}
