/*
 * Gson model of one city's weather: cityname, des, tempalte and weatherpic, all strings read
 * through getters.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 城市天气
 */
public class Weather {
	@SerializedName("cityname")
	private String cityName;
	@SerializedName("des")
	private String des;
	@SerializedName("tempalte")
	private String tempalte;
	@SerializedName("weatherpic")
	private String weatherPic;

	public String getCityName() {
		return cityName;
	}

	public String getDes() {
		return des;
	}

	public String getTempalte() {
		return tempalte;
	}

	public String getWeatherPic() {
		return weatherPic;
	}
}
