/*
 * Mutable bean for a saved navigation place: id, name, type, x/y coordinates and sequence, each a
 * string with a getter and a setter. Without annotations, Gson would use these field names as the
 * JSON keys.
 */
package com.belrero.gst.model;

/**
 * 导航收藏地点 (NaviFav)
 */
public class NaviFavMDL {
	private String poiid;
	private String name;
	private String type;
	private String coor_x;
	private String coor_y;
	private String seq;

	public String getPoiid() {
		return poiid;
	}

	public void setPoiid(String poiid) {
		this.poiid = poiid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCoor_x() {
		return coor_x;
	}

	public void setCoor_x(String coor_x) {
		this.coor_x = coor_x;
	}

	public String getCoor_y() {
		return coor_y;
	}

	public void setCoor_y(String coor_y) {
		this.coor_y = coor_y;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}
}
