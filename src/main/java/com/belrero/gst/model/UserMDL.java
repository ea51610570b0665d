/*
 * Gson model of the logged-in user, with profile, QQ and Weibo fields plus two flags from the
 * server. password and type are assigned through their setters. type takes one of the three string
 * constants below.
 */
package com.belrero.gst.model;

import com.google.gson.annotations.SerializedName;

/**
 * 登录用户; type 与 password 只在客户端设置
 */
public class UserMDL {
	/**
	 * Login types stored in type: "1", "2" and "3".
	 */
	public static final String UserType_QQ = "1";
	public static final String UserType_SINA = "2";
	// 手机号注册/登录 (RegisterActivity 设 "3")
	public static final String UserType_GST = "3";

	@SerializedName("userid")
	private String userid;
	@SerializedName("username")
	private String username;
	@SerializedName("phone")
	private String phone;
	@SerializedName("mail")
	private String mail;
	@SerializedName("icon")
	private String icon;
	@SerializedName("qqnum")
	private String qqnum;
	@SerializedName("qqname")
	private String qqname;
	@SerializedName("weibonum")
	private String weibonum;
	@SerializedName("weiboname")
	private String weiboname;
	/**
	 * issetpwd and isvip fill booleans, which stay false when the key is absent.
	 */
	@SerializedName("issetpwd")
	private boolean setPwd;
	@SerializedName("isvip")
	private boolean VIP;
	/**
	 * These two carry no annotation, but Gson still maps them by field name if the JSON holds such
	 * keys.
	 */
	private String password;
	private String type;

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public String getMail() {
		return mail;
	}

	public String getIcon() {
		return icon;
	}

	public String getQqnum() {
		return qqnum;
	}

	public String getQqname() {
		return qqname;
	}

	public String getWeibonum() {
		return weibonum;
	}

	public String getWeiboname() {
		return weiboname;
	}

	public boolean isSetPwd() {
		return setPwd;
	}

	public boolean isVIP() {
		return VIP;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
