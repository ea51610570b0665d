// Stand-in for the XG push SDK's XGPushManager: registration succeeds with a token; deliver() hands a message to a receiver as the service would.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
	public static String token;

	public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
		token = "xg-token-" + account;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onSuccess(token, 0);
			}
		});
	}

	public static void deliver(Context context, XGPushBaseReceiver receiver, String title, String content, String customContent) {
		receiver.onTextMessage(context, new XGPushTextMessage(title, content, customContent));
	}
}
