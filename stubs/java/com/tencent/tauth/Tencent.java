// Stand-in for the QQ SDK's Tencent: login answers with the QQ account set by the start or a test (setAccount), or is cancelled when none is set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Tencent {
	public static String openId, accessToken, nickname, figureUrl;
	private static Tencent instance;
	private boolean loggedIn;

	// The account the next QQ login signs in with (ends the current session); a null openid makes logins cancel.
	public static void setAccount(String openid, String token, String nick, String figure) {
		openId = openid;
		accessToken = token;
		nickname = nick;
		figureUrl = figure;
		if (instance != null)
			instance.loggedIn = false;
	}

	public static Tencent createInstance(String appId, Context context) {
		if (instance == null)
			instance = new Tencent();
		return instance;
	}

	public boolean isSessionValid() { return loggedIn; }

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (openId == null) {
					listener.onCancel();
					return;
				}
				loggedIn = true;
				try {
					listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId).put("access_token", accessToken)
							.put("expires_in", "7776000").put("msg", "sucess"));
				} catch (Exception e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		loggedIn = false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
