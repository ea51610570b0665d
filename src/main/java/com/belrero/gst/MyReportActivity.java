/*
 * Lists the reports the logged-in user has submitted, shown in a BroadcastFragment. onCreate
 * installs the fragment and reads the user id, which stays empty when nobody is logged in. Each
 * onResume starts a new BroadcastTask, so the list is fetched again whenever the screen comes back
 * into view. The task calls UserWS.GetMyReport off the main thread, and onPostExecute turns the
 * response into the fragment's failure, no-data or loaded state.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;

import com.belrero.fragments.BaseFragment;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.fragment.BroadcastFragment;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的报料
 */
public class MyReportActivity extends BaseActivity {
	BroadcastFragment broadcastView;
	boolean isBroadcastLoadMore = false;
	BroadcastTask broadcastTask;
	String userid = "";
	UserMDL user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的报料");
		broadcastView = new BroadcastFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.base_content, broadcastView)
				.commitAllowingStateLoss();
		user = getCurrApplication().getUserLoginer(this);
		if (user != null) {
			userid = user.getUserid();
		}
		// The refresh callback does nothing, so loading is driven only by onResume.
		broadcastView.setRefreshInterface(new BaseFragment.IFragmentRefreshInterface() {

			@Override
			public void load(int pageIndex) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		broadcastTask = new BroadcastTask();
		broadcastTask.execute(new String[] { userid });
	}

	private class BroadcastTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			broadcastView.setEndLoading();
			broadcastView.setHideListFoot(true);
			// A null response shows the failure state together with a network-error toast.
			if (result == null) {
				broadcastView.setLoadFail();
				showShortToast("网络出错了...");
			} else {
				// When the status check fails, the server's msg is shown as a toast and the
				// fragment is left with loading ended but no fail or data state.
				if (JsonUtil.GetJsonStatu(result)) {
					try {
						JSONArray broadcasts = result.getJSONArray("data");
						// getJSONArray throws instead of returning null when "data" is missing or
						// not an array, so that case reaches the catch and shows the same no-data
						// message.
						if (broadcasts == null || broadcasts.length() == 0) {
							broadcastView
									.setLoadingNOdata(
											R.drawable.icon_highway_nodata,
											"暂无报料信息", null);
						} else {
							broadcastView.loadData(broadcasts);
						}
					} catch (JSONException e) {
						broadcastView
								.setLoadingNOdata(R.drawable.icon_highway_nodata,
										"暂无报料信息", null);
					}
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			broadcastView.setLoading();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			String userid = arg0[0];
			JSONObject result = new UserWS().GetMyReport(userid);
			return result;
		}
	}
}
