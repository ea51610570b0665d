/*
 * Shows a list of phone numbers fetched from a web service. init creates the shared list and
 * adapter and starts phoneMoreTask. The task fetches and parses the list in the background. On the
 * main thread it then blanks repeated type labels so each group heading shows once, fills the list
 * and attaches the adapter. A null result shows a failure toast instead.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.adapter.PhoneAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.PhoneWS;
import com.belrero.util.JsonTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MorePhoneActivity extends BaseActivity {
	
	ListView lvNumbers;
	
	private PhoneAdapter adapter;
	private List<Map<String,String>> phoneList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setBaseContentLayout(R.layout.activity_morephone);
		init();
	}
	
	private void init(){
		setTitle("更多电话");
		lvNumbers = (ListView)findViewById(R.id.lvNumbers);
		phoneList = new ArrayList<Map<String,String>>();
		adapter = new PhoneAdapter(this, phoneList);
		new phoneMoreTask().execute("");
	}
	
	private class phoneMoreTask extends AsyncTask<String, Integer, List<Map<String,String>>>{
		@Override
		protected void onPostExecute(List<Map<String,String>> result) {
			DialogHelper.closeProgressDialog();
			if(result!=null){
				phoneList.clear();
				String type = "";
				for(Map<String,String> map:result){
					String ttype = map.get("type");
					// type holds the last heading shown, so types A, A, B become "A", "", "B". A
					// null type also becomes "" and leaves type unchanged, and because type starts
					// empty, a leading "" type stays blank.
					if(ttype == null || type.equalsIgnoreCase(ttype)){
						map.put("type", "");
					}else{
						type = ttype;
					}
				}
				phoneList.addAll(result);
				lvNumbers.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}else{
				DialogHelper.showTost(MorePhoneActivity.this, "获取号码失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(MorePhoneActivity.this, "");
			super.onPreExecute();
		}

		@Override
		protected List<Map<String,String>> doInBackground(String... arg0) {
			try{
				JSONObject json = new PhoneWS().getMorePhone();
				// Returns null when the status check fails or any exception is thrown, which
				// onPostExecute reports as a failure.
				if(JsonHelper.GetJsonStatu(json)){
					 return  (List<Map<String,String>>) JsonTransfer.fromJson(json,
						    new TypeToken<List<Map<String,String>>>() {}.getType());
				}
			}catch(Exception e){
				
			}
			return null;
		}
		
	}
}
