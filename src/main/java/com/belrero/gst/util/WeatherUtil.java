/*
 * Maps English weather wording to a short local label and converts Fahrenheit text to rounded
 * Celsius.
 */
package com.belrero.gst.util;

public class WeatherUtil {

	/**
	 * Checks run in order, case-sensitively, and the first keyword found wins, so "partly sunny"
	 * hits the sunny branch and "thunderstorm rain" the rain one; no match returns empty.
	 */
	public static String getWeatherDes(String weather) {
		String weatherDes = "";
		if (weather.contains("rain")) {
			weatherDes = "\ufffd\ufffd";
		} else if (weather.contains("sunny")) {
			weatherDes = "\ufffd\ufffd";
		} else if (weather.contains("haze") || weather.contains("hazy")) {
			weatherDes = "\ufffd";
		} else if (weather.contains("partly") || weather.contains("cloud")) {
			weatherDes = "\ufffd\ufffd\ufffd\ufffd\ufffd";
		} else if (weather.contains("mostly") || weather.contains("clear")) {
			weatherDes = "\ufffd\ufffd\ufffd\ufffd";
		} else if (weather.contains("overcast")) {
			weatherDes = "\ufffd\ufffd";
		} else if (weather.contains("fog")) {
			weatherDes = "\ufffd\ufffd";
		} else if (weather.contains("thunderstorm") || weather.contains("storm")) {
			weatherDes = "\ufffd\ufffd\ufffd\ufffd";
		} else if (weather.contains("snow") || weather.contains("flur")) {
			weatherDes = "\u0469";
		} else if (weather.contains("hail") || weather.contains("sleet")) {
			weatherDes = "\ufffd\ufffd";
		} else if (weather.contains("wind")) {
			weatherDes = "\ufffd\ufffd\ufffd";
		} else if (weather.contains("drizzle")) {
			weatherDes = "\u03f8\ufffd\ufffd";
		} else {
			weatherDes = "";
		}
		return weatherDes;
	}
	
	public static double FahToCel(String fahStr){
		double fah=ObjectHelper.Convert2Double(fahStr);
	    // Example: "212" gives (212-32)/1.8 = 100 and "50" gives 10, before rounding to zero
	    // places.
	    double cel=(fah-32)/1.8;
	    return NumberUtil.round(cel, 0);
	}

}
