// Stand-in for the iFlytek MSC SpeechUtility (service registration; nothing to do here).
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
