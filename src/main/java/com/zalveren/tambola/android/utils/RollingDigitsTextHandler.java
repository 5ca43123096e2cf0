/*
 * Animates a TextView counting up from a start value to a target over about 300 ms. The
 * constructor works out the per-tick step and sends the first message; handleMessage shows the
 * current value, adds the step and reposts itself every 10 ms until the target is reached, then
 * shows the exact target.
 */
package com.zalveren.tambola.android.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class RollingDigitsTextHandler extends Handler {
	private final static int DURATION = 300;
	private final static int INTERVAL = 10;

	private final TextView textView;
	private final int digitValue;
	private int currentValue;
	private int stepValue;
	private int count = DURATION / INTERVAL;

	public RollingDigitsTextHandler(TextView textView, int digitValue) {
		this(textView, digitValue, 0);
	}

	public RollingDigitsTextHandler(TextView textView, int digitValue,
			int beginValue) {
		super();
		this.textView = textView;
		this.digitValue = digitValue;
		this.currentValue = beginValue;

		try {
			
			int total = this.digitValue - this.currentValue;

			// From 0 to 1000, count is 30 and the step is 33; a difference under 30 is taken in
			// one step, so the target appears on the second tick.
			if (total >= count) {
				this.stepValue = total / count;
			} else {
				this.stepValue = total;
			}

			this.sendEmptyMessage(0);
		} catch (Exception e) {

		}
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (currentValue < digitValue) {
				textView.setText(String.valueOf(currentValue));
				currentValue += stepValue;

				this.sendEmptyMessageDelayed(0, INTERVAL);
			} else {
				textView.setText(String.valueOf(digitValue));
			}
		} catch (Exception e) {

		}
	}
}
