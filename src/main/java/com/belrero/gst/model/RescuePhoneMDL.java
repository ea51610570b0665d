/*
 * Holds a name and a phone number through setters only, with no getters.
 */
package com.belrero.gst.model;

/**
 * 救援电话 (RescuePhone)
 */
public class RescuePhoneMDL {
	private String name;
	private String phone;

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
