/*
 * Customer-service hotline screen: inside the base frame with its title set, the call button
 * passes a fixed number to CommonMethod.CallPhone.
 */
package com.belrero.gst;

import android.os.Bundle;
import android.view.View;

import com.belrero.gst.common.BaseActivity;
import com.belrero.gst.common.CommonMethod;

/**
 * 粤通卡客服热线：点击拨打客服电话
 */
public class YTCardCustomerServiceActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before the button lookup below, because btnCall exists only once this
		// layout is inflated.
		setBaseContentLayout(R.layout.ytcard_customerservice);
		setTitle("客服热线");
		findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonMethod.CallPhone(YTCardCustomerServiceActivity.this, "000-00000");
			}
		});
	}
}
