/*
 * Shows one news item in a WebView. It asks the web service for the item with the id passed in the
 * intent, then loads the url field of the first entry in the response's data array. The title also
 * comes from the intent, and the request runs in an AsyncTask between setPageLoading and
 * setPageEndLoading.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.webservice.YTCardWS;
import com.belrero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粤通卡动态详情
 */
public class YTCardNewDetailActivity extends BaseActivity {

	WebView tvContent;
	String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_ytcardnewdetail);
		init();
	}

	private void init() {
		tvContent = (WebView) findViewById(R.id.tvContent);
		tvContent.getSettings().setJavaScriptEnabled(true);
		Intent intent = getIntent();
		// Without an intent, nothing is requested and the WebView stays empty.
		if (intent != null) {
			id = intent.getStringExtra("id");
			setTitle(intent.getStringExtra("title"));
			new loadDataTask().execute("");
		}
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject json = new YTCardWS().getNewsDetailById(id);
			return json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			setPageEndLoading();
			JSONArray array;
			if (JsonUtil.GetJsonStatu(result)) {
				try {
					// Only the first element is used. An empty array or a missing url throws a
					// JSONException, which is printed and leaves the page blank.
					array = result.getJSONArray("data");
					JSONObject object = array.getJSONObject(0);
					String url = object.getString("url");
					tvContent.loadUrl(url);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}
}
