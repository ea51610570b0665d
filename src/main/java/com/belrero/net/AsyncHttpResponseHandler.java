package com.belrero.net;

/**
 * Reply callback of AsyncHttpClient, called on the main thread.
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}
}
