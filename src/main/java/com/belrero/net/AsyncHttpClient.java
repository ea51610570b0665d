package com.belrero.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Form POST on a background thread; the handler is called on the main looper.
 */
public class AsyncHttpClient {

	public void post(final String url, final RequestParams params, final AsyncHttpResponseHandler handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String content = SyncHttpClient.request("POST", url, params == null ? "" : params.toString());
					main.post(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(content);
						}
					});
				} catch (Exception e) {
					// no caller handles a failure
				}
			}
		}).start();
	}
}
