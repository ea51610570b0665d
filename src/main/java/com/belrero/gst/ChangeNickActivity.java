/*
 * Edits one profile field of the logged-in user (nickname, phone or email), chosen by the "type"
 * extra, which also sets the title, icon and whether the verification-code row is shown. In phone
 * or email mode the get-code button checks the entered value and runs getCodeTask, which asks
 * UserWS for a code and starts a countdown timer on the button. The OK button checks its inputs
 * and runs changeInfoTask, which sends all fields to UserWS. On success the returned user, given
 * the current password, replaces the stored login and the screen closes. The countdown timer lives
 * in countTask, which onPause, onResume and onDestroy pause, restart and cancel.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.TimeCount;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonTransfer;
import com.belrero.util.JsonUtil;
import com.belrero.util.StringUtils;
import com.belrero.util.SystemUtil;

import org.json.JSONObject;

public class ChangeNickActivity extends BaseActivity{
	/**
	 * The "type" extra is compared with these three strings to pick the edited field; any other
	 * value leaves the default title and layout.
	 */
	public static final String UserInfo_Nick = "1";
	public static final String UserInfo_Phone = "2";
	public static final String UserInfo_Mail = "3";
	
	EditText etInfo,etCode;
	Button btnGetCode,btnOK;
	ImageView imgIcon;
	View view;
	LinearLayout llCode;
	
	/**
	 * username, userphone and mail start empty and OK fills only the one matching type, so
	 * changeInfoTask sends the other two as empty strings; code stays empty in nickname mode.
	 */
	String type,userid,username = "",userphone = "",mail = "",code = "";
	/**
	 * Set only after a code request succeeds and null until then, which is why each lifecycle
	 * method checks it first.
	 */
	TimeCount countTask = null;
	
	UserMDL user = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_change);
		etInfo = (EditText) findViewById(R.id.etInfo);
		etCode = (EditText) findViewById(R.id.etCode);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnGetCode  = (Button) findViewById(R.id.btnGetCode);
		imgIcon = (ImageView) findViewById(R.id.imgIcon);
		llCode = (LinearLayout) findViewById(R.id.llCode);
		view = findViewById(R.id.view);
		
		Bundle bundle = getIntent().getExtras();
		// The logged-in user supplies the id sent with every change and the password later copied
		// onto the refreshed user.
		user = this.getCurrApplication().getUserLoginer(this);
		userid = user.getUserid();
		if (bundle != null) {
			type = bundle.getString("type");
			if(type.equals(UserInfo_Nick)){
				setTitle("昵称");
				etInfo.setText(user.getUsername());
				// Puts the cursor after the prefilled nickname; for "abc" it lands at index 3.
				etInfo.setSelection(user.getUsername().length());
				imgIcon.setImageResource(R.drawable.icon_user);
			}else if(type.equals(UserInfo_Mail)){
				setTitle("邮箱");
				imgIcon.setImageResource(R.drawable.icon_email);
				view.setVisibility(View.VISIBLE);
				llCode.setVisibility(View.VISIBLE);
			}else if(type.equals(UserInfo_Phone)){
				setTitle("电话");
				view.setVisibility(View.VISIBLE);
				llCode.setVisibility(View.VISIBLE);
				imgIcon.setImageResource(R.drawable.icon_phone);
			}
		}
		btnGetCode.setOnClickListener(clickListener);
		btnOK.setOnClickListener(clickListener);
		// The watcher is added after the nickname prefill, so that setText does not reach it; only
		// later edits do.
		etInfo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit, even one that empties the field, enables OK; an empty nickname is
				// rejected later in onClick.
				btnOK.setEnabled(true);
				btnOK.setBackgroundResource(R.drawable.btn_blue_selector);
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btnGetCode){
				// The untrimmed etInfo text is the target for the code; it is format-checked only
				// in phone or email mode, so other modes send it unchecked.
				String ucode = etInfo.getText().toString();
				if(type.equals(UserInfo_Phone) && !StringUtils.isMobile(ucode)){
					showShortToast("请输入正确的手机号码");
				}
				else if(type.equals(UserInfo_Mail) && !StringUtils.isEmail(ucode)){
					showShortToast("请输入正确的邮箱");
				}else{
					new getCodeTask().execute(ucode,SystemUtil.getDeviceId(ChangeNickActivity.this));
				}
			}else if(v.getId() == R.id.btnOK){
				String info = etInfo.getText().toString().trim();
				if(type.equals(UserInfo_Nick)){
					username = info;
					if(TextUtils.isEmpty(username)){
						showShortToast("请输入昵称");
						return;
					}
				}else if(type.equals(UserInfo_Mail)){
					mail = info;
					String lastcode = etCode.getText().toString().trim();
					code = etCode.getText().toString().trim();
					if(TextUtils.isEmpty(code)){
						showShortToast("请输入验证码");
						return;
					}
					if(!lastcode.equalsIgnoreCase(code)){
						showShortToast("验证码输入错误");
						return;
					}
				}else if(type.equals(UserInfo_Phone)){
					userphone = info;
					code = etCode.getText().toString().trim();
					if(TextUtils.isEmpty(code)){
						showShortToast("请输入验证码");
						return;
					}
				}
				
				// The five values go in a fixed order, which doInBackground reads back by index 0
				// to 4.
				new changeInfoTask().execute(userid, username, userphone, mail, code);
			}
		}
	};
	
	private class changeInfoTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result == null){
				showShortToast("正在修改信息...");
			}else{
				if(JsonUtil.GetJsonStatu(result)){
					DialogHelper.showTost(ChangeNickActivity.this, "修改成功");
					// The response is parsed into a new UserMDL and the current password is set on
					// it before it replaces the stored login, overwriting any parsed password.
					UserMDL newUser = (UserMDL) JsonTransfer.fromJson(result, new TypeToken<UserMDL>(){}.getType());
					newUser.setPassword(user.getPassword());
					setUserLoginer(newUser);
					finish();
				}else{
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
			DialogHelper.closeProgressDialog();
			
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.showProgressDialog(ChangeNickActivity.this,"");
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// These writes update the activity's fields from the background thread, with the same
			// values onClick passed in.
			userid = params[0];
			username = params[1];
			userphone = params[2];
			mail = params[3];
			String code = params[4];
			JSONObject result = new UserWS().modifyNick(userid, username, userphone,mail ,code);
			return result;
		}
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
		// Pauses only while time remains, and onResume restarts only when more than 1 remains, so
		// a countdown interrupted by leaving the screen goes on after returning.
		if(countTask != null && countTask.getMillisRemaining() > 0){
			countTask.pause();
		}
	}

	@Override
	protected void onResume() {  
		super.onResume();
		if(countTask != null && countTask.getMillisRemaining() > 1){
			countTask.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled here so the timer stops acting on btnGetCode once the activity is gone.
		if(countTask != null){
			countTask.cancel();
		}
	}
	
	private class getCodeTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(ChangeNickActivity.this, "正在获取验证码");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			if(result == null){
				showShortToast("网络出错了...");
			}else{
				if(JsonUtil.GetJsonStatu(result)){
					// 5 * 60 * 1000 = 300000 ms, ticking every 1000 ms, i.e. 300 ticks, with
					// btnGetCode handed to the timer; a later successful request replaces this
					// reference with a new timer.
					countTask = new TimeCount(5 * 60 * 1000, 1000, btnGetCode); 
					countTask.start();
					JsonUtil.GetJsonObject(result, "data");
					showShortToast("发送成功!");
					
				}else{
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String ucode = params[0];
			String deviceid = params[1];
			// The order is swapped from the execute call: the device id comes first, then the
			// target.
			JSONObject result = new UserWS().getCode(deviceid, ucode);
			return result;
		}
		
	}
}
