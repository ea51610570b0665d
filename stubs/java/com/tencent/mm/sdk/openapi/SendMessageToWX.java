// Stand-in for the WeChat SDK's SendMessageToWX.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0, WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
	}
}
