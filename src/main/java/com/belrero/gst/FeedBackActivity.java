/*
 * Lets the user send a feedback text to the server. A click on the commit button trims the text,
 * rejects an empty entry with a toast, and otherwise starts a background task with the logged-in
 * user's id and the text; the task reports success or failure by toast and clears the field on
 * success.
 */
package com.belrero.gst;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.util.DialogHelper;
import com.belrero.gst.util.JsonHelper;
import com.belrero.gst.webservice.UserWS;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity{
	Button btnCommit;
	EditText etFeedback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_feedback);
		setTitle("意见反馈");
		init();
	}

	private void init() {
		btnCommit = (Button) findViewById(R.id.btnCommit);
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		btnCommit.setOnClickListener(clickListener);
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnCommit) {
				String advice = etFeedback.getText().toString().trim();
				// Whitespace-only input counts as empty because of the trim above.
				if ("".equals(advice)) {
					DialogHelper.showTost(FeedBackActivity.this, "请输入反馈信息！");
				} else {
					new feedbackTask().execute(getCurrApplication().getUserLoginer(FeedBackActivity.this).getUserid(),advice);
				}
			}
		}
	};
	
	private class feedbackTask extends AsyncTask<String, Integer, Boolean>{
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(!result){
				DialogHelper.showTost(FeedBackActivity.this, "提交意见失败！");
			}else{
				etFeedback.setText("");
				DialogHelper.showTost(FeedBackActivity.this, "提交意见成功！");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String userid = params[0];
			String advice = params[1];
			JSONObject result = new UserWS().feedback(userid, advice);
			// Success depends only on the status that JsonHelper reads from the JSON reply.
			return  JsonHelper.GetJsonStatu(result);
		}
	}
}
