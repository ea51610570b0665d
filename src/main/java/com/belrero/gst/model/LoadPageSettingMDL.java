/*
 * A plain bean without Gson annotations, filled through setters for id, name, text and the image
 * bytes. flag, inTime and minShowTime have getters only, so nothing in this class assigns them.
 */
package com.belrero.gst.model;

/**
 * 启动页/简图图片 (loadpage_setting)
 */
public class LoadPageSettingMDL {
	private String id;
	private String name;
	private String text;
	private String flag;
	private String inTime;
	private String minShowTime;
	/**
	 * Holds the image as a byte array, not text.
	 */
	private byte[] imageStreamString;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFlag() {
		return flag;
	}

	public String getInTime() {
		return inTime;
	}

	public String getMinShowTime() {
		return minShowTime;
	}

	public byte[] getImageStreamString() {
		return imageStreamString;
	}

	public void setImageStreamString(byte[] imageStreamString) {
		this.imageStreamString = imageStreamString;
	}
}
