/*
 * Registers a new user with a phone number, password and SMS verification code. The get-code
 * button checks the phone format, asks the service whether the number can register, and on success
 * chains getCodeTask, which starts a five-minute countdown on the button. Submit requires the
 * agreement box, a valid password and a non-empty code, then hashes the password with SHA-1 and
 * runs regTask. A successful registration stores the user in the application, marks it logged in,
 * saves the phone and hash in shared preferences and closes the screen. The countdown is paused in
 * onPause and restarted in onResume.
 */
package com.belrero.gst;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.CommonMethod;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.TimeCount;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.LoginUtil;
import com.belrero.util.SecurityUtil;
import com.belrero.util.SystemUtil;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	/**
	 * Shared preferences file where the phone and password hash are saved after a successful
	 * registration.
	 */
	public static String filename = GlobalData.FileName;
	Button btnGetCode;
	CheckBox cbRead;
	EditText etPhone, etRegPassword, etCode;
	Button btnRegSumit;
	String code = "";
	/**
	 * Stays null until the first code is sent successfully.
	 */
	TimeCount countTask = null;
	/**
	 * Both buttons set phone; checkRegisterTask's follow-up reads the field when it finishes, so
	 * getCodeTask gets its value at that moment.
	 */
	private String phone, password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBaseContentLayout(R.layout.activity_reg);
		init();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts only with more than 1 ms left, while onPause pauses with any time left.
		if (countTask != null && countTask.getMillisRemaining() > 1)
			countTask.start();
	}

	// 初始化
	private void init() {
		etPhone = (EditText) findViewById(R.id.etPhone);
		etRegPassword = (EditText) findViewById(R.id.etRegPassword);
		etCode = (EditText) findViewById(R.id.etCode);
		cbRead = (CheckBox) findViewById(R.id.cbRead);
		btnRegSumit = (Button) findViewById(R.id.btnRegSumit);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		setTitle("注册用户");

		btnRegSumit.setOnClickListener(clickListener);
		btnGetCode.setOnClickListener(clickListener);
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btnRegSumit) {
				// 是否阅读用户阅读协议
				if (cbRead.isChecked()) {
					phone = etPhone.getText().toString().trim();
					password = etRegPassword.getText().toString().trim();
					code = etCode.getText().toString().trim();
					// The password is checked before the code; the phone is used as typed here,
					// and only the get-code path checks its format.
					if (!LoginUtil.isPasswordForBelrero(password))
						showShortToast("请输入正确密码\n3-18位字母、数字、下划线");
					else if (TextUtils.isEmpty(code))
						showShortToast("请输入验证码");
					else {
						try {
							// password is replaced by its SHA-1 hash, which is what the service
							// receives and what is saved later; if hashing throws, no task runs
							// and no message is shown.
							password = SecurityUtil.EncoderBySHA1(password);
							regTask task = new regTask();
							task.execute(new String[] { phone, password, code });
						} catch (Exception ex) {
						}
					}
				}
			} else if (v.getId() == R.id.btnGetCode) {// 验证码

				// Not trimmed here, unlike the submit path.
				phone = etPhone.getText().toString();
				if (!LoginUtil.isMobileNO(phone)) {
					showShortToast("请输入正确的手机号码！");
				} else
					new checkRegisterTask().execute(new String[] { phone });
			}
		}
	};

	// 注册
	private class regTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(RegisterActivity.this, "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了...");
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					Toast.makeText(RegisterActivity.this, "注册成功",
							Toast.LENGTH_SHORT).show();
					// The response is mapped to UserMDL with Gson, then given type "3" and the
					// hashed password before it is stored as the logged-in user.
					UserMDL user = (UserMDL) JsonTransfer.fromJson(result,
							new TypeToken<UserMDL>() {
							}.getType());
					user.setType("3");
					user.setPassword(password);
					CommonMethod.getCurrApplication(RegisterActivity.this).setUserLoginer(user);
					CommonMethod.getCurrApplication(RegisterActivity.this).setLogin(true);
					// 保存密码
					SharedPreferences preference = getSharedPreferences(
							filename, 0);
					SharedPreferences.Editor editor = preference.edit();
					// The phone number is saved under the key "email", and commit writes it at
					// once.
					editor.putString("email", phone);
					editor.putString("password", password);
					editor.commit();
					// 注册成功后关闭注册界面
					finish();
				} else {
					Toast.makeText(RegisterActivity.this,
							JsonUtil.GetString(result, "msg"),
							Toast.LENGTH_SHORT).show();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The device id, model and system version are sent with the registration.
			String deviceid = SystemUtil.getDeviceId(RegisterActivity.this);
			String ucode = params[0];// 手机号码
			String password = params[1];
			String code = params[2];
			String devicename = getCurrApplication().devicemodel;
			String version = getCurrApplication().deviceversion;
			UserWS ws = new UserWS();
			JSONObject result = ws.register(deviceid, ucode, password,
					devicename, version, code);
			return result;
		}

	}

	// 获取验证码
	private class getCodeTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Submit is blocked while a code request is running and re-enabled when it returns.
			btnRegSumit.setClickable(false);
			DialogHelper.showProgressDialog(RegisterActivity.this, "发送中...");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			btnRegSumit.setClickable(true);
			if (result == null) {
				showShortToast("网络出错了...");
			} else {
				if (JsonUtil.GetJsonStatu(result)) {
					// 5 * 60 * 1000 = 300000 ms, ticking every 1000 ms and bound to btnGetCode;
					// each successful send replaces any earlier timer.
					countTask = new TimeCount(5 * 60 * 1000, 1000, btnGetCode);
					countTask.start();
					JsonUtil.GetJsonObject(result, "data");
					showShortToast("发送成功!");
				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String deviceid = params[0];
			String phone = params[1];
			UserWS ws = new UserWS();
			JSONObject result = ws.getCode(deviceid, phone);
			return result;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (countTask != null && countTask.getMillisRemaining() > 0)
			countTask.pause();
	}

	// 检查手机号是否可注册
	private class checkRegisterTask extends
			AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(RegisterActivity.this, "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了...");
			} else {
				// A true status means the number may register, so the code request follows with
				// the device id and the phone field.
				if (JsonUtil.GetJsonStatu(result)) {

					new getCodeTask().execute(new String[] {
							SystemUtil.getDeviceId(RegisterActivity.this),
							phone });

				} else {
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String ucode = params[0];
			UserWS ws = new UserWS();
			JSONObject result = ws.checkRegister(ucode);
			return result;
		}

	}
}
