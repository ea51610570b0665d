/*
 * Runs the app's main screen: on creation it reports a first launch, restores a saved login, then
 * builds the home and settings fragments, while a background task compares server file versions
 * with local ones and refreshes local data. Login takes one of three routes from stored
 * preferences: email and password through autologinTask, or a QQ or Sina profile lookup that ends
 * in AutoThirdLoginTask. The login routes finish by calling showHome. A successful login of one
 * kind clears the other kind's stored credentials and starts afterLoginTask to report the device.
 * onResume opens an event detail dialog when the launching intent carries a push message.
 */
package com.belrero.gst;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.cache.CacheManager;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.CurrApplication;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.common.UpdateDataHelper;
import com.belrero.gst.dialog.ShowEventDetailDialog;
import com.belrero.gst.fragment.HomeFragment;
import com.belrero.gst.fragment.HomeFragment.OnSettingClickListener;
import com.belrero.gst.fragment.SettingFragment;
import com.belrero.gst.model.EventMDL;
import com.belrero.gst.model.FileVersionMDL;
import com.belrero.gst.model.LoadPageSettingMDL;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.sqlservice.AppConfigDAL;
import com.belrero.gst.sqlservice.LoadPageSettingDAL;
import com.belrero.gst.util.AccessTokenKeeper;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.FileHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.util.ObjectHelper;
import com.belrero.gst.webservice.CommonWS;
import com.belrero.gst.webservice.EventWS;
import com.belrero.gst.webservice.FileWS;
import com.belrero.gst.webservice.PushWS;
import com.belrero.gst.webservice.UserWS;
import com.belrero.gst.widget.ComfirmDialog;
import com.belrero.gst.widget.ComfirmDialog.DialogOnclick;
import com.belrero.util.ImageUtil;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.SystemUtil;
import com.belrero.widget.image.SimpleHttpDownloader;
import com.belrero.widget.slidingmenu.SlidingMenu;
import com.belrero.widget.slidingmenu.SlidingMenu.OnCloseListener;
import com.belrero.widget.slidingmenu.SlidingMenu.OnOpenedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the home fragment's settings-click listener, which toggles the sliding menu.
 */
