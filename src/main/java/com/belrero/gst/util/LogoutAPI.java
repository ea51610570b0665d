/*
 * Revokes a Sina OAuth2 token. It posts the token to the app server's revokeoauth2 endpoint on a
 * background AsyncTask and reports the reply to a RequestListener on the main thread.
 */
package com.belrero.gst.util;

import android.os.AsyncTask;

import com.belrero.gst.webservice.WebServiceBase;
import com.belrero.net.SyncHttpClient;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 新浪授权注销: 向 oauth2/revokeoauth2 发送 access_token, 在主线程回调服务器的回复 ({"result":"true"})
 */
public class LogoutAPI {
	private Oauth2AccessToken accessToken;

	public LogoutAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void logout(final RequestListener listener) {
		// The token is URI-encoded, and the host is read when logout is called.
		final String url = "http://" + WebServiceBase.host() + "/oauth2/revokeoauth2?access_token=" + android.net.Uri.encode(accessToken.getToken());
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new SyncHttpClient().post(url);
			}

			@Override
			protected void onPostExecute(String result) {
				// With no listener, the result is dropped.
				if (listener == null)
					return;
				// A null reply is reported as a WeiboException. Any non-null string, even an error
				// body, goes to onComplete.
				if (result == null)
					listener.onWeiboException(new WeiboException("revokeoauth2 failed"));
				else
					listener.onComplete(result);
			}
		}.execute();
	}
}
