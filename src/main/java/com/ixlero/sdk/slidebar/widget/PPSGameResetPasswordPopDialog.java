/*
 * Collects an old password, a new password and its confirmation, then asks a remote endpoint to
 * change the password. The OK button is enabled only while the three fields pass a length check,
 * rechecked after every edit. A tap compares the new password with its confirmation, locks the
 * form and sends a GET with the session cookie. Every reply or failure shows a toast and dismisses
 * the dialog, and a success also stores the returned cookie in the shared User instance.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameResetPasswordPopDialog extends Dialog implements View.OnClickListener {
	/**
	 * Used for resource lookups and toasts, including from the HTTP callbacks.
	 */
	private Context context;
	/**
	 * Old password, sent as oldpass.
	 */
	private EditText tf1;
	/**
	 * New password, sent as newpass.
	 */
	private EditText tf2;
	/**
	 * Confirmation, compared with tf2 only on tap.
	 */
	private EditText tf3;
	private Button okBtn;
	private View closeBtn;

	public PPSGameResetPasswordPopDialog(Context context) {
		super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		this.context = context;
	}

	/**
	 * One watcher is shared by all three fields, so any edit re-runs checkBtnState.
	 */
	private TextWatcher watchTxt = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			checkBtnState();
		}
	};

	private void checkBtnState() {
		String str1 = tf1.getText().toString();
		String str2 = tf2.getText().toString();
		String str3 = tf3.getText().toString();

		// Old password must be non-empty and both new entries at least 6 chars; whether they match
		// is not checked here. Old "a", new "abcdef", confirm "abc" leaves the button disabled.
		if (str1.length() > 0 && str2.length() >= 6 && str3.length() >= 6) {
			okBtn.setEnabled(true);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "ppsgame_back_btn_selector"));
		} else {
			okBtn.setEnabled(false);
			okBtn.setBackgroundResource(PPSResourcesUtil.getDrawableId(context, "sliderbar_pps_bg_coner_cell4"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeBtn) {
			dismiss();
		} else if (v == okBtn) {
			final String oldPw = tf1.getText().toString();
			final String newPw = tf2.getText().toString();
			String ckPw = tf3.getText().toString();
			// A mismatch only shows a toast; the fields stay editable and nothing is sent.
			if (newPw.equals(ckPw)) {
				// Disabling the button and fields before the request stops a second tap from
				// sending again; they are never re-enabled because every outcome dismisses.
				okBtn.setEnabled(false);
				okBtn.setBackgroundResource(PPSResourcesUtil.getColorId(context, "slidebar_gray"));
				tf1.setEnabled(false);
				tf2.setEnabled(false);
				tf3.setEnabled(false);
				okBtn.setText(PPSResourcesUtil.getStringId(context, "asking"));
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				// The current session cookie identifies the user to the endpoint.
				params.put("authcookie", User.getInstance().authCookie);
				params.put("oldpass", oldPw);
				params.put("newpass", newPw);
				client.get("https://passport.example/apis/user/reset_passwd.action", params, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error) {
						Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT).show();
						dismiss();
					}

					@Override
					public void onSuccess(JSONObject response) {
						try {
							// A missing code throws JSONException and takes the failure path
							// below.
							String code = response.getString("code");
							if (code.equals("A00000")) {
								Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_modify_successful"), Toast.LENGTH_SHORT).show();
								JSONObject data = response.getJSONObject("data");
								// Keeps the cookie from the response data in the shared User
								// instance for later requests.
								User.getInstance().authCookie = data.getString("authcookie");
								dismiss();
							} else if (code.equals("P00104")) {
								// 原密码错误
								Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_wrong"), Toast.LENGTH_SHORT).show();
								dismiss();
							} else {
								Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT).show();
								dismiss();
							}
						} catch (JSONException e) {

							Toast.makeText(context, PPSResourcesUtil.getStringId(context, "sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT).show();
							dismiss();
							e.printStackTrace();
						}
					}
				});
			} else {
				Toast.makeText(context, PPSResourcesUtil.getStringId(context, "pwd_not_same"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_reset_password"));
		closeBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_reset_close_btn"));
		okBtn = (Button)findViewById(PPSResourcesUtil.getViewID(context, "game_reset_ok_btn"));
		tf1 = (EditText)findViewById(PPSResourcesUtil.getViewID(context, "game_reset_input1_tf"));
		tf2 = (EditText)findViewById(PPSResourcesUtil.getViewID(context, "game_reset_input2_tf"));
		tf3 = (EditText)findViewById(PPSResourcesUtil.getViewID(context, "game_reset_input3_tf"));
		closeBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		tf1.addTextChangedListener(watchTxt);
		tf2.addTextChangedListener(watchTxt);
		tf3.addTextChangedListener(watchTxt);
		// Sets the initial button state, which is disabled while the fields are empty.
		checkBtnState();
		// Reports position 6 each time the dialog is created.
		PostDataUtil.post(context, "position", "6");
	}
}
