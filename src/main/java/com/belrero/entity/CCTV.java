/*
 * Plain holder for one camera's data, filled through setters. CCTVDialog reads the name, the first
 * picture URL and the favourite and broken flags, and the grid fragment reads the id when a
 * favourite is removed. Only poiId, poiName, imageurl, isfav and isbeak have getters here; the
 * road, position, other URLs and modified time are only stored.
 */
package com.belrero.entity;

/** One camera (CCTV) snapshot: up to three picture URLs, favourite and broken flags. */
public class CCTV {
	private String poiId;
	private String poiName;
	private String roadId;
	private String roadName;
	private double lat;
	private double lon;
	private String imageurl;
	private String imageurl2;
	private String imageurl3;
	private String modified;
	/**
	 * Both flags are false until they are set.
	 */
	private boolean isfav;
	private boolean isbeak;

	public String getPoiId() {
		return poiId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public void setRoadId(String roadId) {
		this.roadId = roadId;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setImageurl2(String imageurl2) {
		this.imageurl2 = imageurl2;
	}

	public void setImageurl3(String imageurl3) {
		this.imageurl3 = imageurl3;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public boolean getIsfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	/** true when the camera is out of order */
	public boolean getIsbeak() {
		return isbeak;
	}

	public void setIsbeak(boolean isbeak) {
		this.isbeak = isbeak;
	}
}
