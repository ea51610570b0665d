// Stand-in for the WeChat SDK's BaseResp.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
	public String transaction;
}
