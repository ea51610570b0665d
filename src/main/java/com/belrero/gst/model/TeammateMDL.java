/*
 * Gson model of a team member with user id, name, status and mode. mode is the only field with a
 * setter, so it is the one the client changes after parsing. CarTeamMateMDL extends this class
 * unchanged.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 车队成员
 */
public class TeammateMDL {
	@SerializedName("userid")
	private String userid;
	@SerializedName("username")
	private String username;
	@SerializedName("status")
	private String status;
	@SerializedName("mode")
	private String mode;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getStatus() {
		return status;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