public class MainActivity extends BaseActivity implements
		OnSettingClickListener {

	/**
	 * Holds the stored email and password login; AutoThirdLoginTask clears it after a successful
	 * third-party login.
	 */
	private SharedPreferences preference;
	/**
	 * Holds the third-party login type, openid and access token; autologinTask clears it after a
	 * successful email login.
	 */
	private SharedPreferences thirdPreference;
	/**
	 * Its "Load" key stays empty until a first-launch report succeeds.
	 */
	private SharedPreferences loadPreference;
	private String email, password;
	private String type, userid, openid, access_token;
	/**
	 * Download link for a newer app package. NewDataLoading sets it from the app version record,
	 * and the upgrade prompt in handler reads it; an empty value means no link.
	 */
	public static String urlString = "";
	/**
	 * True between onResume and onPause, so other code can tell whether this screen is in front.
	 */
	public static boolean isForeground = false;
	/**
	 * Preference file name for first-launch state, shared by loadData and PushTask.
	 */
	public static String name = "firstLoad";
	QQAuth mQQAuth;
	UserInfo mInfo;
	/**
	 * Folder on external storage where the HTML package is downloaded and unpacked.
	 */
	public static String path = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/gst";
	public static String htmlUrl = "";
	/**
	 * QQ avatar URL taken from the profile response, which AutoThirdLoginTask downloads and
	 * uploads.
	 */
	private String qq_figue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before loadData, because showHome places fragments into its
		// content frame.
		this.setBaseContentLayoutWidthOutTitle(R.layout.frame_content);
		loadData();
		initXG();

	}

	/**
	 * Registers with the push service under the device id. The outcome is only logged, so a failed
	 * registration does not stop startup.
	 */
	private void initXG() {
		// 开启logcat输出，方便debug
		XGPushConfig.enableDebug(this, true);
		final String deviceid = SystemUtil.getDeviceId(this);
		XGPushManager.registerPush(this, deviceid, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				Log.w("MainActivity", "+++ register push sucess. token:" + data);

				CacheManager.getRegisterInfo(getApplicationContext());
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				Log.w("MainActivity", "+++ register push fail. token:" + data
						+ ", errCode:" + errCode + ",msg:" + msg);
			}
		});
	}

	/**
	 * Only the first back event, with a repeat count of zero, is intercepted. If the sliding menu
	 * is open, it closes the menu. Otherwise it shows the exit confirmation and consumes the key.
	 * Other keys and repeats get default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (menu != null && menu.isMenuShowing()) {
				menu.showContent();
				return false;
			} else {
				showLogoutAlert(2, "退出\"广东高速通\"");
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The confirm button dismisses the dialog and exits the whole application through
	 * CurrApplication. The cancel button only dismisses it.
	 */
	public void showLogoutAlert(int what, String msg) {
		DialogHelper.showComfirmDialog(this, "确定", "取消", "确定退出“广东高速通”？",
				new DialogOnclick() {

					@Override
					public void PerDialogclick(ComfirmDialog dialog) {
						dialog.dismiss();
						CurrApplication.getCurrApplication().exit();
					}
				}, new DialogOnclick() {

					@Override
					public void PerDialogclick(ComfirmDialog dialog) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Runs in this order: first-launch report, reading stored credentials, choosing a login route,
	 * then starting the data check whatever the login outcome.
	 */
	private void loadData() {
		loadPreference = getSharedPreferences(name, MODE_PRIVATE);
		firstLoad = loadPreference.getString("Load", null);
		// The key is written only when a report succeeds, so a failed report is sent again on the
		// next launch; "0" is passed as the user id.
		if (ObjectHelper.isEmpty(firstLoad)) {
			// 第一次启动，记录次日志
			getCurrApplication();
			CurrApplication app = CurrApplication.getCurrApplication();
			new PushTask().execute(app.appversion, app.imei, app.devicemodel,
					app.deviceversion, "0", app.appname);
		}
		preference = getSharedPreferences(GlobalData.FileName,
				Context.MODE_PRIVATE);
		email = preference.getString("email", null);
		password = preference.getString("password", null);

		thirdPreference = getSharedPreferences(GlobalData.Third_FileName,
				Context.MODE_PRIVATE);
		type = thirdPreference.getString("type", null);

		userid = thirdPreference.getString("userid", null);

		openid = thirdPreference.getString("openid", null);
		access_token = thirdPreference.getString("access_token", null);

		// A stored email login takes priority over stored third-party details. With neither
		// stored, the home screen is shown at once.
		if (email != null && password != null) {
			autologinTask task = new autologinTask();
			task.execute(email, password);
		} else if (type != null && openid != null && access_token != null) {
			if (type.equals(UserMDL.UserType_QQ)) {
				updateUserInfo(openid, access_token);
			} else if (type.equals(UserMDL.UserType_SINA)) {
				SinaInfo(access_token, openid);
			}
		} else {

			showHome();
		}

		// Runs alongside the login tasks, so the version check does not wait for login.
		new NewDataLoading().execute(0);

	}

	/**
	 * Restores a QQ session from the stored openid and token, then fetches the QQ profile. An
	 * error, a cancel or an invalid session shows home without logging in. Success passes the
	 * nickname on to AutoThirdLoginTask.
	 */
	private void updateUserInfo(final String openid, String Acess) {

		mQQAuth = QQAuth.createInstance(GlobalData.QQAPP_KEY,
				getApplicationContext());
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(this);
		// Expiry is an absolute time in milliseconds: with now at 1,000,000 ms and an expires time
		// of 3600 s, the result is 1,000,000 + 3,600,000 = 4,600,000.
		long exp = System.currentTimeMillis() + token.getExpiresTime() * 1000;

		mQQAuth.setAccessToken(Acess, exp + "");
		mQQAuth.setOpenId(this, openid);

		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					showHome();
				}

				@Override
				public void onComplete(Object response) {
					JSONObject response2 = (JSONObject) response;
					final String username = JsonUtil.GetString(response2,
							"nickname");
					qq_figue = JsonUtil.GetString(response2, "figureurl_qq_2");
					AutoThirdLoginTask thirdTask=new AutoThirdLoginTask();
					// The binding code is the openid and token joined by a comma, and the user id
					// sent is "0".
					thirdTask.execute("0", MainActivity.this.type, openid
							+ "," + access_token, username);
					
				}

				@Override
				public void onCancel() {
					showHome();
				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		} else {
			showHome();
		}

	}

	/**
	 * Each call replaces the content frame with a new HomeFragment and rebuilds the sliding menu.
	 * Opening and closing the menu show and hide an image in the home fragment.
	 */
	private void showHome() {
		homeFragment = new HomeFragment();
		settingFragment = new SettingFragment();

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, homeFragment).commit();

		menu = getSlidingMenu(1, settingFragment);
		menu.setOnOpenedListener(new OnOpenedListener() {

			@Override
			public void onOpened() {
				homeFragment.showImg();
			}
		});
		menu.setOnCloseListener(new OnCloseListener() {

			@Override
			public void onClose() {
				homeFragment.hideImg();
			}
		});
	}

	/**
	 * Starts the Sina profile lookup; SinaInfoTask takes the result from there.
	 */
	private void SinaInfo(String access_token, String uid) {

		SinaInfoTask sina = new SinaInfoTask();
		sina.execute("YOUR_SINA_APP_KEY", access_token, uid);

	}

	/**
	 * Sends the first-launch device report. Parameters come in order: app version, imei, device
	 * model, device version, user id, app name. On a successful status it writes "Load" = "1".
	 */
	private class PushTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (JsonUtil.GetJsonStatu(result)) {
				SharedPreferences preference = getSharedPreferences(name,
						MODE_PRIVATE);
				Editor editor = preference.edit();
				editor.putString("Load", "1");
				editor.commit();
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String appversion = params[0];
			String imei = params[1];
			String devicemodel = params[2];
			String deviceversion = params[3];
			String userid = params[4];
			String appname = params[5];
			return new PushWS().firstPush(appversion, imei, devicemodel,
					deviceversion, userid, appname);
		}
	}

	/**
	 * Parameters are the source key, access token and uid. A null response shows home without
	 * logging in. Otherwise the profile name goes on to AutoThirdLoginTask.
	 */
	private class SinaInfoTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (result != null) {
				final String username = JsonUtil.GetString(result, "name");
				
				AutoThirdLoginTask thirdTask=new AutoThirdLoginTask();
				// Uses the activity's stored openid and token fields, so the binding code matches
				// the saved third-party login.
				thirdTask.execute("0", MainActivity.this.type, openid
						+ "," + access_token, username);
			} else {
				showHome();
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String source = params[0];
			String access_token = params[1];
			String uid = params[2];
			CommonWS cmWS = new CommonWS();
			JSONObject result = cmWS.GetSinaInfo(source, access_token, uid);
			return result;
		}
	}

	/**
	 * Logs in with email and password. A failed status or any exception while parsing gives null.
	 */
	private class autologinTask extends AsyncTask<String, Integer, UserMDL> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(UserMDL result) {
			super.onPostExecute(result);
			if (result != null) {
				result.setType(UserMDL.UserType_GST);
				CommonMethod.getCurrApplication(MainActivity.this)
						.setUserLoginer(result);
				CommonMethod.getCurrApplication(MainActivity.this).setLogin(
						true);

				// Clearing the third-party preferences means the next launch takes only the email
				// route.
				Editor editor = thirdPreference.edit();
				editor.clear();
				editor.commit();
				showShortToast("登录成功");

				// Runs after setUserLoginer, because afterLoginTask reads the current user's id.
				new afterLoginTask().execute("");

			}

			// Reached whether or not login succeeded, so the app still opens when login fails.
			showHome();
		}

		@Override
		protected UserMDL doInBackground(String... params) {

			try {
				// Writes the inputs back into the activity's fields from the background thread.
				email = params[0];
				password = params[1];
				JSONObject result = new UserWS().login(email, password);
				if (JsonHelper.GetJsonStatu(result)) {
					UserMDL mdl = (UserMDL) JsonTransfer.fromJson(result,
							new TypeToken<UserMDL>() {
							}.getType());
					// Puts the password from the input back onto the parsed user before it becomes
					// the current user.
					mdl.setPassword(password);
					return mdl;

				}
				return null;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Parameters are user id, login type, binding code and user name.
	 */
	private class AutoThirdLoginTask extends
			AsyncTask<String, String, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (JsonUtil.GetJsonStatu(result)) {
				UserMDL newUser = (UserMDL) JsonTransfer.fromJson(result,
						new TypeToken<UserMDL>() {
						}.getType());
				// The type comes from the activity field read in loadData, not from the task
				// parameters.
				newUser.setType(type);
				setUserLoginer(newUser);
				getCurrApplication().setLogin(true);
				// Clearing the email preferences means the next launch takes the third-party
				// route.
				preference = getSharedPreferences(
						GlobalData.FileName, MODE_PRIVATE);
				Editor editor = preference.edit();
				editor.clear();
				editor.commit();
				showShortToast("登录成功");
				new afterLoginTask().execute("");
			} else {
				// On failure, the toast shows the server's "data" field after the message.
				showShortToast("登录失败："
						+ JsonUtil.GetString(result, "data"));
			}

			showHome();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			String type = params[1];
			String code = params[2];
			String username = params[3];

			String deviceid = getCurrApplication().imei;
			String devicename = getCurrApplication().devicemodel;
			String version = getCurrApplication().deviceversion;
			String file = "";
			// Only QQ logins upload the avatar. It is downloaded, turned into bytes and
			// Base64-encoded without line breaks. file stays an empty string when the login is not
			// QQ or the download gives no bitmap.
			if (type.equalsIgnoreCase(UserMDL.UserType_QQ)) {// 如果是QQ用户
				Bitmap bitmap = getbitmap(qq_figue);
				if (bitmap != null) {
					byte[] ba = ImageUtil.Bitmap2Bytes(bitmap);
					file = Base64.encodeToString(ba, Base64.NO_WRAP);
				}
			}

			return new UserWS().Binding(userid, username, type, code, file,
					deviceid, devicename, version);
		}
	}

	/**
	 * Reports the device id, model and OS release for the logged-in user; the response is ignored.
	 */
	class afterLoginTask extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... arg0) {

			String deviceid = SystemUtil.getDeviceId(MainActivity.this);
			String devicename = android.os.Build.MODEL;
			String version = android.os.Build.VERSION.RELEASE;
			String userid = getCurrApplication().getUserLoginer(
					MainActivity.this).getUserid();
			return new UserWS().updateDevice(deviceid, userid, devicename,
					version);
		}

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

		}

	}

	@Override
	protected void onResume() {
		// Set before the rest of resume handling, so the flag is already true while the push
		// message is processed.
		isForeground = true;
		super.onResume();
		MobclickAgent.onResume(this);

		// When a push notification launches the screen, the "message" extra holds JSON with an
		// event id. A missing or malformed message leaves object null and ends here.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			String extras = bundle.getString("message");
			JSONObject object = null;
			try {
				object = new JSONObject(extras);
			} catch (Exception e) {
			}

			if (object == null) {
				return;
			}
			String id = JsonUtil.GetString(object, "id");
			// eventid keeps the last id loaded, so resuming with the same intent does not open the
			// dialog again. It starts as "", so the first non-empty id loads.
			if (!eventid.equalsIgnoreCase(id)) {
				eventid = id;
				new loadEventById().execute(id);
			}
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public void onSettingClick(View view) {
		// Toggles the sliding menu: it closes the menu when open and opens it otherwise.
		if (menu.isMenuShowing()) {
			menu.showContent();
		} else {
			menu.showMenu();
		}

	}

	/**
	 * Fetches the server file version list and compares each record with its local version key
	 * through UpdateDataHelper. It collects the names that need updating, then runs the update for
	 * each while showing progress. It returns 0 when the server gives no result and 1 otherwise,
	 * including after exceptions; onPostExecute only dismisses the dialog.
	 */
	class NewDataLoading extends AsyncTask<Integer, String, Integer> {

		ProgressDialog progress = null;
		/**
		 * Zip URL for the HTML package, set while scanning records and read during the update
		 * phase.
		 */
		String simpleandroidurl = "";

		@Override
		protected Integer doInBackground(Integer... values) {

			try {
				FileWS fileWS = new FileWS();
				AppConfigDAL dal = new AppConfigDAL(MainActivity.this);
				JSONObject result = fileWS.getFileVersion();
				if (result != null) {
					List<FileVersionMDL> version = (List<FileVersionMDL>) JsonTransfer.fromJson(
							result, new TypeToken<List<FileVersionMDL>>() {
							}.getType());

					UpdateDataHelper helper = new UpdateDataHelper(
							MainActivity.this);
					List<String> updateLists = new LinkedList<String>();

					for (FileVersionMDL item : version) {

						// The record with this file type is compared with the installed package.
						// Its remark is the download link, and its version is compared with
						// versionName read as a float. For example, server 2.1 against local "2.0"
						// gives 2.1 > 2.0, which posts message 3. continue keeps this record out
						// of the data update list.
						if (item.getFileType().equals("1001002")) {
							urlString = item.getRemark();
							float serviceVer = item.getVersionNo();
							float locatVer = ObjectHelper.Convert2Float(getPackageManager()
									.getPackageInfo(
											"com.belrero.gst",0).versionName
									+ "");
							if (serviceVer > locatVer) {
								// isFirstLoad limits the prompt to one per activity instance. The
								// handler shows it on the main thread, since this code runs in the
								// background.
								if (isFirstLoad) {
									isFirstLoad = false;
									Message message = new Message();
									message.what = 3;
									handler.sendMessage(message);
								}
							}
							continue;
						}

						// Each known file name maps to its own local version key; names not listed
						// here are ignored.
						float versionNo = item.getVersionNo();
						if (item.getFileName().equals("roadold")) {
							if (helper.isUpdate(versionNo,
									"SQL_ROADOLDVER")) {
								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("simplemaproadold")) {
							if (helper.isUpdate(versionNo,
									"SQL_SIMPLEMAPROADOLDVER")) {
								updateLists.add(item.getFileName().trim());
							}

						}

						else if (item.getFileName().equals("roadnew")) {
							if (helper.isUpdate(versionNo,
									"SQL_ROADNEWVER")) {
								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("roadnewpoi")) {
							if (helper.isUpdate(versionNo,
									"SQL_ROADNEWPOIVER")) {
								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("roadpoi")) {
							if (helper.isUpdate(versionNo,
									"SQL_ROADPOIVER")) {
								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("area")) {
							if (helper.isUpdate(versionNo,
									"SQL_ATRAVER")) {
								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("road")) {
							if (helper.isUpdate(versionNo,
									"SQL_ROADVER")) {
								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("station")) {
							if (helper.isUpdate(versionNo,
									"SQL_STATIONVER")) {
								updateLists.add(item.getFileName().trim());
							}
						} else if (item.getFileName().equals("devicepoi")) {
							if (helper.isUpdate(versionNo,
									"SQL_DEVICEPOIVER")) {
								updateLists.add(item.getFileName().trim());
							}
						}

						else if (item.getFileName().equals("simplemappub")) {
							if (helper.isUpdate(versionNo,
									"SQL_SIMPLEMAPPUBVER")) {
								updateLists.add(item.getFileName().trim());
							}
						}

						else if (item.getFileName().equals("simplemaps")) {
							if (helper.isUpdate(versionNo,
									"SQL_SIMPLEMAPSVER")) {
								updateLists.add(item.getFileName().trim());
							}
						}

						else if (item.getFileName().equals("roadrelate")) {
							if (helper.isUpdate(versionNo,
									"SQL_ROADRELATEVER")) {
								updateLists.add(item.getFileName().trim());
							}
						}

						else if (item.getFileName().equals(
								"roadpathandroidhtml")) {
							if (helper.isUpdate(versionNo,
									"SQL_SIMPLEMAPANDROIDHTMLVER")) {
								updateLists.add(item.getFileName().trim());
								// This record's remark is the zip URL that downloadHTML fetches
								// later.
								simpleandroidurl = item.getRemark();
							}
						}

					}

					// index counts finished updates for the progress text.
					int index = 0;
					String str = "正在更新数据";
					if (updateLists.size() > 0) {
						// The first message is shown before any update runs: with three pending
						// names it reads "…1/3".
						this.publishProgress(str + 1 + "/" + updateLists.size());
						for (int i = 0; i < updateLists.size(); i++) {
							String updatename = updateLists.get(i);

							// Searches the version list for the record matching the pending name,
							// to get the server version to store. break ends the search once that
							// name is handled.
							for (int n = 0; n < version.size(); n++) {
								float versionNo = version.get(n).getVersionNo();
								String name = version.get(n).getFileName();
								if (name.equals(updatename)) {
									if (updateLists.get(i).equals(
											"simplemaproadold")) {

										helper.updateSimpleMapRoadOld(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("roadold")) {
										helper.updateRoadOld(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("roadnew")) {
										helper.updateRoadNew(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("roadnewpoi")) {
										helper.updateRoadNewPoi(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("roadpoi")) {
										helper.updateRoadPoi(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("area")) {
										helper.updateArea(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("road")) {
										helper.updateRoad(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("station")) {
										helper.updateStation(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("devicepoi")) {
										helper.updateDevicePoi(versionNo);
										index++;
										continue;
									}
									if (updateLists.get(i)
											.equals("simplemappub")) {
										helper.updateSimpleMapPub(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals("roadrelate")) {
										helper.updateRoadRelate(versionNo);
										index++;
										break;
									}
									if (updateLists.get(i).equals(
											"roadpathandroidhtml")) {
										// download

										if (downloadHTML(simpleandroidurl)) {
											FileHelper.Unzip(
													path + "/price.zip", path
															+ "/");
											helper.updateSimpleAndroidHTML(versionNo);
										}

										index++;

										break;
									}
									if (updateLists.get(i).equals("simplemaps")) {
										// Returns entries with url, mapid and name. Each image is
										// downloaded into memory, and empty downloads are skipped.
										// Ids are built as "mapid" plus mapid, so mapid "12"
										// becomes "mapid12".
										List<HashMap<String, String>> maps = helper
												.updateSimpleMaps(versionNo);

										if (maps != null) {
											for (int j = 0; j < maps.size(); j++) {
												HashMap<String, String> map = maps
														.get(j);
												ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
												SimpleHttpDownloader simpleHttpDownloader = new SimpleHttpDownloader();
												simpleHttpDownloader
														.downloadToLocalStreamByUrl(
																map.get("url"),
																bytestream);
												// 从流中取出数据
												byte[] imgdata = bytestream
														.toByteArray();
												if (imgdata.length > 0) {

													LoadPageSettingMDL mdl = new LoadPageSettingMDL();
													mdl.setId("mapid"
															+ map.get("mapid"));
													mdl.setName(map.get("url"));
													mdl.setText(map.get("name"));
													mdl.setImageStreamString(imgdata);
													LoadPageSettingDAL loaddal = new LoadPageSettingDAL(
															MainActivity.this);

													if (loaddal.Insert(mdl)) {

													}
													// The version is written after each stored image, so
													// it is recorded only when at least one image has
													// bytes.
													dal.insert(
															"SQL_SIMPLEMAPSVER",
															versionNo + "");

												}

											}

										}

										index++;
										break;
									}
								}

								str = "正在更新数据";

							}
							// After each pending name, progress shows the finished count: after
							// the second of three it reads "…2/3".
							publishProgress(str + index + "/"
									+ updateLists.size());

						}
						return 1;
					} else {
						return 1;
					}

				} else {
					return 0;
				}
			} catch (Exception ex) {
				// An exception gives 1, the same value as success.
				return 1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progress != null) {
				progress.dismiss();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The dialog is created on the first progress call, so nothing appears when there is
			// nothing to update. It cannot be cancelled, so the user waits until the updates
			// finish.
			if (progress == null) {
				progress = new ProgressDialog(MainActivity.this);
				progress.setMessage(values[0]);
				progress.setIndeterminate(true);
				progress.setCanceledOnTouchOutside(false);
				progress.setCancelable(false);
				progress.show();

			} else {
				progress.setMessage(values[0]);
			}
			super.onProgressUpdate(values);
		}

	}

	/**
	 * Value of the "Load" key read in loadData; empty means the first-launch report has not
	 * succeeded yet.
	 */
	String firstLoad = null;
	/**
	 * Upgrade-prompt gate, cleared by NewDataLoading when it posts the prompt and by both dialog
	 * buttons.
	 */
	boolean isFirstLoad = true;

	/**
	 * Created during activity construction on the main thread, so its messages run on the main
	 * thread. Message 3 shows the upgrade prompt. Accepting opens urlString with ACTION_VIEW, or
	 * shows a toast when the link is empty.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				DialogHelper.showComfrimDialog(MainActivity.this, "提示",
						"检查到新版本，是否下载？", new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isFirstLoad = false;
								if (urlString.equals("")) {
									DialogHelper.showTost(MainActivity.this,
											"链接错误");
								} else {
									Uri uri = Uri.parse(urlString);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
								dialog.dismiss();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								isFirstLoad = false;
								dialog.dismiss();
							}
						});
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Blocking network download, so it must run off the main thread, as it does in
	 * AutoThirdLoginTask. It returns null when connecting or reading throws an IOException, or
	 * when the stream does not decode to an image.
	 */
	public static Bitmap getbitmap(String imageUri) {
		Bitmap bitmap = null;
		// 获取网络上的图片
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Set by showHome and null until then; onKeyDown checks for null, but onSettingClick uses it
	 * directly.
	 */
	SlidingMenu menu;
	HomeFragment homeFragment;
	SettingFragment settingFragment;
	FragmentManager fm = null;
	ShowEventDetailDialog f = null;
	Bundle bundle = null;
	/**
	 * Id of the last event loaded from a push message; starts empty.
	 */
	String eventid = "";

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Fetches an event by id and shows the first result in a detail dialog. Removing the "message"
	 * extra means later resumes find no message and return early.
	 */
	private class loadEventById extends AsyncTask<String, String, List<EventMDL>> {

		@Override
		protected List<EventMDL> doInBackground(String... params) {
			String eventid = params[0];
			EventWS ews = new EventWS();
			JSONObject result = ews.GetEvent(eventid);
			if (JsonUtil.GetJsonStatu(result)) {
				List<EventMDL> temp = (List<EventMDL>) JsonTransfer.fromJson(
						result, new TypeToken<List<EventMDL>>() {
						}.getType());
				return temp;
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<EventMDL> result) {
			super.onPostExecute(result);
			if (result == null || result.size() <= 0) {
				return;
			}
			Dialog dialog = DialogHelper.showEventDetail(
					MainActivity.this, result.get(0));
			getIntent().removeExtra("message");
			if (dialog != null) {
				dialog.show();
			}

		}

	}

	/**
	 * Downloads urlStr to price.zip under path, deleting any earlier copy first. It uses a 5 s
	 * connect timeout and reads in 1024-byte chunks. It returns true only when the server answers
	 * 200 and the body is written; any other code or an exception returns false.
	 */
	private boolean downloadHTML(String urlStr) {

		// 获取SD卡的目录

		File file = new File(path);
		try {
			// 创建软件的SD卡目录
			if (!file.exists()) {
				file.mkdirs();
			}

			file = new File(path, "price.zip");
			// 如果软件目录下存在对应的文件名
			if (file.exists()) {
				// 删除对应的文件
				file.delete();
			}
			// 创建文件

			file.createNewFile();
			// 创建一个URL对象
			URL url = new URL(urlStr);
			// 得到连接对象

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置连接超时
			conn.setConnectTimeout(5000);
			// 设置请求方式
			conn.setRequestMethod("GET");

			conn.setDoInput(true);
			// 判断请求码
			if (conn.getResponseCode() == 200) {

				// 读取流
				InputStream is = conn.getInputStream();
				// 新建一个输出流
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);
					// 设置缓冲区
					byte[] buffer = new byte[1024];

					int len;
					// 读取流
					while ((len = is.read(buffer)) != -1) {
						// 写入缓冲区数据
						fos.write(buffer, 0, len);
					}
				} finally {
					// 关闭流
					is.close();
					// Both streams and the connection are closed in finally, even when writing
					// fails.
					if (fos != null) {
						fos.close();
					}
					conn.disconnect();
				}

				return true;
			}
		} catch (Exception e) {

			e.printStackTrace();
			Log.e("loadImage", e.getMessage());
		}
		return false;

	}

}
