/*
 * The three public calls all go through request, which opens an HttpURLConnection, writes an
 * optional UTF-8 form body and reads the whole reply as UTF-8 text. AsyncHttpClient calls request
 * directly from its worker thread and handles the exceptions itself.
 */
package com.belrero.net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client: GET, or form POST whose reply is read as text or JSON. Null on failure.
 */
public class SyncHttpClient {

	public String get(String url) {
		try {
			return request("GET", url, null);
		} catch (IOException e) {
			return null;
		}
	}

	public String post(String url) {
		try {
			// An empty body still sends a POST with a zero content length, while get passes null
			// and sends no body at all.
			return request("POST", url, "");
		} catch (IOException e) {
			return null;
		}
	}

	public JSONObject postToJson(String url, RequestParams params) {
		try {
			// An IO error or a reply that is not a JSON object both end in the catch and give
			// null.
			return new JSONObject(request("POST", url, params == null ? "" : params.toString()));
		} catch (Exception e) {
			return null;
		}
	}

	static String request(String method, String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			// Content-Type and the fixed length must be set before getOutputStream opens the
			// stream.
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			// A status of 400 or more throws, so error pages never come back as text; get and post
			// turn this into null.
			if (conn.getResponseCode() >= 400) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs even when the status check throws, so the connection is always released.
			conn.disconnect();
		}
	}
}
