/*
 * Shows a list of sites from PoiSiteWS, first for the device's current coordinates and then
 * filtered by a chosen road or a typed keyword. init wires the views and listeners, then either
 * loads at once from a location cached on the application or starts location and waits for
 * afterLocation. Three AsyncTask subclasses call the web service off the UI thread. In
 * onPostExecute they refill myList or roadList in place, the lists that back the two adapters, and
 * toggle the progress bar and the no-data panel. Tapping a site opens SiteDetailActivity with its
 * id, title and url.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.reflect.TypeToken;
import com.belrero.gst.adapter.SiteAdapter;
import com.belrero.gst.adapter.SiteSelectAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.SiteMDL;
import com.belrero.gst.webservice.PoiSiteWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteActivity extends BaseActivity{

	/**
	 * lvSite shows results from myList; lvRoadList is a drop-down of roads from roadList, shown
	 * only while choosing and hidden again by each site load or search.
	 */
	ListView lvSite,lvRoadList;
	LinearLayout llNoData;
	SiteAdapter adapter;
	/**
	 * Shared with adapter by reference, so tasks clear and refill this list instead of replacing
	 * it, then call notifyDataSetChanged.
	 */
	List<SiteMDL> myList;
	/**
	 * Null until a fix is known; afterLocation assigns it only while it is still null, so later
	 * fixes do not trigger another load.
	 */
	AMapLocation mLocation;

	ProgressBar pbLoading;

	EditText etKeyword;
	ImageView ivSearch;

	TextView tvSelect;
	SiteSelectAdapter roadAdapter;
	/**
	 * Each map holds the strings roadoldid, shortname, picurl and num of one road entry from the
	 * road-list response.
	 */
	List<HashMap<String, String>> roadList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_site);
		setTitle("沿途景点");
		init();
	}

	private void init() {
		lvSite = (ListView) findViewById(R.id.lvSite);
		lvRoadList = (ListView) findViewById(R.id.lvRoadList);
		llNoData = (LinearLayout) findViewById(R.id.llNoData);
		tvSelect = (TextView) findViewById(R.id.tvSelect);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		pbLoading=(ProgressBar)findViewById(R.id.pbLoading);
		myList = new ArrayList<SiteMDL>();
		roadList = new ArrayList<HashMap<String, String>>();
		adapter = new SiteAdapter(this, myList);
		lvSite.setAdapter(adapter);
		roadAdapter = new SiteSelectAdapter(this, roadList);
		lvRoadList.setAdapter(roadAdapter);
		
		// With no cached location the spinner stays visible until afterLocation delivers the first
		// fix.
		mLocation=getCurrApplication().getmLocation();
		if(mLocation==null){
			openLocation(true);
			pbLoading.setVisibility(View.VISIBLE);	
		}		
		else{
			loadData();
		}
		tvSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works as a toggle: a second tap closes the list, and each opening refetches the
				// roads with an empty keyword.
				if (lvRoadList.getVisibility() == View.VISIBLE)
					lvRoadList.setVisibility(View.GONE);
				else {
					showSelect("");
				}
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = etKeyword.getText().toString().trim();
				// The keyword search sends no coordinates; an empty box is sent as an empty
				// string.
				new loadSiteByKeywordTask().execute(keyword);
				if (lvRoadList.getVisibility() == View.VISIBLE)
					lvRoadList.setVisibility(View.GONE);
			}
		});
		etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action starts a query, but any editor action closes the road
				// list; returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = etKeyword.getText().toString().trim();
					new loadSiteByKeywordTask().execute(keyword);
				}
				if (lvRoadList.getVisibility() == View.VISIBLE)
					lvRoadList.setVisibility(View.GONE);
				return false;
			}
		});
		lvRoadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes roadList directly, which matches the rows because roadAdapter
				// was built on this same list.
				String roadoldid = roadList.get(position).get("roadoldid");
				loadData(roadoldid);
				String name = roadList.get(position).get("shortname");
				// The entry whose short name is 附近 gets 景点 appended for the label; other names are
				// shown unchanged.
				tvSelect.setText(name.equals("附近") ? name + "景点" : name);
			}
		});

		lvSite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SiteMDL siteMDL = myList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("id", siteMDL.getId());
				bundle.putString("name", siteMDL.getTitle());
				bundle.putString("url", siteMDL.getUrl());
				openActivity(SiteDetailActivity.class, bundle);
			}
		});
	}

	/**
	 * Location-based load: coordinates become strings with an empty road id, e.g. 30.5 and 114.3
	 * are sent as "30.5", "114.3", "". With no location it only shows the no-data panel.
	 */
	private void loadData() {
		lvRoadList.setVisibility(View.GONE);
		if (mLocation != null) {
			loadTask = new loadSiteTask();
			loadTask.execute(mLocation.getLatitude()+ "", mLocation.getLongitude()+ "", "");
		} else {
			llNoData.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Holds only the latest loadSiteTask so onDestroy can cancel it; keyword and road-list tasks
	 * are not kept here.
	 */
	loadSiteTask loadTask;
	/**
	 * Road-based load: empty coordinates and only the road id, so the request is keyed by road
	 * instead of position.
	 */
	private void loadData(String roadoldid) {
		lvRoadList.setVisibility(View.GONE);
		loadTask = new loadSiteTask();
		loadTask.execute("", "", roadoldid);
	}

	/**
	 * Coordinates go as empty strings when no fix exists, so the road list can still be requested
	 * before location arrives.
	 */
	private void showSelect(String keyword) {
		lvRoadList.setVisibility(View.VISIBLE);
		if (mLocation == null) {
			new loadByRoadoldidTask().execute("","", keyword);
		} else {
			new loadByRoadoldidTask().execute(mLocation.getLatitude()+ "", mLocation.getLongitude()+ "",keyword);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the running request, and a cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so it will not touch this activity's views after
		// destruction.
		if(loadTask!=null&&loadTask.getStatus()!=AsyncTask.Status.FINISHED)
			loadTask.cancel(true);
	}
	
	@Override
	protected void afterLocation(AMapLocation location) {
		if(mLocation==null){
			pbLoading.setVisibility(View.GONE);
			mLocation=location;
			loadData();	
			// Stops further location updates once the first fix has been used.
			disableMyLocation();
		}
	}

	/**
	 * Fetches the road entries for the drop-down; params are latitude, longitude and keyword, in
	 * that order.
	 */
	class loadByRoadoldidTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			String latitude = params[0];
			String longitude = params[1];
			String keyword = params[2];
			JSONObject jsonObject = new PoiSiteWS().getSiteByRoadOldid(latitude,longitude, keyword);
			return jsonObject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			// GetJsonStatu decides success; on failure the response's msg field is shown as a
			// toast and roadList keeps its old entries.
			if(JsonUtil.GetJsonStatu(jsonObject)){
				roadList.clear();
				JSONArray arr = JsonUtil.GetArr(jsonObject, "data");
				if(arr==null || arr.length()==0)
					llNoData.setVisibility(View.VISIBLE);
				else
					llNoData.setVisibility(View.GONE);
				// Clears the keyword box whenever a road list arrives successfully.
				etKeyword.setText("");
				try {
					// An exception while reading entries ends the loop silently, and the entries
					// already added are still shown by the notify below.
					for (int i = 0; i < arr.length(); i++) {
						JSONObject roadObj = arr.optJSONObject(i);
						HashMap<String, String> map=new HashMap<String, String>();
						map.put("roadoldid", JsonUtil.GetString(roadObj,"roadoldid"));
						map.put("shortname", JsonUtil.GetString(roadObj,"shortname"));
						map.put("picurl", JsonUtil.GetString(roadObj,"picurl"));
						map.put("num", JsonUtil.GetString(roadObj,"num"));
						roadList.add(map);
					}
				} catch (Exception e) {}
				roadAdapter.notifyDataSetChanged();
			}else{
				showShortToast(JsonUtil.GetString(jsonObject, "msg"));
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Loads sites by coordinates or by road id; params are latitude, longitude and roadoldid, in
	 * that order.
	 */
	class loadSiteTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			String latitude = params[0];
			String longitude = params[1];
			String roadoldid = params[2];
			JSONObject jsonObject = new PoiSiteWS().getPoiSite(latitude,longitude, roadoldid);
			return jsonObject;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			pbLoading.setVisibility(View.GONE);
			// A null response is reported as a network error, while a non-null one with a failing
			// status shows the server's msg.
			if(jsonObject==null)
				showShortToast("网络出错了");
			else if(JsonUtil.GetJsonStatu(jsonObject)){
				// Clearing and notifying before parsing removes stale rows even when the new
				// result turns out empty.
				myList.clear();
				adapter.notifyDataSetChanged();
				// JsonTransfer maps the response to a list of SiteMDL; the anonymous TypeToken
				// subclass keeps the generic element type at runtime, which the unchecked cast
				// relies on.
				List<SiteMDL> arrList=(List<SiteMDL>) JsonTransfer.fromJson(jsonObject, new TypeToken<List<SiteMDL>>() {}.getType());
				if(arrList==null || arrList.size()==0)
					llNoData.setVisibility(View.VISIBLE);
				else{
					llNoData.setVisibility(View.GONE);
					myList.addAll(arrList);
					adapter.notifyDataSetChanged();
				}
			}else{
				showShortToast(JsonUtil.GetString(jsonObject, "msg"));
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same result handling as loadSiteTask, but its single param is the keyword and it calls
	 * getSiteByKeyword with no location.
	 */
	class loadSiteByKeywordTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			String keyword = params[0];
			JSONObject jsonObject = new PoiSiteWS().getSiteByKeyword(keyword);
			return jsonObject;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			pbLoading.setVisibility(View.GONE);
			if(jsonObject==null)
				showShortToast("网络出错了");
			else if(JsonUtil.GetJsonStatu(jsonObject)){
				myList.clear();
				adapter.notifyDataSetChanged();
				List<SiteMDL> arrList=(List<SiteMDL>) JsonTransfer.fromJson(jsonObject, new TypeToken<List<SiteMDL>>() {}.getType());
				if(arrList==null || arrList.size()==0)
					llNoData.setVisibility(View.VISIBLE);
				else{
					llNoData.setVisibility(View.GONE);
					myList.addAll(arrList);
					adapter.notifyDataSetChanged();
				}
			}else{
				showShortToast(JsonUtil.GetString(jsonObject, "msg"));
			}

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pbLoading.setVisibility(View.VISIBLE);
		}
	}
}
