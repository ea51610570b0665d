/*
 * Shows the HTML detail of one site in a WebView with JavaScript enabled. onCreate reads id, name
 * and url from the launching bundle, as put there by SiteActivity, and sets the title.
 * loadHTMLTask then fetches the page by id in the background behind a progress dialog and loads
 * the returned html string into the WebView.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.webservice.PoiSiteWS;
import com.belrero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteDetailActivity extends BaseActivity{

	WebView webView;
	String id,name,url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_sitedetail);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			id=bundle.getString("id");
			name=bundle.getString("name");
			url=bundle.getString("url");
			setTitle(name);
		}
		webView=(WebView)findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		loadData();
	}
	private void loadData() {
		// Skips the request only when id is exactly the empty string.
		if(!"".equals(id)){
			loadHTML=new loadHTMLTask();
			loadHTML.execute(id);
		}
	}
	loadHTMLTask loadHTML;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(loadHTML!=null&&loadHTML.getStatus()!=AsyncTask.Status.FINISHED)
			loadHTML.cancel(true);
	}
	private class loadHTMLTask extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(SiteDetailActivity.this, "");
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if(result==null){
				setPageLoadFail();
			}else{
				try{ 
					// Expects a data array whose first object has an html field; if any part is
					// missing an exception is thrown and the WebView stays empty.
					JSONArray arr = result.getJSONArray("data");
					JSONObject o = (JSONObject)arr.opt(0);
					String html =o.getString("html");
					// The page is rendered from the string as UTF-8 text/html with an empty base
					// URL and an empty history URL.
					webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
				}catch (Exception e) {
					
				}
			}
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			String newid=params[0];
			JSONObject result = new PoiSiteWS().getPoiHTML(newid);
			// A failing status becomes null here, so onPostExecute has one failure case, which
			// calls setPageLoadFail.
			if (!JsonUtil.GetJsonStatu(result)) {
				result = null;
			}
			return result;
		}
	}
}
