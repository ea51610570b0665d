/*
 * Loads rescue phone entries from a web service into a list view and filters them as the user
 * types. phoneRescueTask fetches the rows in the background, blanks repeated type labels, and
 * appends the rows to data, which backs the main adapter. Each edit of the search box cancels any
 * unfinished SearchTask and starts a new one. The new task swaps in a separate adapter holding the
 * matches, or restores the main adapter for an empty query.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.adapter.CenterPhoneAdapter;
import com.belrero.gst.adapter.RescuePhoneAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.PhoneWS;
import com.belrero.gst.util.DialogHelper;
import com.belrero.util.JsonTransfer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RescuePhoneActivity extends BaseActivity {
	private ListView rescuePhone;
	private RescuePhoneAdapter adapter;
	/**
	 * Shared by the main adapter, phoneRescueTask and SearchTask; the fetch clears it on a
	 * background thread and refills it in onPostExecute.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private EditText search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_rescue_phone);
		setTitle("监控中心服务电话");
		rescuePhone = (ListView) findViewById(R.id.rescue_phone);
		adapter = new RescuePhoneAdapter(RescuePhoneActivity.this, data);
		rescuePhone.setAdapter(adapter);
		search = (EditText) findViewById(R.id.search_et);
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older
				// search cannot replace a newer result.
				if (searchTask != null
						&& searchTask.getStatus() != AsyncTask.Status.FINISHED)
					searchTask.cancel(true);
				searchTask = new SearchTask();
				searchTask.execute(search.getText().toString().trim());
			}
		});
		
		phoneTask = new phoneRescueTask();
		phoneTask.execute("");
	}

	private List<Map<String, String>> filter = new ArrayList<Map<String, String>>();

	private Object searchLock = new Object();

	private class SearchTask extends AsyncTask<String, Void, Void> {
		boolean searchMode = false;
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();

		@Override
		protected Void doInBackground(String... params) {
			found.clear();
			// An empty query leaves the result empty, and onPostExecute then puts back the full
			// adapter.
			searchMode = params[0].length() > 0;
			if (searchMode) {
				for (Map<String, String> item : data) {
					// Case-sensitive substring match on either field; every row needs both keys,
					// or the call throws.
					if (item.get("remark").indexOf(params[0]) > -1
							|| item.get("phonenumber").indexOf(params[0]) > -1) {
						found.add(item);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			synchronized (searchLock) {
				if (searchMode) {
					filter = found;
					CenterPhoneAdapter tempAdapter = new CenterPhoneAdapter(
							RescuePhoneActivity.this, filter);
					rescuePhone.setAdapter(tempAdapter);
				} else
					rescuePhone.setAdapter(adapter);
			}
		}
	}

	private SearchTask searchTask = null;
	
	phoneRescueTask phoneTask = null;
	
	String type = "";
	private class phoneRescueTask extends AsyncTask<String, Integer, List<Map<String, String>>> {

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			DialogHelper.closeIOSProgressDialog();
			if (result != null) {
				// Only the first row of each type keeps its type label
				for (Map<String, String> map : result) {
					String rowType = map.get("type");
					if(rowType == null || type.equalsIgnoreCase(rowType)){
						map.put("type", "");
					}else{
						type=rowType;
					}
				}
				
				data.addAll(result);
				adapter.notifyDataSetChanged();
			}else{
				// A failed or unsuccessful fetch leaves data empty and shows a toast.
				DialogHelper.showTost(RescuePhoneActivity.this, "");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog("",RescuePhoneActivity .this);
			super.onPreExecute();
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			try {
				// Cleared before the request, so a failed fetch leaves the list empty.
				data.clear();
				PhoneWS phoneWS = new PhoneWS();
				JSONObject jObject = phoneWS.getRescuePhone();
				// Rows are parsed only when JsonHelper reports a good status; otherwise null is
				// returned and onPostExecute shows the toast.
				if (JsonHelper.GetJsonStatu(jObject)) {
					Type type = new TypeToken<List<Map<String, String>>>() {
					}.getType();
					return (List<Map<String, String>>) JsonTransfer.fromJson(jObject, type);
				}
			} catch (Exception e) {
				Log.e("RescuePhoneActivity", "getRescuePhone failed", e);
			}
			return null;
		}
		
	}
	
}
