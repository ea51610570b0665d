/*
 * Lets the logged-in user set a new password after entering a verification code. One button sends
 * the typed phone number and the device id to UserWS.getCode on a background task. The other
 * button checks the password format and that a code was entered, SHA-1 hashes the password and
 * sends it with the user id and code. Both tasks show a progress dialog while running and report
 * the JSON status in a toast. A successful code request starts a TimeCount bound to the get-code
 * button; the activity pauses it in onPause and restarts it in onResume.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.TimeCount;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonUtil;
import com.belrero.util.LoginUtil;
import com.belrero.util.SecurityUtil;
import com.belrero.util.SystemUtil;

import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity {

	String phone = "";
	String code = "";
	String password;

	EditText etPwd;
	EditText etCode;
	EditText etPhone;
	Button btnGetCode;
	Button btnOK;

	/**
	 * Stays null until the first successful code request, so the lifecycle hooks below do nothing
	 * before then.
	 */
	TimeCount countTask = null;
	UserMDL user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_setpwd);
		setTitle("设置密码");
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses only while time remains, so a finished count is not touched again.
		if (countTask != null && countTask.getMillisRemaining() > 0) {
			countTask.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only when more than 1 ms remains, so a count that ran out while paused is not
		// started again.
		if (countTask != null && countTask.getMillisRemaining() > 1) {
			countTask.start();
		}
	}

	private void init() {
		etPwd = (EditText) findViewById(R.id.etPwd);
		etCode = (EditText) findViewById(R.id.etCode);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnOK = (Button) findViewById(R.id.btnOK);

		// The current user is read once here, and its id is what setPwdTask sends.
		user = getCurrApplication().getUserLoginer(this);
		btnOK.setOnClickListener(clickListener);
		btnGetCode.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnGetCode) {
				phone = etPhone.getText().toString();
				// The argument order (device id, then phone) must match the params indexes read in
				// getCodeTask.doInBackground.
				new getCodeTask().execute(SystemUtil.getDeviceId(SetPwdActivity.this), phone);
			} else if (v.getId() == R.id.btnOK) {
				password = etPwd.getText().toString().trim();
				code = etCode.getText().toString().trim();
				// The format check runs on the plain text before hashing; the hint it shows names
				// 3 to 18 letters, digits or underscores.
				if (!LoginUtil.isPasswordForBelrero(password)) {
					showShortToast("请输入正确密码\n3-18位字母、数字、下划线");
				} else if (TextUtils.isEmpty(code)) {
					showShortToast("请输入验证码");
				} else {
					try {
						// From here on the password field holds the SHA-1 hash rather than the
						// typed text, and only the hash goes to the server.
						password = SecurityUtil.EncoderBySHA1(password);
						// The arguments are passed as user id, hash, code;
						// setPwdTask.doInBackground reads them back as params 0, 1 and 2.
						new setPwdTask().execute(
								user.getUserid(),
								password, code);
					} catch (Exception e) {
					}
				}
			}
		}
	};

	private class getCodeTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(SetPwdActivity.this, "发送中...");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			// A null result means the web call returned nothing and is reported as a network
			// error; otherwise the JSON status selects success or the server's msg text.
			if (result == null)
				showShortToast("网络出错了...");
			else if (JsonUtil.GetJsonStatu(result)) {
				// 300000 ms with a 1000 ms interval gives a 5-minute count in 1-second steps.
				countTask = new TimeCount(300000L, 1000L, btnGetCode);
				countTask.start();
				JsonUtil.GetJsonObject(result, "data");
				showShortToast("发送成功!");
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String deviceid = params[0];
			String phone = params[1];
			JSONObject result = new UserWS().getCode(deviceid, phone);
			return result;
		}
	}

	class setPwdTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(SetPwdActivity.this, "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了...");
			} else if (JsonUtil.GetJsonStatu(result)) {
				showShortToast("设置成功");
				// On success the activity closes; on failure it stays open so the user can correct
				// the input.
				finish();
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			String password = params[1];
			String code = params[2];
			return new UserWS().setPwd(userid, password, code);
		}

	}

}
