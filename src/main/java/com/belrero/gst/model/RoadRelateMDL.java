/*
 * Holds one pairing of an in side and an out side, each given as a road number, a station number
 * and a station code, plus a display name. Gson reads all of these from the annotated keys.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

public class RoadRelateMDL {
	@SerializedName("instationcode")
	private String instationcode;
	@SerializedName("outstationcode")
	private String outstationcode;
	@SerializedName("showname")
	private String showname;
	@SerializedName("inroadno")
	private String inroadno;
	@SerializedName("instationno")
	private String instationno;
	@SerializedName("outroadno")
	private String outroadno;
	@SerializedName("outstationno")
	private String outstationno;

	/**
	 * select has no annotation, so Gson maps it by its own name. It starts as "", so getSelect
	 * returns a non-null value until setSelect(null) is called.
	 */
	private String select = "";

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public String getInstationcode() {
		return instationcode;
	}

	public void setInstationcode(String instationcode) {
		this.instationcode = instationcode;
	}

	public String getOutstationcode() {
		return outstationcode;
	}

	public void setOutstationcode(String outstationcode) {
		this.outstationcode = outstationcode;
	}

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}

	public String getInroadno() {
		return inroadno;
	}

	public void setInroadno(String inroadno) {
		this.inroadno = inroadno;
	}

	public String getInstationno() {
		return instationno;
	}

	public void setInstationno(String instationno) {
		this.instationno = instationno;
	}

	public String getOutroadno() {
		return outroadno;
	}

	public void setOutroadno(String outroadno) {
		this.outroadno = outroadno;
	}

	public String getOutstationno() {
		return outstationno;
	}

	public void setOutstationno(String outstationno) {
		this.outstationno = outstationno;
	}

}
