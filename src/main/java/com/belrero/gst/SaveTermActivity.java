/*
 * Loads a page from the WebServiceBase host into a WebView and titles the screen, all in onCreate.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.webkit.WebView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.webservice.WebServiceBase;

/**
 * 收费标准详情
 *
 */
public class SaveTermActivity extends BaseActivity {

	WebView webview;
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentLayout(R.layout.view_webview);

		webview = (WebView) this.findViewById(R.id.webview);
		// Only the host varies and the path is fixed, so the page follows whichever server
		// WebServiceBase.host() returns.
		url = "http://" + WebServiceBase.host() + "/gsttest/html/till.html";
		webview.loadUrl(url);
		// The page is loaded from the server on every create.
		webview.getSettings().setJavaScriptEnabled(true);
		this.setTitle("收费标准");
	}

}
