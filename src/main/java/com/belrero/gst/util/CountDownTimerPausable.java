/*
 * A countdown that can pause and resume, built on a fresh CountDownTimer for each start. The inner
 * timer writes each tick's remaining time into millisRemaining, and the next start counts down
 * from that value.
 */
package com.belrero.gst.util;

import android.os.CountDownTimer;

/**
 * 可暂停的倒计时: pause 后 start 从剩余时间继续
 */
public abstract class CountDownTimerPausable {
	private final long countDownInterval;
	private long millisRemaining;
	private CountDownTimer timer;

	public CountDownTimerPausable(long millisInFuture, long countDownInterval) {
		this.millisRemaining = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized void start() {
		// Cancelling first means that calling start twice leaves only one underlying timer
		// running.
		if (timer != null)
			timer.cancel();
		timer = new CountDownTimer(millisRemaining, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// This field only changes on a tick, so time that passes between the last tick and
				// a pause is not subtracted on resume.
				millisRemaining = millisUntilFinished;
				CountDownTimerPausable.this.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				millisRemaining = 0;
				CountDownTimerPausable.this.onFinish();
			}
		}.start();
	}

	public synchronized void pause() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized void cancel() {
		pause();
		// After cancel, start builds a timer of 0 ms, which calls onFinish straight away.
		millisRemaining = 0;
	}

	public long getMillisRemaining() {
		return millisRemaining;
	}
}
