/*
 * Shows the user's messages as an expandable list and keeps a local record of which ones were
 * opened. loadData needs a user id for MessageTask. If no user is logged in, it tries a stored
 * email and password login first, then a stored QQ or Sina third-party login. Each path ends by
 * starting MessageTask with the resulting user id. MessageTask fills mylist from the server reply.
 * The click listener toggles each row's "isshow" flag and writes the message id to a preference
 * file, so the row is no longer marked new.
 */
package com.belrero.gst;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.belrero.gst.adapter.MessageCenterAdapter;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.AccessTokenKeeper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.CommonWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity {
	ListView listView;
	MessageCenterAdapter adapter;
	List<HashMap<String, String>> mylist, data;
	UserMDL user = null;
	/**
	 * preference maps a message id to "1" once that message is opened; thirdPreference holds the
	 * stored third-party login type, ids and token.
	 */
	SharedPreferences preference,thirdPreference;
	QQAuth mQQAuth;
	UserInfo mInfo;
	/**
	 * Set in loadData and reused by the QQ listener and SinaInfoTask to build the binding code
	 * "openid,access_token".
	 */
	private String qq_figue, email, password, type, access_token,
			userid, openid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.view_listview);
		setTitle("消息中心");
		init();
		loadData();
	}

	private void init() {
		listView = (ListView) findViewById(R.id.listView);
		mylist = new ArrayList<HashMap<String, String>>();
		adapter = new MessageCenterAdapter(this, mylist);
		listView.setAdapter(adapter);
		preference = getSharedPreferences(GlobalData.CommondMessage, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				HashMap<String, String> map = mylist.get(position);
				String isshow = map.get("isshow");
				// An empty or missing isshow means the row is collapsed; opening it also clears
				// isnew and records its id as read, while closing it only collapses.
				if(TextUtils.isEmpty(isshow)){
					// collapse every item, then expand the clicked one
					for(int i=0;i<mylist.size();i++){
						mylist.get(i).put("isshow", "");
					}
					map.put("isshow", "1");
					map.put("isnew", "");
					adapter.notifyDataSetChanged();
					SharedPreferences.Editor editor=preference.edit();
					// Stored under the message id so MessageTask marks later loads of the same
					// message as not new; commit writes synchronously before returning.
					editor.putString(map.get("id"), "1");
					editor.commit();
				}else{
					map.put("isshow", "");
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void loadData() {
		user = getCurrApplication().getUserLoginer(MessageCenterActivity.this);
		if (user != null) {
			new MessageTask().execute(user.getUserid());
		} else {
			SharedPreferences preference = getSharedPreferences(GlobalData.FileName,
					MessageCenterActivity.MODE_PRIVATE);
			email = preference.getString("email", null);
			password = preference.getString("password", null);
			thirdPreference = getSharedPreferences(GlobalData.Third_FileName,
					MessageCenterActivity.MODE_PRIVATE);
			type = thirdPreference.getString("type", null);

			userid = thirdPreference.getString("userid", null);
			openid = thirdPreference.getString("openid", null);
			access_token = thirdPreference.getString("access_token", null);
			// Email login wins when both stored credentials exist; third-party login is tried only
			// when type, openid and token are all present, and a type other than QQ or Sina does
			// nothing, leaving the list empty.
			if (email != null && password != null) {
				autologinTask task = new autologinTask();
				task.execute(email, password);
			}else if (type != null && openid != null && access_token != null) {
				if (type.equals(UserMDL.UserType_QQ)) {
					updateUserInfo(openid, access_token);
				}else if (type.equals(UserMDL.UserType_SINA)) {
					SinaInfo(access_token, openid);
				}
			}
		}
	}
	private void updateUserInfo(final String openid,String Acess) {
		mQQAuth = QQAuth.createInstance(GlobalData.QQAPP_KEY,
				getApplicationContext());
		Oauth2AccessToken token = AccessTokenKeeper
				.readAccessToken(MessageCenterActivity.this);
		// Expiry is the current time plus the stored token's expiry seconds in milliseconds, e.g.
		// 7200 s gives now + 7,200,000 ms, passed as a string.
		long exp = System.currentTimeMillis() + token.getExpiresTime() * 1000L;
		mQQAuth.setAccessToken(Acess, exp + "");
		mQQAuth.setOpenId(MessageCenterActivity.this, openid);

		// The user info request runs only with a valid session; otherwise no messages are loaded.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					JSONObject response2 = (JSONObject) response;
					String username = JsonUtil
							.GetString(response2, "nickname");
					qq_figue = JsonUtil.GetString(
							response2, "figureurl_qq_2");
					AutoThirdLoginTask thirdTask = new AutoThirdLoginTask();
					// User id "0" is sent with the type, the "openid,access_token" pair and the QQ
					// nickname; the binding reply then supplies the real user id used by
					// MessageTask.
					thirdTask.execute("0", type, openid + "," + access_token,
							username);
				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(MessageCenterActivity.this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	private void SinaInfo(String access_token, String uid) {
		SinaInfoTask sina = new SinaInfoTask();
		sina.execute("YOUR_SINA_APP_KEY", access_token, uid);
	}
	/**
	 * 消息数据
	 * 
	 */
	private class MessageTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setPageLoading();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			setPageEndLoading();
			// A null reply is reported as a network error.
			if (result == null) {
				showShortToast("网络出错了...");
			} else {
				boolean status = JsonUtil.GetJsonStatu(result);
				if (status) {
					JSONArray arr = JsonUtil.GetArr(result, "data");
					if (arr != null && arr.length() != 0) {
						try {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject object = arr.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", JsonUtil.GetString(object, "source"));
								map.put("content", JsonUtil.GetString(object,
										"message"));
								map.put("time",
										JsonUtil.GetString(object, "intime"));
								map.put("id",
										JsonUtil.GetString(object, "id"));
								// A message counts as new when its id has no entry in the
								// read-preference file, e.g. id "15" with nothing stored gives
								// isnew "1".
								String isnew=preference.getString(JsonUtil.GetString(object,
										"id"), "");
								if(TextUtils.isEmpty(isnew)){
									map.put("isnew","1");
								}else{
									map.put("isnew","");
								}
								// Rows are appended to the existing mylist; nothing clears it
								// first.
								mylist.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
						}
					} else {
						setPageLoadingNOdata(R.drawable.icon_highway_nodata,
								"暂无消息", null, "");
					}
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			JSONObject result = new UserWS().getMessage(userid);
			return result;
		}
	}
	private class AutoThirdLoginTask extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Only a successful binding status starts MessageTask; any other reply leaves the
			// screen unchanged.
			if (JsonUtil.GetJsonStatu(result)) {
				UserMDL newUser = (UserMDL) JsonTransfer
						.fromJson(result, new TypeToken<UserMDL>() {
						}.getType());
				new MessageTask().execute(newUser.getUserid());
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			String type = params[1];
			String code = params[2];
			String username = params[3];
			// The device fields come from the application object and go with the binding request;
			// the file argument is always empty.
			String imei = getCurrApplication().imei;
			String uuid = getCurrApplication().devicemodel;
			String devicetoken = getCurrApplication().deviceversion;
			String file = "";
			JSONObject json=new UserWS().Binding(userid, username, type, code,
					file, imei, uuid, devicetoken);
			return json;
		}
	}
	private class autologinTask extends AsyncTask<String, Integer, UserMDL> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(UserMDL result) {
			super.onPostExecute(result);
			if (result != null) {
				new MessageTask().execute(result.getUserid());
			}
		}

		@Override
		protected UserMDL doInBackground(String... params) {
			UserMDL mdl = null;
			try {
				String email = params[0];
				String password = params[1];
				JSONObject result = new UserWS().login(email, password);
				// A false status or any exception yields null, which onPostExecute treats as no
				// login and loads nothing.
				mdl = JsonHelper.GetJsonStatu(result) ? (UserMDL) JsonTransfer
						.fromJson(result, new TypeToken<UserMDL>() {
						}.getType()) : null;
			} catch (Exception ex) {
			}
			return mdl;
		}
	}
	private class SinaInfoTask extends
			AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The Sina profile's name becomes the username for the same binding call the QQ path
			// makes.
			if(result!=null){
				String username = JsonUtil.GetString(result, "name");
				AutoThirdLoginTask thirdTask = new AutoThirdLoginTask();
				thirdTask.execute("0", type, openid + "," + access_token,
						username);
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The parameters arrive as source key, token and uid, in the order SinaInfo passes
			// them.
			String source = params[0];
			String access_token=params[1];
			String uid=params[2];
			JSONObject result=new  CommonWS().GetSinaInfo(source, access_token, uid);
			return result;
		}
	}
}
