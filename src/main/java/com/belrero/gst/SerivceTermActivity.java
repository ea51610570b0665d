/*
 * Loads the service terms page from the WebServiceBase host into a WebView. onCreate sets the
 * layout, then init finds the view, sets the title and has getTerm load the page.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.webkit.WebView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.webservice.WebServiceBase;

/**
 * 服务条款
 *
 */
public class SerivceTermActivity extends BaseActivity {

	WebView webTermView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setBaseContentLayout(R.layout.activity_serviceterm);
		init();
		
	}

	/**
	 * Runs after setBaseContentLayout, since webView1 is looked up in that layout.
	 */
	private void init()
	{
		webTermView = (WebView) this.findViewById(R.id.webView1);
		this.setTitle("服务条款");
		getTerm();
	}
	
	/**
	 * 获取服务条款数据
	 */
	public void getTerm()
	{
		webTermView.loadUrl("http://" + WebServiceBase.host() + "/gde/GaoSuTong_GD/gdgst.html");
	}
}
