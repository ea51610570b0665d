/*
 * Hotline screen with three actions: dial a fixed number, open the list of more numbers, or start
 * a report. Reporting needs a logged-in user; otherwise the login screen opens instead.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amap.api.location.AMapLocation;
import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.CommonMethod;

/**
 * 客服热线
 * 
 */
public class CustomerHotlineActivity extends BaseActivity {
	Button btnCall, btnMore, btnReport;
	AMapLocation mLocation = null;
	boolean isLocation = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_mainphone);
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void init() {
		setTitle("客服热线");
		btnCall = (Button) findViewById(R.id.btnCall);
		btnMore = (Button) findViewById(R.id.btnMore);
		btnReport = (Button) findViewById(R.id.btnReport);
		btnCall.setOnClickListener(clickListener);
		btnMore.setOnClickListener(clickListener);
		btnReport.setOnClickListener(clickListener);
		
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The three buttons are told apart by view id. Any other view does nothing.
			if(v.getId()==R.id.btnCall){
				CommonMethod.CallPhone(CustomerHotlineActivity.this, "000-00000");
			}
			else if(v.getId()==R.id.btnMore){
				Intent intent = new Intent(CustomerHotlineActivity.this, MorePhoneActivity.class);
				startActivity(intent);
			}
			else if(v.getId()==R.id.btnReport){
				
				// The login state is checked at each tap, so after logging in the user reaches
				// ReportActivity on the next tap.
				if(getCurrApplication().isLogin()){
					openActivity(ReportActivity.class);
				}else{
					openActivity(ThirdLoginActivity.class);
				}
			}
		}
	};

}
