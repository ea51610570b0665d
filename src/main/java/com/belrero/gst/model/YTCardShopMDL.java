/*
 * Gson model of a service outlet with name, address, phone, type, services, hours, latitude,
 * longitude and distance, all as strings. dis is the only field with a setter, so it is the one
 * value the client may replace after parsing.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 粤通卡服务网点
 */
public class YTCardShopMDL {
	@SerializedName("areaname")
	private String areaname;
	@SerializedName("areaaddr")
	private String areaaddr;
	@SerializedName("areantel")
	private String areantel;
	@SerializedName("areatype")
	private String areatype;
	@SerializedName("areaser")
	private String areaser;
	@SerializedName("areatime")
	private String areatime;
	/**
	 * Latitude and longitude stay strings, so callers must parse them before any distance maths.
	 */
	@SerializedName("arealat")
	private String arealat;
	@SerializedName("arealon")
	private String arealon;
	@SerializedName("dis")
	private String dis;

	public String getAreaname() {
		return areaname;
	}

	public String getAreaaddr() {
		return areaaddr;
	}

	public String getAreantel() {
		return areantel;
	}

	public String getAreatype() {
		return areatype;
	}

	public String getAreaser() {
		return areaser;
	}

	public String getAreatime() {
		return areatime;
	}

	public String getArealat() {
		return arealat;
	}

	public String getArealon() {
		return arealon;
	}

	public String getDis() {
		return dis;
	}

	/**
	 * Overwrites whatever dis value came from the server.
	 */
	public void setDis(String dis) {
		this.dis = dis;
	}
}
