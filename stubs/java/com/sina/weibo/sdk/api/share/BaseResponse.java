// Stand-in for the Weibo SDK's BaseResponse (errCode 0 ok, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String transaction;
}
