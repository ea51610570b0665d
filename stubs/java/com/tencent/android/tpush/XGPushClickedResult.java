// Stand-in for the XG push SDK's XGPushClickedResult (the app never reads one).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
