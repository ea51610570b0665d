/*
 * Keeps key/value pairs in the order they were first put and renders them as the form body that
 * SyncHttpClient and AsyncHttpClient post.
 */
package com.belrero.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of an HTTP call; a null value is not sent.
 */
public class RequestParams {
	/**
	 * A LinkedHashMap keeps insertion order; putting a key again replaces its value but keeps its
	 * first place.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public RequestParams(String key, String value) {
		put(key, value);
	}

	public void put(String key, String value) {
		// A null key is skipped as silently as a null value.
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	// form-urlencoded UTF-8 body
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// The separator goes before every pair but the first, so no parameters give "".
				if (sb.length() > 0) {
					sb.append('&');
				}
				// URLEncoder turns a space into "+": key q with value "a b" gives "q=a+b".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}
}
