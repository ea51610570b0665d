/*
 * Shows the rescue-service screen inside the shared base layout and turns its three buttons into
 * plain navigation. Each click starts another activity with an explicit intent that carries no
 * extras.
 */
package com.belrero.gst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrero.gst.common.BaseActivity;

/**
 * 
 * 功能描述：救援服务界面类
 */
public class YYSaveActivity extends BaseActivity{
	
	private Button rescuePhone,rescue_charge,center_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_yysave);
		setTitle("拯救服务");
		// The buttons are looked up only after setBaseContentLayout has set the screen content.
		rescuePhone = (Button)findViewById(R.id.rescue_phone);
		rescue_charge = (Button)findViewById(R.id.rescue_charge);
		center_phone = (Button)findViewById(R.id.center_phone);
		// The rescue_phone button opens CenterPhoneActvity, center_phone opens RescuePhoneActivity
		// and rescue_charge opens SaveTermActivity. No data is passed, so each target screen loads
		// what it shows by itself.
		rescuePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YYSaveActivity.this,CenterPhoneActvity.class);
				startActivity(intent);
			}
		});
		center_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YYSaveActivity.this,RescuePhoneActivity.class);
				startActivity(intent);
			}
		});
		rescue_charge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(YYSaveActivity.this,SaveTermActivity.class);
				startActivity(intent);
			}
		});
	}

}
