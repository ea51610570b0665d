// Stand-in for the XG push SDK's XGPushShowedResult (the app never reads one).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
