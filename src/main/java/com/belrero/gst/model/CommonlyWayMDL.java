/*
 * Gson model of a saved route for a user, with a type and road-line id. Each end of the route has
 * a city, station name, station code and x/y coordinates. Every field is a string behind a getter,
 * so callers parse coordinates themselves.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 常用路线
 */
public class CommonlyWayMDL {
	@SerializedName("userid")
	private String userid;
	@SerializedName("type")
	private String type;
	@SerializedName("roadlineid")
	private String roadlineid;
	@SerializedName("fromcity")
	private String fromcity;
	@SerializedName("fromstation")
	private String fromstation;
	@SerializedName("fromstationcode")
	private String fromstationcode;
	/**
	 * Coordinates arrive as strings and stay null when the key is absent.
	 */
	@SerializedName("fromcoor_x")
	private String fromcoor_x;
	@SerializedName("fromcoor_y")
	private String fromcoor_y;
	/**
	 * The to-side fields mirror the from-side ones one for one.
	 */
	@SerializedName("tocity")
	private String tocity;
	@SerializedName("tostation")
	private String tostation;
	@SerializedName("tostationcode")
	private String tostationcode;
	@SerializedName("tocoor_x")
	private String tocoor_x;
	@SerializedName("tocoor_y")
	private String tocoor_y;

	public String getUserid() {
		return userid;
	}

	public String getType() {
		return type;
	}

	public String getRoadlineid() {
		return roadlineid;
	}

	public String getFromcity() {
		return fromcity;
	}

	public String getFromstation() {
		return fromstation;
	}

	public String getFromstationcode() {
		return fromstationcode;
	}

	public String getFromcoor_x() {
		return fromcoor_x;
	}

	public String getFromcoor_y() {
		return fromcoor_y;
	}

	public String getTocity() {
		return tocity;
	}

	public String getTostation() {
		return tostation;
	}

	public String getTostationcode() {
		return tostationcode;
	}

	public String getTocoor_x() {
		return tocoor_x;
	}

	public String getTocoor_y() {
		return tocoor_y;
	}
}
