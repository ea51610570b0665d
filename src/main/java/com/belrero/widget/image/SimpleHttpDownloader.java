package com.belrero.widget.image;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Plain GET of a URL into a stream. */
public class SimpleHttpDownloader {

	/** false (with nothing or a part written) when the URL cannot be read. */
	public boolean downloadToLocalStreamByUrl(String url, OutputStream out) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
