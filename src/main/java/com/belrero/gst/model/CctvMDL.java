/*
 * Gson model of a favourited camera with its id, picture file, picture time and isfavorite flag.
 * The flag is kept as a string, not a boolean.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 收藏的摄像头
 */
public class CctvMDL {
	@SerializedName("cctvid")
	private String cctvid;
	@SerializedName("picturefile")
	private String picturefile;
	@SerializedName("picturetime")
	private String picturetime;
	@SerializedName("isfavorite")
	private String isfavorite;

	public String getCctvid() {
		return cctvid;
	}

	public String getPicturefile() {
		return picturefile;
	}

	public String getPicturetime() {
		return picturetime;
	}

	public String getIsfavorite() {
		return isfavorite;
	}
}
