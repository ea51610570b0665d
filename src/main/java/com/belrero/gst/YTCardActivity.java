/*
 * Shows a paged list of news items with a "more" row at the bottom of the list. The shared list,
 * its adapter and the page counter index tie the steps together. init wires the list and footer
 * and loads page 1. Each tap on the footer raises index and starts a background fetch of that
 * page. Results are appended to the list, and index decides whether the whole page or only the
 * footer spinner shows loading, failure and empty states. Tapping a row opens the detail screen
 * with that item's id and title.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.adapter.YTCardNewsAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.YTCardNewsMDL;
import com.belrero.gst.webservice.YTCardWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YTCardActivity extends BaseActivity {
	ListView listView;
	List<YTCardNewsMDL> list;
	YTCardNewsAdapter adapter;

	TextView tvMore;
	ProgressBar pbMoreLoading;
	RelativeLayout rlBottom;

	String deviceid = null;
	/**
	 * Page number of the most recent request, starting at 1. It is raised before each footer load
	 * and lowered again when a later page gets no response. While it is 1, whole-page loading,
	 * failure and no-data states are used instead of the footer spinner.
	 */
	int index = 1;
	int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		setTitle("该模块信息是由广东联合电子服务股份有限公司提供");
		init();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listView);

		View footView = LayoutInflater.from(this).inflate(
				R.layout.view_listview_footview, null, false);

		tvMore = (TextView) footView.findViewById(R.id.tvMore);
		pbMoreLoading = (ProgressBar) footView
				.findViewById(R.id.pbMoreLoading);
		rlBottom = (RelativeLayout) footView.findViewById(R.id.rlBottom);

		list = new ArrayList<YTCardNewsMDL>();
		adapter = new YTCardNewsAdapter(this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				YTCardNewsMDL ytCardNewsMDL=list.get(position);
				
				Bundle bundle=new Bundle();
				bundle.putString("id", ytCardNewsMDL.getId());
				bundle.putString("title", ytCardNewsMDL.getTitle());
				openActivity(YTCardNewDetailActivity.class, bundle);
			}

		});

		// The footer row sits below the last data row, so the "more" control scrolls with the
		// items.
		listView.setFooterDividersEnabled(false);
		listView.addFooterView(footView);

		rlBottom.setOnClickListener(clickListener);

		loadData();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rlBottom) {
				// The page number goes up before the request, so the task's callbacks see the new
				// value. For example, from page 1 a tap requests page 2 with pagesize 10.
				index++;
				loadData();
			}

		}
	};

	private void loadData() {
		// Both numbers are passed as strings in params[0] and params[1]. The pre- and post-execute
		// callbacks read the index field itself, not these copies.
		new loadDataTask().execute(new String[] { index + "", pagesize + "" });
	}

	class loadDataTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (index == 1) {
				setPageLoading();
			} else {
				pbMoreLoading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (index == 1) {
				setPageEndLoading();
			} else {
				pbMoreLoading.setVisibility(View.GONE);
			}

			// With no response, a later page hides the footer spinner, keeps the rows already
			// shown and steps back so the same page is requested again.
			if (result == null) {
				if (index == 1) {
					setPageLoadFail();
				} else {
					index--;
				}
			} else {
				// On a successful status, rows are added after the existing ones, so pages
				// accumulate. An empty later page, or a failed status, hides the footer so no
				// further page can be requested.
				if (JsonUtil.GetJsonStatu(result)) {
					List<YTCardNewsMDL> dataList = (List<YTCardNewsMDL>) JsonTransfer.fromJson(
							result, new TypeToken<List<YTCardNewsMDL>>() {
							}.getType());
					if (dataList != null && dataList.size() > 0) {
						list.addAll(dataList);
						adapter.notifyDataSetChanged();
					} else {
						if (index == 1) {
							setPageLoadingNOdata(R.drawable.icon_highway_nodata,
									"暂无数据", null, "");
						} else {
							rlBottom.setVisibility(View.GONE);
						}
					}
				} else {
					rlBottom.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// These locals shadow the fields, so the request uses the values captured when execute
			// was called.
			String index = params[0];
			String pagesize = params[1];
			return new YTCardWS().getNews(index, pagesize);
		}

	}
}
