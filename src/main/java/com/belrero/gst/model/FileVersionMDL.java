/*
 * Gson model of a data file's name, type, version and remark.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 数据文件版本 (c001)
 */
public class FileVersionMDL {
	@SerializedName("filename")
	private String fileName;
	@SerializedName("filetype")
	private String fileType;
	/**
	 * The one numeric field, read as a float, so versions compare numerically, e.g. 1.5 is greater
	 * than 1.25.
	 */
	@SerializedName("versionno")
	private float versionNo;
	@SerializedName("remark")
	private String remark;

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public float getVersionNo() {
		return versionNo;
	}

	public String getRemark() {
		return remark;
	}
}
