/*
 * Gson model of a live traffic site with id, title, url, jpgurl and trafficsign as strings, plus
 * an open flag.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 路况直播点 (景点)
 */
public class SiteMDL {
	@SerializedName("id")
	private String id;
	@SerializedName("title")
	private String title;
	@SerializedName("url")
	private String url;
	@SerializedName("jpgurl")
	private String jpgurl;
	@SerializedName("trafficsign")
	private String trafficsign;
	/**
	 * The JSON key isopen fills the boolean open, which stays false when the key is absent.
	 */
	@SerializedName("isopen")
	private boolean open;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getJpgurl() {
		return jpgurl;
	}

	public String getTrafficsign() {
		return trafficsign;
	}

	public boolean isOpen() {
		return open;
	}
}
