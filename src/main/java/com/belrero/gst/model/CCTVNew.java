/*
 * Gson-mapped camera record holding a device id, name, x/y coordinates, three separate picture
 * file fields, a road id and an update time, all as strings. There are getters only, so the values
 * come from deserialization alone.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 摄像头 (服务端记录)
 */
public class CCTVNew {
	@SerializedName("deviceid")
	private String deviceid;
	@SerializedName("name")
	private String name;
	@SerializedName("coor_x")
	private String coor_x;
	@SerializedName("coor_y")
	private String coor_y;
	/**
	 * Each of the three picture fields is read on its own, and a key absent from the JSON leaves
	 * its field null.
	 */
	@SerializedName("picturefile")
	private String picturefile;
	@SerializedName("picturefile2")
	private String picturefile2;
	@SerializedName("picturefile3")
	private String picturefile3;
	@SerializedName("roadoldid")
	private String roadoldid;
	@SerializedName("updatetime")
	private String updatetime;

	public String getDeviceid() {
		return deviceid;
	}

	public String getName() {
		return name;
	}

	public String getCoor_x() {
		return coor_x;
	}

	public String getCoor_y() {
		return coor_y;
	}

	public String getPicturefile() {
		return picturefile;
	}

	public String getPicturefile2() {
		return picturefile2;
	}

	public String getPicturefile3() {
		return picturefile3;
	}

	public String getRoadoldid() {
		return roadoldid;
	}

	public String getUpdatetime() {
		return updatetime;
	}
}
