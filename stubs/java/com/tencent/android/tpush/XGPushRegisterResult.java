// Stand-in for the XG push SDK's XGPushRegisterResult (the app never reads one).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
