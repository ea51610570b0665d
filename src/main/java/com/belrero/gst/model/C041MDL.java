/*
 * Gson model of an event count per area and event type, with all three fields kept as strings
 * behind getters.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 分区事件数 (c045)
 */
public class C041MDL {
	@SerializedName("areano")
	private String areano;
	@SerializedName("eventtype")
	private String eventtype;
	@SerializedName("con")
	private String con;

	public String getAreano() {
		return areano;
	}

	public String getEventtype() {
		return eventtype;
	}

	public String getCon() {
		return con;
	}
}
