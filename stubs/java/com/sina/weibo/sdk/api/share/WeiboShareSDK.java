// Stand-in for the Weibo SDK's WeiboShareSDK: every share succeeds; the answer comes on the next handleWeiboResponse, as on return from Weibo. lastRequest keeps the last share.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
	public static SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			private SendMultiMessageToWeiboRequest pending;

			public boolean registerApp() { return true; }

			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				lastRequest = pending = request;
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (pending == null)
					return false;
				BaseResponse resp = new BaseResponse();
				resp.transaction = pending.transaction;
				pending = null;
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
