// Stand-in for the XG push SDK's CacheManager.
package com.tencent.android.tpush.service.cache;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

public class CacheManager {
	public static String getRegisterInfo(Context context) {
		return XGPushManager.token;
	}
}
