// Stand-in for Tencent Bugly's CrashReport: accepts the calls and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
	}

	public static void setUserId(String userId) {
	}
}
