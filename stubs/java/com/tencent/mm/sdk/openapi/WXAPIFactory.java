// Stand-in for the WeChat SDK's WXAPIFactory: an IWXAPI whose sends succeed, reported to the handler given to handleIntent; lastReq keeps the last send.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WXAPIFactory {
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private IWXAPIEventHandler handler;

			public boolean registerApp(String id) { return true; }
			public boolean isWXAppInstalled() { return true; }
			public boolean isWXAppSupportAPI() { return true; }

			public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
				handler = h;
				return true;
			}

			public boolean sendReq(final BaseReq req) {
				lastReq = req;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (handler != null) {
							BaseResp resp = new BaseResp();
							resp.transaction = req.transaction;
							handler.onResp(resp);
						}
					}
				});
				return true;
			}
		};
	}
}
