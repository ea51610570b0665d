/*
 * Places a road section on a schematic map by map id, road id and x/y position, all strings with
 * getters and setters. The JSON keys equal the field names.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 简图上的路段位置
 */
public class SimpleMapRoadOldMDL {
	@SerializedName("mapid")
	private String mapid;
	@SerializedName("roadoldid")
	private String roadoldid;
	@SerializedName("x")
	private String x;
	@SerializedName("y")
	private String y;

	public String getMapid() {
		return mapid;
	}

	public void setMapid(String mapid) {
		this.mapid = mapid;
	}

	public String getRoadoldid() {
		return roadoldid;
	}

	public void setRoadoldid(String roadoldid) {
		this.roadoldid = roadoldid;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}
}
