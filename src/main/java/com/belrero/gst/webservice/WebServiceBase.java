package com.belrero.gst.webservice;

import com.belrero.gst.R;
import com.belrero.gst.common.CurrApplication;
import com.belrero.net.RequestParams;

/**
 * Base of the *WS classes: service URLs by function code, on the host of R.string.server_host.
 */
public class WebServiceBase {
	private static final String DEFAULT_HOST = "127.0.0.1:8008";

	// host:port of the server, from the app's resources; the default when no context is attached
	public static String host() {
		try {
			return CurrApplication.getInstance().getString(R.string.server_host);
		} catch (Exception e) {
			return DEFAULT_HOST;
		}
	}

	// read codes cNNN
	public String GetMethodURLByFunCode(String code) {
		return "http://" + host() + "/gst/read/" + code;
	}

	// write codes mNNN
	public String GetMethodURLByFunCode_Write(String code) {
		return "http://" + host() + "/gst/write/" + code;
	}

	public RequestParams getBaseParams() {
		return new RequestParams();
	}
}
