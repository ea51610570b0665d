/*
 * Turns a verification-code button into a countdown display: each tick locks it and shows the
 * seconds left, and finishing restores its label, clickability and selector background.
 */
package com.belrero.gst.util;

import android.widget.Button;

import com.belrero.gst.R;

/**
 * 说明：获取验证码定时器
 */
public class TimeCount extends CountDownTimerPausable {
	Button btnCode;

	public TimeCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.btnCode=button;
	}

	public void onFinish() {
		btnCode.setText("获取验证码");
		btnCode.setClickable(true);
		btnCode.setBackgroundResource(R.drawable.btn_reg_selector);
	}

	long millisUntilFinished=0;
	public void onTick(long millisUntilFinished) {
		btnCode.setClickable(false);
		btnCode.setBackgroundResource(R.drawable.btn_reg_f2);
		// Integer division truncates, so 4999 ms remaining shows as 4.
		btnCode.setText(millisUntilFinished / 1000 + "秒后重发");
	}
}
