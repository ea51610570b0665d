/*
 * Shows a list of frequently used routes fetched from a web service and opens a detail screen when
 * a row is tapped. The rows live in a static list shared by every instance; the adapter reads it
 * and the background task refills it on the main thread. The host calls onLoad to fetch once,
 * onReLoad to fetch again, and changeDirection to flip the direction value and refetch. Loading
 * state is shown through the progress bar that EmptyView provides.
 */
package com.belrero.gst.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.CommonlywayDetaiTabActivity;
import com.belrero.gst.R;
import com.belrero.gst.adapter.CommonlywayAdapter;
import com.belrero.gst.common.ViewBase;
import com.belrero.gst.model.CommonlyWayMDL;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.LineWS;
import com.belrero.util.JsonTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonlywayListView extends EmptyView implements ViewBase {
	View view;
	ListView lvCommonlyway;
	/**
	 * Static, so all instances of this view share one list, and a refill in any of them changes
	 * the rows that every adapter built on it shows.
	 */
	public static ArrayList<HashMap<String, String>> linesList = new ArrayList<HashMap<String, String>>();
	CommonlywayAdapter adapter;
	Context mContext;
	/**
	 * Holds "1" or "2". It is passed to the detail screen and stamped on each row, but it is not
	 * sent with the request.
	 */
	String direction = "1";
	/**
	 * Set after the first onLoad, so later onLoad calls do nothing.
	 */
	private boolean isLoad = false;

	public CommonlywayListView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public CommonlywayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public CommonlywayListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}

	/**
	 * Binds the adapter to the shared list, then hands the inflated layout to EmptyView through
	 * addContentView, which makes it fill this view.
	 */
	private void init() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.activity_commonlyway, null, true);
		lvCommonlyway = (ListView) view.findViewById(R.id.lvCommonlyway);
		adapter = new CommonlywayAdapter(mContext, linesList);
		lvCommonlyway.setAdapter(adapter);
		lvCommonlyway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes linesList directly, unlike the pull-to-refresh views,
				// which subtract one.
				Map<String, String> data = linesList.get(position);
				Intent i = new Intent(mContext,
						CommonlywayDetaiTabActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				bundle.putString("direction", direction);
				bundle.putString("fromcity", data.get("fromcity"));
				bundle.putString("tocity", data.get("tocity"));
				bundle.putString("fromstation", data.get("fromstation"));
				bundle.putString("tostation", data.get("tostation"));
				i.putExtras(bundle);
				mContext.startActivity(i);
			}
		});
		addContentView(view);
	}

	private void loadCommonlywayData() {
		// The "0" becomes the userid passed to LineWS.getLines in doInBackground.
		new loadCommonlywayTask().execute("0");
	}

	/**
	 * Any value other than "1" becomes "1", so the toggle recovers from an unexpected value. The
	 * new direction reaches the rows only when the refetch completes.
	 */
	public void changeDirection() {
		if ("1".equals(direction))
			direction = "2";
		else
			direction = "1";
		loadCommonlywayData();
	}

	private class loadCommonlywayTask extends
			AsyncTask<String, Integer, List<CommonlyWayMDL>> {

		@Override
		protected void onPreExecute() {
			setLoading();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<CommonlyWayMDL> commonlyLines) {
			// A null or empty result from a failed request, a bad status or a parse error leaves
			// the previous rows in place; only the loading state ends.
			if (commonlyLines != null && commonlyLines.size() > 0) {
				linesList.clear();
				for (int i = 0; i < commonlyLines.size(); i++) {
					// String.valueOf turns a null field into the text "null" rather than leaving a
					// null entry in the map.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("fromcity", String.valueOf(commonlyLines.get(i)
							.getFromcity()));
					map.put("fromstation", String.valueOf(commonlyLines.get(i)
							.getFromstation()));
					map.put("tocity", String.valueOf(commonlyLines.get(i)
							.getTocity()));
					map.put("tostation", String.valueOf(commonlyLines.get(i)
							.getTostation()));
					map.put("roadlineid", String.valueOf(commonlyLines.get(i)
							.getRoadlineid()));
					map.put("fromcoor_x", String.valueOf(commonlyLines.get(i)
							.getFromcoor_x()));
					map.put("fromcoor_y", String.valueOf(commonlyLines.get(i)
							.getFromcoor_y()));
					map.put("tocoor_x", String.valueOf(commonlyLines.get(i)
							.getTocoor_x()));
					map.put("tocoor_y", String.valueOf(commonlyLines.get(i)
							.getTocoor_y()));
					map.put("userid", String.valueOf(commonlyLines.get(i)
							.getUserid()));
					map.put("fromstationcode", String.valueOf(commonlyLines
							.get(i).getFromstationcode()));
					map.put("tostationcode", String.valueOf(commonlyLines
							.get(i).getTostationcode()));
					map.put("type",
							String.valueOf(commonlyLines.get(i).getType()));
					map.put("direction", direction);
					linesList.add(map);
				}
				adapter.notifyDataSetChanged();
			}
			setEndLoad();
			super.onPostExecute(commonlyLines);
		}

		@Override
		protected List<CommonlyWayMDL> doInBackground(String... params) {
			List<CommonlyWayMDL> list = null;
			try {
				String userid = params[0];
				JSONObject jo = new LineWS().getLines(userid);
				// The reply is deserialised only when JsonHelper.GetJsonStatu reports success;
				// otherwise list stays null.
				if (JsonHelper.GetJsonStatu(jo)) {
					list = (List<CommonlyWayMDL>) JsonTransfer.fromJson(jo,
							new TypeToken<List<CommonlyWayMDL>>() {
							}.getType());
				}
			} catch (Exception e) {
			}
			// Any exception, including a network failure, yields null, which onPostExecute treats
			// like an empty result.
			return list;
		}
	}

	@Override
	public void onLoad() {
		if (!isLoad) {
			loadCommonlywayData();
			isLoad = true;
		}
	}

	@Override
	public void onReLoad() {
		// Fetches regardless of isLoad.
		loadCommonlywayData();
	}
}
