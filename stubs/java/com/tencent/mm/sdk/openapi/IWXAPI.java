// Stand-in for the WeChat SDK's IWXAPI.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);
	boolean isWXAppInstalled();
	boolean isWXAppSupportAPI();
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
	boolean sendReq(BaseReq req);
}
