/*
 * Shows the about screen and routes its feedback button: a user the application object reports as
 * logged in opens the feedback screen, and anyone else is sent to the login screen instead.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrero.gst.common.BaseActivity;

public class AboutActivity extends BaseActivity {
	Button btnFeedback;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayout(R.layout.activity_about);
		setTitle("关于我们");
		btnFeedback = (Button) findViewById(R.id.btnFeedback);
		btnFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getCurrApplication().isLogin()){
					openActivity(FeedBackActivity.class);
				}
				else{
					openActivity(ThirdLoginActivity.class);
				}
			}
		});
	}
}
