/*
 * Lists platform phone numbers fetched once when the screen opens and filters them as the user
 * types. phoneRescueTask downloads the list, gives each entry an empty "type" value, and appends
 * it both to data, the full list, and to filter, the list the adapter shows. After every edit the
 * text watcher rebuilds filter from data.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 平台电话
 */
public class CenterPhoneActvity extends BaseActivity{
	
	private ListView rescuePhone;
	/**
	 * Full list from the server; the typed text is always matched against this list, never against
	 * the current filter.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();// 原始数据
	/**
	 * Backing list of the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<Map<String, String>> filter = new ArrayList<Map<String, String>>();// 过滤之后的数据
	private EditText search;// 输入框
	private RescuePhoneAdapter adapter;
	private Object searchLock = new Object();// 线程锁
	private SearchTask searchTask = null;
	phoneRescueTask phoneTask = null;
	String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_rescue_phone);
		setTitle("");
		rescuePhone=(ListView) findViewById(R.id.rescue_phone);
		adapter = new RescuePhoneAdapter(this, filter);
		rescuePhone.setAdapter(adapter);
		search = (EditText) findViewById(R.id.search_et);
		search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Keeps an entry if its remark or phone number contains the trimmed text; an empty
			// text keeps every entry, since indexOf of an empty string is 0.
			public void afterTextChanged(Editable s) {
				filter.clear();
				String keyword = search.getText().toString().trim();
				for(Map<String, String> item:data){
					if(item.get("remark").indexOf(keyword)>-1||item.get("phonenumber").indexOf(keyword)>-1){
						filter.add(item);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		phoneTask = new phoneRescueTask();
		phoneTask.execute("");
	}
	
	private class SearchTask extends AsyncTask<String, Void, Void> {
		private boolean searchMode = false;

		@Override
		protected Void doInBackground(String... params) {
			filter.clear();
			searchMode = params[0].length() > 0;
			if (searchMode) {		
				for (Map<String, String> item : data) {
					if (item.get("remark").indexOf(params[0]) > -1
							|| item.get("phonenumber").indexOf(params[0]) > -1) {
						filter.add(item);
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
					CenterPhoneAdapter tempAdapter = new CenterPhoneAdapter(CenterPhoneActvity.this, filter);
					rescuePhone.setAdapter(tempAdapter);
				} else {
					rescuePhone.setAdapter(adapter);
				}
			}
		}
	}
	
	private class phoneRescueTask extends AsyncTask<String, Integer, List<Map<String, String>>>{
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			DialogHelper.closeIOSProgressDialog();
			if(result!=null){
				for(Map<String, String> map: result){
					// Every fetched entry gets an empty type value before it is stored.
					map.put("type", "");
				}
				data.addAll(result);
				// Both lists get the full result, so every number is shown until text is typed.
				filter.addAll(result);
				adapter.notifyDataSetChanged();
			}else{
				DialogHelper.showTost(CenterPhoneActvity.this, "");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showIOSProgressDialog("", CenterPhoneActvity.this);
			super.onPreExecute();
		}
		
		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			try {
				// data is emptied before the request so that it holds only this response.
				data.clear(); 
		        JSONObject result=new PhoneWS().getCenterPhone();
		        if(JsonHelper.GetJsonStatu(result)){	
		        	return (List<Map<String, String>>) JsonTransfer.fromJson(result, new TypeToken<List<Map<String, String>>>() {}.getType());
		        }			
			} catch (Exception e) {
				Log.e("CenterPhoneActvity", "getCenterPhone failed", e);
			}
			// A rejected status or an exception both return null, which leads to the toast in
			// onPostExecute.
			return null;
		}		
	}
}
