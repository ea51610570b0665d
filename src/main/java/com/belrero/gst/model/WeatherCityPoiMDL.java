/*
 * Holds one city entry with its attached Weather object, read from the JSON keys name, id, coor_x
 * and coor_y, with the id kept as text that getId parses to an int.
 */
package com.belrero.gst.model;

import com.amap.api.location.core.GeoPoint;
import com.google.gson.annotations.SerializedName;
import com.belrero.gst.util.ObjectHelper;

public class WeatherCityPoiMDL {
	private Weather Weather;
	@SerializedName("name")
	private String City;
	@SerializedName("id")
	private String Id;
	/**
	 * Set only through setCoor; nothing in this class builds it from the coor_x and coor_y
	 * strings.
	 */
	private GeoPoint Coor;
	@SerializedName("coor_x")
	private String coor_x;
	@SerializedName("coor_y")
	private String coor_y;
	
	private String woeid;

	public Weather getWeather() {
		return Weather;
	}

	public void setWeather(Weather weather) {
		this.Weather = weather;
	}

	public String getCity() {
		return City;
	}

	public void setCity(String city) {
		this.City = city;
	}

	public int getId() {
		return ObjectHelper.Convert2Int(Id);
	}

	public void setId(int id) {
		Id = ObjectHelper.Convert2String(id);
	}

	public GeoPoint getCoor() {
		return Coor;
	}

	public void setCoor(GeoPoint coor) {
		Coor = coor;
	}

	public String getWoeid() {
		return woeid;
	}

	public void setWoeid(String woeid) {
		this.woeid = woeid;
	}
	
}
