// Stand-in for the QQ SDK's QQAuth: holds the token the app restores.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() { return token; }
	public boolean isSessionValid() { return token.isSessionValid(); }

	// expires: the absolute expiry time in ms, as a string.
	public void setAccessToken(String accessToken, String expires) {
		token.accessToken = accessToken;
		token.expireTime = Long.parseLong(expires);
	}

	public void setOpenId(Context context, String openId) {
		token.openId = openId;
	}
}
