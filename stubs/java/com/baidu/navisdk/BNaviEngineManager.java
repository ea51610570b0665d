// Stand-in for the Baidu navi SDK's BNaviEngineManager (its init listener).
package com.baidu.navisdk;

public class BNaviEngineManager {
	public interface NaviEngineInitListener {
		void engineInitStart();
		void engineInitSuccess();
		void engineInitFail();
	}
}
