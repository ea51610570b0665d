/*
 * Shows the commonly used lines in a list. loadCommonlywayTask fetches them from LineWS in the
 * background and parses them into CommonlyWayMDL objects only when the response status is success.
 * onPostExecute turns each line into a string map in linesList and sets a new CommonlywayAdapter.
 * Loading and listener setup run in onCreate and again in every onResume, so the list is fetched
 * again on each return. Tapping a row opens CommonlywayDetaiTabActivity.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.adapter.CommonlywayAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.CommonlyWayMDL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.LineWS;
import com.belrero.inject.InjectView;
import com.belrero.util.JsonTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommonlywayActivity extends BaseActivity {
	
	/**
	 * Adapter rows, one string map per line; the same list object is cleared and refilled on each
	 * successful load.
	 */
	private ArrayList<HashMap<String, String>> linesList = new ArrayList<HashMap<String, String>>();
	/**
	 * Bound by the InjectView annotation to R.id.lvCommonlyway.
	 */
	@InjectView(id=R.id.lvCommonlyway) ListView lvCommonlyway;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_commonlyway);
		loadData();
		init();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first start both calls fetch the list and
		// set the listener.
		loadData();
		init();
	}

	private void init() {
		Log.e("CommonlywayActivity", "CommonlywayActivity");
		// The listener is set again on each init; any row opens the detail tab activity, and the
		// intent carries no row position or data.
		lvCommonlyway.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Log.e("lvCommonlyway", "lvCommonlyway");
						Intent i = new Intent(CommonlywayActivity.this,
								CommonlywayDetaiTabActivity.class);
						startActivity(i);

			}
		});
	}

	private void loadData() {
		// "0" is the single parameter, read in doInBackground as the user id for LineWS.getLines.
		new loadCommonlywayTask().execute("0");
	}
	
	private class loadCommonlywayTask extends AsyncTask<String, Integer, List<CommonlyWayMDL>>{

		@Override
		protected void onPostExecute(List<CommonlyWayMDL> commonlyLines) {
			// A null result (failed request, non-success status or exception) leaves the previous
			// rows and adapter in place; an empty list clears the rows and shows an empty adapter.
			if(commonlyLines!=null){
				linesList.clear();
				if(commonlyLines.size()>0){
					for (int i = 0; i < commonlyLines.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// String.valueOf turns a null getter result into the text "null", so the
						// maps never hold null values.
						map.put("fromcity",
								String.valueOf(commonlyLines.get(i).getFromcity()));
						map.put("fromstation",
								String.valueOf(commonlyLines.get(i)
										.getFromstation()));
						map.put("tocity",
								String.valueOf(commonlyLines.get(i).getTocity()));
						map.put("tostation",
								String.valueOf(commonlyLines.get(i).getTostation()));
						// The road line id is stored under the key "loadlineid"; readers of these
						// maps must use that key.
						map.put("loadlineid",
								String.valueOf(commonlyLines.get(i).getRoadlineid()));
						map.put("fromcoor_x",
								String.valueOf(commonlyLines.get(i).getFromcoor_x()));
						map.put("fromcoor_y",
								String.valueOf(commonlyLines.get(i).getFromcoor_y()));
						map.put("tocoor_x",
								String.valueOf(commonlyLines.get(i).getTocoor_x()));
						map.put("tocoor_y",
								String.valueOf(commonlyLines.get(i).getTocoor_y()));
						// Every row gets direction "1".
						map.put("direction", "1");
						linesList.add(map);
					}
				}
				
				// A new adapter wraps the same linesList on every load.
				lvCommonlyway.setAdapter(new CommonlywayAdapter(
				CommonlywayActivity.this, linesList));
			}
			super.onPostExecute(commonlyLines);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<CommonlyWayMDL> doInBackground(String... params) {
			List<CommonlyWayMDL> commonlyLines=null;
			try {
				String userid = params[0];
				
				JSONObject result = new LineWS().getLines(userid);
				// The unchecked cast relies on the TypeToken type; parsing happens only when
				// JsonHelper reports success.
				commonlyLines = JsonHelper.GetJsonStatu(result) ? 
						(List<CommonlyWayMDL>) JsonTransfer.fromJson(result, new TypeToken<List<CommonlyWayMDL>>(){}.getType()) 
						: null;
			} catch (Exception e) {
				// Any exception from the request or parsing is logged and null is returned, which
				// onPostExecute ignores.
				Log.e("CommonlywayActivity", "loadCommonlywayTask failed", e);
			}
			
			return commonlyLines;
		}
		
	} 
}
