/*
 * Lists bypass diagrams fetched from the file web service under the "roadbypasspic" key, and opens
 * NewByPassDetailActivity for a tapped row. onCreate binds an empty myList to the adapter and
 * starts loadPicTask, which parses rows in the background into its own list and copies them into
 * myList only on the UI thread. The loaded rows are also published through
 * GlobalData.ByPassPic_data; the detail screen receives only the row position, as a string.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrero.gst.adapter.ByPasspicAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.webservice.FileWS;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ByPassPicActivity extends BaseActivity {

	ListView listView;
	ByPasspicAdapter adapter;
	List<HashMap<String, String>> myList;
	loadPicTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		setTitle("分流图");
		this.listView = (ListView) findViewById(R.id.listView);
		myList = new ArrayList<HashMap<String, String>>();
		adapter = new ByPasspicAdapter(this, myList);
		this.listView.setAdapter(adapter);
		this.task = new loadPicTask();
		task.execute("");

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listView.setClickable(false);
				Bundle bundle=new Bundle();
				// The position refers to row order in myList, the same list placed in
				// GlobalData.ByPassPic_data.
				bundle.putString("index", position+"");
				openActivity(NewByPassDetailActivity.class,bundle);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Rows are gathered in loaded off the UI thread and swapped into myList in onPostExecute, so
	 * the adapter's list never changes from the background thread.
	 */
	private class loadPicTask extends AsyncTask<String, Integer, Boolean> {

		private final List<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
		/**
		 * Set once the "data" array has been read, even if it is empty.
		 */
		private boolean hasData = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setPageEndLoading();
			if (!result) {
				DialogHelper.showTost(ByPassPicActivity.this,
						"\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd...");
			}
			// Refreshed on failure too, so earlier rows disappear.
			myList.clear();
			myList.addAll(loaded);
			if (hasData) {
				// GlobalData gets a reference to myList itself, so later changes to myList show
				// there too.
				GlobalData.ByPassPic_data = myList;
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			JSONObject jsonObject = new FileWS().GetJsonData("roadbypasspic");
			Boolean b = false;
			if (JsonUtil.GetJsonStatu(jsonObject)) {
				JSONArray array = null;
				try {
					array = jsonObject.getJSONArray("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = (JSONObject) array.opt(i);
						final HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("picid", JsonUtil.GetString(json, "picid"));
						hashMap.put("name", JsonUtil.GetString(json, "name"));
						hashMap.put("remark", JsonUtil.GetString(json, "remark"));
						hashMap.put("url", JsonUtil.GetString(json, "url"));
						loaded.add(hashMap);
					}
					hasData = true;
				}
				// The result is true whenever the status check passes, even if reading "data"
				// failed and no rows were added.
				b = true;
			} else {
				b = false;
			}
			return b;
		}

	}
}
