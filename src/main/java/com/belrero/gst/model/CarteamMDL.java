/*
 * Gson-mapped car team with id, name, creator id and name, creation time and status, all as
 * strings. Equality and hashing depend on teamid alone, so team objects parsed from different
 * responses match in sets and lists.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 车队
 */
public class CarteamMDL {
	@SerializedName("teamid")
	private String teamid;
	@SerializedName("teamname")
	private String teamname;
	@SerializedName("creatorid")
	private String creatorid;
	@SerializedName("creatorname")
	private String creatorname;
	@SerializedName("createtime")
	private String createtime;
	@SerializedName("status")
	private String status;

	public String getTeamid() {
		return teamid;
	}

	public String getTeamname() {
		return teamname;
	}

	public String getCreatorid() {
		return creatorid;
	}

	public String getCreatorname() {
		return creatorname;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getStatus() {
		return status;
	}

	// the same team whether it came from my teams or from a search
	@Override
	public boolean equals(Object o) {
		// Only teamid is compared; a team with a null teamid equals no object, including itself.
		return o instanceof CarteamMDL && teamid != null && teamid.equals(((CarteamMDL) o).teamid);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null teamid hashes to 0 and equal ids give equal hashes.
		return teamid == null ? 0 : teamid.hashCode();
	}
}
