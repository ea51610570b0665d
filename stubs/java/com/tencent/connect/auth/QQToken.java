// Stand-in for the QQ SDK's QQToken.
package com.tencent.connect.auth;

public class QQToken {
	String accessToken, openId;
	long expireTime;

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expireTime;
	}
}
