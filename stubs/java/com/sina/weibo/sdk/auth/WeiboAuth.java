// Stand-in for the Weibo SDK's WeiboAuth (app key, redirect URL and scope of the sign-in).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
