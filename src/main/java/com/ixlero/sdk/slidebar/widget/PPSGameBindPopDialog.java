/*
 * A dialog for binding a number. The user types a number, asks for a verification code, then
 * submits the number and code through PPSGamePopResListener. Views are looked up in onCreate, so
 * state set earlier through setInRequestBind is stored and applied only once isInit becomes true.
 * Each text change reruns checkBtnState, and onBtnClick starts a once-per-second countdown that
 * hides the get-code button until it ends.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

/**
 * 绑定弹窗
 */
public class PPSGameBindPopDialog extends Dialog implements View.OnClickListener {

	private EditText numberTF;
	private EditText codeTF;
	private View getBtn;
	private View okBtn;
	private View closeBtn;
	private Context context;
	private TextView waiteTF;
	private View inRequestTF;
	private PPSGamePopResListener listener;
	private String defaultNumber;
	/**
	 * False until onCreate has found the views. While it is false, checkRequest returns early
	 * because the view fields are still null.
	 */
	private boolean isInit;

	private String waiteText;
	Handler mHandler = new Handler();

	public PPSGameBindPopDialog(Context context, PPSGamePopResListener listener,
			String number) {
		super(context, PPSResourcesUtil.getStyleId(context,
				"slidebar_PPSProgressDialog"));
		this.context = context;
		this.listener = listener;
		this.defaultNumber = number;
		isInit = false;
		setInWaite60(false);
		setInRequestBind(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(PPSResourcesUtil.getLayoutId(context,
				"sliderbar_ppsgame_pop_bind"));
		closeBtn = this.findViewById(PPSResourcesUtil.getViewID(context,
				"game_bine_close_btn"));
		numberTF = (EditText) this.findViewById(PPSResourcesUtil.getViewID(
				context, "game_bind_input1_tf"));
		codeTF = (EditText) this.findViewById(PPSResourcesUtil.getViewID(
				context, "game_bind_input2_tf"));
		getBtn = this.findViewById(PPSResourcesUtil.getViewID(context,
				"game_bine_get_code_btn"));
		okBtn = this.findViewById(PPSResourcesUtil.getViewID(context,
				"game_bine_ok_btn"));

		waiteTF = (TextView) this.findViewById(PPSResourcesUtil.getViewID(
				context, "game_bind_waite_60"));
		inRequestTF = this.findViewById(PPSResourcesUtil.getViewID(
				context, "game_bind_in_request"));

		// Prefills the field so that, when a number is passed in, the get-code button starts out
		// enabled.
		if (this.defaultNumber != null)
			numberTF.setText(this.defaultNumber);

		closeBtn.setOnClickListener(this);
		getBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

		numberTF.addTextChangedListener(watchTxt);
		codeTF.addTextChangedListener(watchTxt);

		// Set before the check calls so that checkRequest applies the state stored by the
		// constructor or by earlier setInRequestBind calls.
		isInit = true;

		checkBtnState();
		checkWaite();
		checkRequest();
	}

	private TextWatcher watchTxt = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkBtnState();
		}
	};

	/**
	 * Get-code is enabled only when the number field has text, and OK also needs the code field to
	 * be non-empty. Example: number "123" with an empty code enables get-code and disables OK.
	 */
	private void checkBtnState() {
		boolean btn1S;
		int num1Len = numberTF.getText().toString().length();
		if (num1Len > 0) {
			getBtn.setEnabled(true);
			getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"ppsgame_back_btn_selector"));
			btn1S = true;
		} else {
			getBtn.setEnabled(false);
			getBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"sliderbar_pps_bg_coner_cell4"));
			btn1S = false;
		}

		int num2Len = codeTF.getText().toString().length();

		if (btn1S && num2Len > 0) {
			okBtn.setEnabled(true);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"ppsgame_back_btn_selector"));
		} else {
			okBtn.setEnabled(false);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"sliderbar_pps_bg_coner_cell4"));
		}
	}

	private boolean isInWaite60;

	private void checkWaite() {
	}

	private void checkRequest() {
		if (!isInit) {
			return;
		}
		// While a bind request is running, the progress view takes the OK button's place, so the
		// button cannot be pressed again.
		if (isInRequestBind) {
			okBtn.setVisibility(View.GONE);
			inRequestTF.setVisibility(View.VISIBLE);
		} else {
			okBtn.setVisibility(View.VISIBLE);
			inRequestTF.setVisibility(View.GONE);
		}

	}

	/** 倒计时与确定按钮的显示与隐藏 */
	private void showCounterDownAndOKBtn(boolean isRuning) {

		// While the countdown runs, the waiting text replaces the get-code button and OK is
		// disabled. When it ends, both swap back and OK is enabled directly, without going through
		// checkBtnState.
		if (isRuning) {
			getBtn.setVisibility(View.GONE);
			waiteTF.setVisibility(View.VISIBLE);
			okBtn.setEnabled(false);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"sliderbar_pps_bg_coner_cell4"));
		} else {
			getBtn.setVisibility(View.VISIBLE);
			waiteTF.setVisibility(View.GONE);
			okBtn.setEnabled(true);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context,
					"ppsgame_back_btn_selector"));
		}

	}

	public void setInWaite60(boolean isInWaite60) {
		this.isInWaite60 = isInWaite60;
		checkWaite();
	}

	/**
	 * May be called before the dialog is shown. The value is kept, and onCreate applies it through
	 * checkRequest.
	 */
	public void setInRequestBind(boolean isInRequestBind) {
		this.isInRequestBind = isInRequestBind;
		checkRequest();
	}

	private boolean isInRequestBind;

	@Override
	public void onClick(View v) {
		if (closeBtn == v || closeBtn.equals(v)) {
			this.dismiss();
		} else if (getBtn == v || getBtn.equals(v)) {
			String number = numberTF.getText().toString();
			// Sends result code 4 with the typed number. The countdown starts only when onBtnClick
			// is called.
			listener.pop_res_call_back(4, number);
		} else if (okBtn == v || okBtn.equals(v)) {
			String number = numberTF.getText().toString();
			String code = codeTF.getText().toString();
			// Sends result code 5 with both the number and the code.
			listener.pop_res_call_back(5, number, code);
		}
	}

	/**
	 * Seconds left in the countdown. onBtnClick resets it to 60.
	 */
	private int num = 60;
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {

			// Shows the current value and then decrements it, so the display counts from 60 down
			// to 0 over 61 ticks. After 0 is shown, num becomes -1, so the run restores the
			// buttons instead of scheduling another tick.
			waiteText = num
					+ PPSResourcesUtil.getStringByName(getContext(),
							"slidebar_get_verificationcode_once_again");
			num--;
			waiteTF.setText(waiteText);
			if (num < 0) {
				mHandler.removeCallbacks(this);
				showCounterDownAndOKBtn(false);
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public void onBtnClick() {
		num = 60;
		// The first tick comes after 100 ms, and each later tick follows 1000 ms after the one
		// before.
		mHandler.postDelayed(mRunnable, 100);
		showCounterDownAndOKBtn(true);

	}
}
