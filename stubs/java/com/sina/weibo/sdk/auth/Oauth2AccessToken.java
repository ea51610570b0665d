// Stand-in for the Weibo SDK's Oauth2AccessToken: a token and its absolute expiry time (ms).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		// Only the token and expiry are read; the real parser also keeps the uid and refresh
		// token.
		t.setToken(values.getString("access_token"));
		t.setExpiresIn(values.getString("expires_in"));
		return t;
	}

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public long getExpiresTime() { return expiresTime; }
	public void setExpiresTime(long ms) { expiresTime = ms; }

	// expiresIn: seconds from now.
	public void setExpiresIn(String expiresIn) {
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn))
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}
}
