/*
 * Gson model of a news item: id, type, title and release time as strings, read through getters.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 粤通卡资讯
 */
public class YTCardNewsMDL {
	@SerializedName("id")
	private String id;
	@SerializedName("newstype")
	private String newstype;
	@SerializedName("title")
	private String title;
	@SerializedName("releasetime")
	private String releasetime;

	public String getId() {
		return id;
	}

	public String getNewstype() {
		return newstype;
	}

	public String getTitle() {
		return title;
	}

	public String getReleasetime() {
		return releasetime;
	}
}
