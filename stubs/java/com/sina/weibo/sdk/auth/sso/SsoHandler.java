// Stand-in for the Weibo SDK's SsoHandler: sign-in answers with the Weibo account set by the start or a test (setAccount), or is cancelled when none is set.
// Its access token carries the uid after the last '.', which is how the server replacement finds the Weibo user of a token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public static String uid, accessToken;

	// The account the next Weibo sign-in uses, its token issued as "token.uid"; a null uid makes sign-ins cancel.
	public static void setAccount(String userId, String token) {
		uid = userId;
		accessToken = token + "." + userId;
	}

	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (uid == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", accessToken);
				values.putString("expires_in", "157679999");
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
