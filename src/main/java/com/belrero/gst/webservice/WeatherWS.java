/*
 * Fetches weather observations for a latitude and longitude with a GET to a URL built on
 * WebServiceBase.host(); any exception yields an empty string, not null.
 */
package com.belrero.gst.webservice;

import com.belrero.net.SyncHttpClient;

public class WeatherWS {

	/**
	 * 获取天气信息
	 */
	public String getWeather(String la, String lo) {
		// la and lo are appended to the query string as given.
		String url = "http://" + WebServiceBase.host() + "/REST/Direct/GetObs.ashx?api_key=YOUR_API_KEY&ic=1&la="
				+ la + "&lo=" + lo;
		SyncHttpClient client = new SyncHttpClient();
		String json = "";
		try {
			json = client.get(url);
		} catch (Exception e) {
		}
		return json;
	}
}
