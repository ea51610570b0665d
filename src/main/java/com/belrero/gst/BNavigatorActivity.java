/*
 * Shows the route passed in the intent extras. The start and end labels each get the place name
 * and, on the next line, its latitude and longitude in brackets, read with the navigation SDK's
 * extra keys. The back button closes the screen. The extras must be present, because the bundle is
 * used without a check.
 */
package com.belrero.gst;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.BaiduNaviManager;

/**
 * 导航页：显示导航 SDK 交给 Navi 的路线（起终点名称与坐标）
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bnavigator);
		Bundle config = getIntent().getExtras();
		((TextView) findViewById(R.id.tvStart)).setText(config.getString(BaiduNaviManager.START_NAME) + "\n("
				+ config.getDouble(BaiduNaviManager.START_LAT) + ", " + config.getDouble(BaiduNaviManager.START_LNG) + ")");
		((TextView) findViewById(R.id.tvEnd)).setText(config.getString(BaiduNaviManager.END_NAME) + "\n("
				+ config.getDouble(BaiduNaviManager.END_LAT) + ", " + config.getDouble(BaiduNaviManager.END_LNG) + ")");
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
