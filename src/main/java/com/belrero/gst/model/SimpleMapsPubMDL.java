/*
 * Places a station on a schematic map by record id, map id, pubcode and x/y position. Each field
 * is a string with a getter and a setter, and its JSON key is the same name.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 简图上的站点位置
 */
public class SimpleMapsPubMDL {
	@SerializedName("id")
	private String id;
	@SerializedName("mapid")
	private String mapid;
	@SerializedName("pubcode")
	private String pubcode;
	@SerializedName("x")
	private String x;
	@SerializedName("y")
	private String y;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMapid() {
		return mapid;
	}

	public void setMapid(String mapid) {
		this.mapid = mapid;
	}

	public String getPubcode() {
		return pubcode;
	}

	public void setPubcode(String pubcode) {
		this.pubcode = pubcode;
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
