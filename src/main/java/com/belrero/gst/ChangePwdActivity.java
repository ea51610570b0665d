/*
 * Changes the logged-in user's password. The click handler checks the new password with LoginUtil
 * and SHA1-hashes both the new and old values, then runs changePwdTask. That task sends the user
 * id and both hashes to UserWS. On success the new hash is saved under "password" in the
 * GlobalData preferences file and the screen closes. The password field carries the hash from the
 * click handler to onPostExecute.
 */
package com.belrero.gst;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.GlobalData;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.JsonUtil;
import com.belrero.util.LoginUtil;
import com.belrero.util.SecurityUtil;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity{
	/**
	 * The SharedPreferences file where the new password hash is stored, taken from GlobalData when
	 * the class loads.
	 */
	public static String filename = GlobalData.FileName;
	
	EditText etPwdNew,etPwdOld;
	Button btnOK;
	
	/**
	 * Holds the typed new password and then its SHA1 hash; onPostExecute saves whatever it holds,
	 * so it must be set before the task runs.
	 */
	private String password;
	
	UserMDL user = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_changepwd);
		setTitle("修改密码");
		init();
	}
	private void init(){
		etPwdNew = (EditText) findViewById(R.id.etPwdNew);
		etPwdOld = (EditText) findViewById(R.id.etPwdOld);
		btnOK = (Button) findViewById(R.id.btnOK);
		user = this.getCurrApplication().getUserLoginer(this);
		btnOK.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btnOK){
				password = etPwdNew.getText().toString().trim();
				String pwdold = etPwdOld.getText().toString().trim();
				// Only the new password goes through LoginUtil; the old one is hashed and sent as
				// typed, even when empty.
				if(!LoginUtil.isPasswordForBelrero(password)){
					showShortToast("请输入正确密码\n3-18位字母、数字、下划线");
				}else{
					// If either hash throws, the catch drops the error: no request is made and no
					// message is shown.
					try {
						// Both passwords are hashed before the request, so only the hashes leave
						// the device.
						password = SecurityUtil.EncoderBySHA1(password);
						pwdold = SecurityUtil.EncoderBySHA1(pwdold);
						new changePwdTask().execute(user.getUserid(),pwdold,password);
					} catch (Exception e) {
						
					}
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	private class changePwdTask extends AsyncTask<String, Integer, JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(ChangePwdActivity.this,"");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			if(result == null){
				showShortToast("网络出错了...");
			}else{
				if(JsonUtil.GetJsonStatu(result)){
					showShortToast("修改成功");
					
					// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the hash is stored
					// before finish runs.
					SharedPreferences preference = getSharedPreferences(filename, 0);
					SharedPreferences.Editor editor = preference.edit();
					editor.putString("password", password);
					editor.commit();
					finish();
				}else{
					showShortToast(JsonUtil.GetString(result, "msg"));
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			String userid = params[0];
			String oldpwd = params[1];
			String newpwd = params[2];
			
			// The argument order (user id, old hash, new hash) matches the execute call in
			// onClick.
			JSONObject result = new UserWS().modifyPwd(userid, oldpwd, newpwd);
			return result;
		}
		
		
	}
}
