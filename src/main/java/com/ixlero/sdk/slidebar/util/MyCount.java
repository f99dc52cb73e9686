/*
 * Sixty-second countdown in one-second steps, shared through a lazily created static instance.
 * init attaches a label and button; each tick shows the seconds left in the label and hides the
 * button, and finishing restores the button. currentNum exposes the seconds left to other code.
 */
package com.ixlero.sdk.slidebar.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyCount extends CountDownTimer {

	private Button getCodeBtn;
	private TextView textView;
	public static String currentPhoneNum = "";
	public static long currentNum = 0;
	static MyCount mMyCount;

	public MyCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public static MyCount getInstance() {
		if (mMyCount == null) {
			mMyCount = new MyCount(60 * 1000, 1000);
		}
		return mMyCount;
	}

	public void init(TextView textView, Button getCodeBtn) {
		this.textView = textView;
		this.getCodeBtn = getCodeBtn;
	}

	public void mstart() {
		// Starts the shared instance, not necessarily this one.
		getInstance().start();
	}

	@Override
	public void onFinish() {
		currentNum = 0;
		// Views are optional; without init the timer still updates currentNum.
		if (textView != null && getCodeBtn != null) {
			textView.setVisibility(View.GONE);
			getCodeBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		currentNum = millisUntilFinished / 1000;
		if (textView != null && getCodeBtn != null) {
			// currentNum is read when the runnable runs, not when the tick fired.
			textView.post(new Runnable() {

				@Override
				public void run() {
					textView.setVisibility(View.VISIBLE);
					getCodeBtn.setVisibility(View.GONE);
					// If the slidebar_seconds string is missing, only the number is shown.
					textView.setText(currentNum
							+ PPSResourcesUtil.getStringByName(
									textView.getContext(), "slidebar_seconds"));
				}
			});
		}
	}

}
