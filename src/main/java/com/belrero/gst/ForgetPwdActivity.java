/*
 * Resets a forgotten password in two server calls: one requests a verification code for a phone
 * number, the other sends the phone, the hashed new password and the code. The OK button starts
 * disabled and becomes usable once the code field has text. After a code is sent, a five-minute
 * TimeCount runs on the get-code button; it is paused in onPause and started again in onResume
 * while time remains. On a successful reset the hashed password is stored in shared preferences
 * and the screen closes.
 */
package com.belrero.gst;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.TimeCount;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonUtil;
import com.belrero.util.LoginUtil;
import com.belrero.util.SecurityUtil;
import com.belrero.util.StringUtils;
import com.belrero.util.SystemUtil;

import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {
	EditText etPhone,etCode,etPassword,etPasswordOK;
	Button btnGetCode, btnOK;
	
	/**
	 * password holds the plain text only until validation passes; it is then overwritten with the
	 * SHA-1 hash, which is what the reset task sends and what gets saved.
	 */
	String code = "", phone = "", password="";
	
	TimeCount countTask = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_forget_pwd);
		setTitle("忘记密码");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only when more than 1 ms remain; a timer that has run out, or was never created,
		// is left alone.
		if (countTask != null && countTask.getMillisRemaining() > 1)
			countTask.start();
	}

	private void init() {
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCode = (EditText) findViewById(R.id.etCode);
		btnGetCode = (Button) findViewById(R.id.btnGetCode);
		btnOK = (Button) findViewById(R.id.btnOK);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPasswordOK = (EditText) findViewById(R.id.etPasswordOK);
		
		btnGetCode.setOnClickListener(clickListener);
		btnOK.setOnClickListener(clickListener);
		// The OK button begins grey and unclickable until a code is typed.
		btnOK.setBackgroundResource(R.drawable.bg_btn_small_f2);
		btnOK.setClickable(false);
		int padding = getResources().getDimensionPixelSize(R.dimen.space_size_default);
		btnOK.setPadding(0, padding, 0, padding);
		
		etCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This only enables the button; clearing the code field later does not disable it
				// again, so onClick still checks for an empty code.
				if(!TextUtils.isEmpty(s.toString())){
					btnOK.setBackgroundResource(R.drawable.btn_blue_selector);
					btnOK.setClickable(true);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (countTask != null && countTask.getMillisRemaining() > 0) {
			countTask.pause();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnGetCode) {
				phone = etPhone.getText().toString();
				// The phone is checked by StringUtils.isMobile before any request, and the device
				// id is sent along with it.
				if (StringUtils.isMobile(phone)) {
					new getCodeTask().execute(SystemUtil.getDeviceId(ForgetPwdActivity.this), phone);
				} else {
					showShortToast("请输入正确的手机号码！");
				}
			} else if (v.getId() == R.id.btnOK) {
				phone = etPhone.getText().toString().trim();
				code = etCode.getText().toString().trim();
				etPassword = (EditText) findViewById(R.id.etPassword);
				etPasswordOK = (EditText) findViewById(R.id.etPasswordOK);
				password = etPassword.getText().toString().trim();
				String passwordOk = etPasswordOK.getText().toString().trim();
				// Checks run in the order code, password rule, confirmation, and only the first
				// failing one shows its toast.
				if (TextUtils.isEmpty(code)) {
					showShortToast("请输入验证码");
				} else if (!LoginUtil.isPasswordForBelrero(password)) {
					showShortToast("请输入正确密码\n3-18位字母、数字、下划线");
				} else if (!passwordOk.equals(password)) {
					showShortToast("输入密码不一致");
				}  else {
					try {
						// If hashing throws, the exception is swallowed and no request is sent.
						password = SecurityUtil.EncoderBySHA1(password);
						new forgetPwdTask().execute(phone, password, code);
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
			// OK is blocked while a code request is in flight and re-enabled when it returns,
			// whatever the outcome.
			btnOK.setClickable(false);
			DialogHelper.showProgressDialog(ForgetPwdActivity.this, "发送中...");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			btnOK.setClickable(true);
			if (result == null) {
				showShortToast("网络出错了...");
			} else if (JsonUtil.GetJsonStatu(result)) {
				// 5 * 60000 ms gives a five-minute countdown with one tick per second, tied to the
				// get-code button.
				countTask = new TimeCount(5*60000, 1000, btnGetCode);
				countTask.start();
				JsonUtil.GetJsonObject(result, "data");
				showShortToast("发送成功!");
			} else {
				// On a failed status the server's msg text is shown as is.
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String deviceid = params[0], phone = params[1];
			JSONObject result = new UserWS().getForgetPwdCode(deviceid, phone);
			return result;
		}
	}
	
	private class forgetPwdTask extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(ForgetPwdActivity.this, "");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了...");
			} else if (JsonUtil.GetJsonStatu(result)) {
				SharedPreferences preference = getSharedPreferences(GlobalData.FileName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				// Stores the hashed password, because the field was replaced with the hash before
				// the task started.
				editor.putString("password", password);
				editor.commit();
				
				showShortToast("修改成功!");
				finish();
			} else {
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// params arrive as phone, hash, code; the phone is passed to the service as ucode, and
			// the device id is read here rather than passed in.
			String deviceid = SystemUtil.getDeviceId(ForgetPwdActivity.this), 
					ucode = params[0], password = params[1], code = params[2];
			JSONObject result = new UserWS().forgetPwd(deviceid, ucode, password, code);
			return result;
		}
	}
}
