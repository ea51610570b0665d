/*
 * Collects a service complaint form, checks the required fields in a fixed order and submits them
 * on a background task; a second task asks the server for a verification code for the entered
 * phone number. The form values are copied into activity fields on each OK click, and
 * ComplaintTask reads those fields on its background thread, so they must be set before execute()
 * is called. After the server accepts a code request, a five-minute TimeCount drives btnGetCode.
 * onPause and onResume pause and restart that countdown. The identity sent with the complaint
 * keeps its default until the selection dialog reports a choice.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.dialog.SelectIndentityDailogFragment;
import com.belrero.gst.model.UserMDL;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.TimeCount;
import com.belrero.gst.webservice.UserWS;
import com.belrero.util.AllCapTransformationMethod;
import com.belrero.util.JsonUtil;
import com.belrero.util.StringUtils;
import com.belrero.util.SystemUtil;

import org.json.JSONObject;

/**
 * 服务投诉
 * 
 */
public class ComplaintActivity extends BaseActivity {
	/**
	 * Filled from the inputs on each OK click and read by ComplaintTask; indentity starts with a
	 * default value and code starts empty.
	 */
	String worknum,cardnum,occtime,occplace,content,name,carnum,email,indentity="驾驶员",code="";
	TextView tvSelect;
	Button btnOK,btnGetCode;
	EditText etToNo,etToCardNo,etDate,etAddress,etContent,etName,etCarNo,etPhone,etEmail,etCode;
	String phone;
	/**
	 * Stays null until the first successful code request, and is replaced by each later success.
	 */
	TimeCount countTask = null;// 计时器

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_complaint);
		setTitle("服务投诉");
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a countdown that still has time left is paused, so a finished one is left alone.
		if (countTask != null && countTask.getMillisRemaining() > 0) {
			countTask.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the countdown paused in onPause, but only while more than one millisecond
		// remains.
		if (countTask != null && countTask.getMillisRemaining() > 1l) {
			countTask.start();
		}
	}

	private void init() {
		etToNo = (EditText) this.findViewById(R.id.etToNo);
		etToCardNo = (EditText) this.findViewById(R.id.etToCardNo);
		etDate = (EditText) this.findViewById(R.id.etDate);
		etAddress = (EditText) this.findViewById(R.id.etAddress);
		etContent = (EditText) this.findViewById(R.id.etContent);
		etName = (EditText) this.findViewById(R.id.etName);
		etCarNo = (EditText) this.findViewById(R.id.etCarNo);
		etPhone = (EditText) this.findViewById(R.id.etPhone);
		etEmail = (EditText) this.findViewById(R.id.etEmail);
		etCode = (EditText) this.findViewById(R.id.etCode);
		tvSelect = (TextView) this.findViewById(R.id.tvSelect);
		btnOK = (Button) this.findViewById(R.id.btnOK);
		btnGetCode = (Button) this.findViewById(R.id.btnGetCode);

		// 自动填写手机号码
		UserMDL user = getCurrApplication().getUserLoginer(this);
		// The phone field is filled only for a logged-in user with a non-empty phone; otherwise
		// the user types it.
		if (user != null) {
			if (!TextUtils.isEmpty(user.getPhone())) {
				etPhone.setText(user.getPhone());
			}
		}
		// A TransformationMethod changes only what is displayed, so the plate text read at submit
		// keeps the case as it was typed.
		etCarNo.setTransformationMethod(new AllCapTransformationMethod());

		// 绑定控件事件
		tvSelect.setOnClickListener(clickListener);
		btnOK.setOnClickListener(clickListener);
		btnGetCode.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves the submit, identity and code buttons and tells them apart by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnOK) {
				worknum = etToNo.getText().toString().trim();
				carnum = etCarNo.getText().toString().trim();
				cardnum = etToCardNo.getText().toString().trim();
				occtime = etDate.getText().toString().trim();
				code = etCode.getText().toString().trim();
				// The checks run in this order: time, details, name, plate, phone, code. The first
				// failure shows a toast and returns, so no task starts. Work number, card number,
				// place and email are optional and may be sent empty.
				if (TextUtils.isEmpty(occtime)) {
					showShortToast("请输入事件发生时间");
					return;
				}
				occplace = etAddress.getText().toString().trim();
				content = etContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showShortToast("请填写事件详情");
					return;
				}
				name = etName.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					showShortToast("请输入您的姓名");
					return;
				}
				carnum = etCarNo.getText().toString().trim();
				if (TextUtils.isEmpty(carnum)) {
					showShortToast("请输入您的车牌号");
					return;
				}

				phone = etPhone.getText().toString().trim();
				if (!StringUtils.isMobile(phone)) {
					showShortToast("请输入正确的手机号码");
					return;
				}

				email = etEmail.getText().toString().trim();

				if (TextUtils.isEmpty(code)) {
					showShortToast("请输入验证码");
					return;
				}

				// The argument is ignored, because doInBackground reads the activity fields
				// instead.
				new ComplaintTask().execute("");
			} else if (v.getId() == R.id.tvSelect) {
				// 选择身份
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				DialogFragment selectIDDialog = SelectIndentityDailogFragment
						.newInstance();
				selectIDDialog.show(ft, "dialogfragment");
				((SelectIndentityDailogFragment) selectIDDialog)
						.setSelectedInterface(new SelectIndentityDailogFragment.OnSelectedIDInterface() {

							@Override
							public void setData(int position, String id) {
								// The chosen id is both shown on the selector and stored as the
								// identity sent with the complaint.
								tvSelect.setText(id);
								indentity = id;
							}
						});
			}else if(v.getId() == R.id.btnGetCode){
				//获取验证码
				phone=etPhone.getText().toString();
				// Only the phone number is checked before a code is requested; the device id and
				// phone arrive as params[0] and params[1].
				if(!StringUtils.isMobile(phone)){
					showShortToast("请输入正确的手机号码！");
					return;
				}
				new getCodeTask().execute(SystemUtil.getDeviceId(ComplaintActivity.this),phone);
			}
		}
	};

	/**
	 * A null result is reported as a network error. On success the message is read from the "data"
	 * object and the screen closes. On any other status the top-level msg is shown and the form
	 * stays open for correction.
	 */
	class ComplaintTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showProgressDialog(ComplaintActivity.this, "正在提交...");
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			DialogHelper.closeProgressDialog();
			if (result == null) {
				showShortToast("网络出错了...");
			} else if (JsonUtil.GetJsonStatu(result)) {
				// 数据操作
				JSONObject obj = JsonUtil.GetJsonObject(result, "data");
				showShortToast(JsonUtil.GetString(obj, "msg"));
				
				finish();
			} else {
				// 错误提示
				showShortToast(JsonUtil.GetString(result, "msg"));
			}

		}

		@Override
		protected JSONObject doInBackground(String... params) {
			UserWS ws = new UserWS();
			return ws.complaint(worknum,cardnum,occtime, occplace,content, name,
					carnum, phone, email, indentity, code);
		}
	}
	
	
	/**
	 * 获取验证码
	 */
	private class getCodeTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// OK is disabled while the code request runs and enabled again in onPostExecute,
			// whatever the outcome.
			btnOK.setClickable(false);
			DialogHelper.showProgressDialog(ComplaintActivity.this, "发送中...");
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			DialogHelper.closeProgressDialog();
			btnOK.setClickable(true);
			if (result == null) {
				showShortToast("网络出错了...");
			} else if (JsonUtil.GetJsonStatu(result)) {
				
				// 倒计时5分钟
				countTask = new TimeCount(5 * 60 * 1000, 1000, btnGetCode);
				countTask.start();
				
				// 数据操作
				JsonUtil.GetJsonObject(result, "data");
				showShortToast("发送成功!");
			} else {
				// 错误提示
				showShortToast(JsonUtil.GetString(result, "msg"));
			}
			super.onPostExecute(result);
		}
		@Override
		protected JSONObject doInBackground(String... params) {
			String deviceid = params[0];
			String phone = params[1];
			UserWS ws = new UserWS();
			JSONObject json = ws.getComplaintCode(deviceid,phone);
			return json;
		}
	}
	
}
