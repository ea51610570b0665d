// Stand-in for the Baidu navi SDK's BNKeyVerifyListener.
package com.baidu.navisdk.util.verify;

public interface BNKeyVerifyListener {
	void onVerifySucc();
	void onVerifyFailed(int errorCode, String message);
}
