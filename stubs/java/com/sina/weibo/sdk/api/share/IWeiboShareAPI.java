// Stand-in for the Weibo SDK's IWeiboShareAPI.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();
	boolean sendRequest(SendMultiMessageToWeiboRequest request);
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
