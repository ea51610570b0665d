package com.belrero.gst.util;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 新浪授权注销: 本地作废 token, 结果与 revokeoauth2 接口相同 ({"result":"true"})
 */
public class LogoutAPI {
	private Oauth2AccessToken accessToken;

	public LogoutAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void logout(RequestListener listener) {
		accessToken.setToken("");
		accessToken.setExpiresTime(0);
		if (listener != null)
			listener.onComplete("{\"result\":\"true\"}");
	}
}
