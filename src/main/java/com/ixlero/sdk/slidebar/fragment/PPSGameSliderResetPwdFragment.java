/*
 * Lets the user change the account password. onClick checks the three input fields, shows a modal
 * progress dialog and sends the old and new passwords with the auth cookie to a reset endpoint.
 * The response handler dismisses the dialog; on code A00000 it stores the new auth cookie returned
 * in data, passes phone, cookie and new password to PPSGameappManager.noticeUpdateUser, and closes
 * the activity. newPassword and prgdialog are fields because the handler needs them after onClick
 * returns.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderResetPwdFragment extends Fragment implements OnClickListener{
	private Button okBtn;
	private TextView oldPwdTF;
	private TextView newPwdTF;
	private TextView againNewPwdTF;
	/**
	 * Copy of the typed new password for the success handler; set on every OK click, even when a
	 * later check stops the request.
	 */
	private String newPassword;
	private PPSProgressDialog prgdialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				PPSResourcesUtil
						.getLayoutId(
								getActivity(),
								"sliderbar_ppsgame_fragment_resetpassword"),
				null);
		oldPwdTF = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "game_reset_input1_tf"));
		newPwdTF = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "game_reset_input2_tf"));
		againNewPwdTF = (TextView) view.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "game_reset_input3_tf"));
		okBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "game_reset_ok_btn"));
		okBtn.setOnClickListener(PPSGameSliderResetPwdFragment.this);
		
		initTile(view);
		return view;
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == okBtn){
			String oldPwd = oldPwdTF.getText().toString();
			String newPwd = newPwdTF.getText().toString();
			newPassword = newPwd;
		    String newPwdCheck = againNewPwdTF.getText().toString();
			// An empty old password stops here with a toast, and no request is sent.
			if(oldPwd == null || oldPwd.equals("")){
				Toast.makeText(
						getActivity(),
						PPSResourcesUtil
								.getStringId(
										getActivity(),
										"sliderbar_reset_pwd_pls_input_old"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The new password needs at least 6 characters: "abcde" (5) is rejected, "abcdef"
			// passes.
			if(newPwd.length() < 6){
				Toast.makeText(
						getActivity(),
						PPSResourcesUtil
								.getStringId(
										getActivity(),
										"sliderbar_resetpwd_tip1"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The confirmation field must match the new password exactly.
			if(!newPwd.equals(newPwdCheck)){
				Toast.makeText(
						getActivity(),
						PPSResourcesUtil
								.getStringId(
										getActivity(),
										"sliderbar_resetpwd_tip2"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Neither back nor an outside touch cancels the dialog, so it stays until a handler
			// dismisses it.
			prgdialog = PPSProgressDialog.createDialog(getActivity(), "sliderbar_ppsgame_progress_dialog");
			prgdialog.setCancelable(false);
			prgdialog.setCanceledOnTouchOutside(false);
			prgdialog.setMessage(this.getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "asking")));
			prgdialog.show();
			
			AsyncHttpClient request = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("authcookie", User.getInstance().authCookie);
			params.put("oldpass", oldPwd);
			params.put("newpass", newPwd);
			params.put("agenttype", "39");
			// A token extra on the host activity's intent is forwarded only when it is non-empty.
			if(!StringUtil.isEmpty(getActivity().getIntent().getStringExtra("token"))){
				params.put("token",getActivity().getIntent().getStringExtra("token"));
			}
			request.get("https://account.sdkvendor.example/apis/user/reset_passwd.action", params,
					callBack);
		}
		
	}
	/**
	 * Both paths dismiss prgdialog first. Code A00000 shows the success toast, A00005 shows a
	 * fixed failure string, and any other code shows the server's msg; a JSON error or network
	 * failure shows the generic failure toast.
	 */
	private JsonHttpResponseHandler callBack = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			prgdialog.dismiss();
      
		try {
			
			String responseStatus = response.getString("code");
			if (responseStatus.equals("A00000")) {
					Toast.makeText(
							PPSGameSliderResetPwdFragment.this.getActivity(),
							PPSResourcesUtil.getStringId(
									PPSGameSliderResetPwdFragment.this.getActivity(),
									"sliderbar_pwd_modify_successful"),
							Toast.LENGTH_SHORT).show();
				// The cookie is replaced before noticeUpdateUser is called, so the update carries
				// the new cookie.
				User.getInstance().authCookie = response
						.getJSONObject("data").getString("authcookie");
				PPSGameappManager.getInstance().noticeUpdateUser(
						PPSGameSliderResetPwdFragment.this.getActivity(),
						User.getInstance().phone,
						User.getInstance().authCookie, newPassword);
				// The activity closes only on success; on every other outcome the form stays open
				// for another try.
				PPSGameSliderResetPwdFragment.this.getActivity().finish();

			} else if (responseStatus.equals("A00005")) {
				Toast.makeText(
						PPSGameSliderResetPwdFragment.this.getActivity(),
						PPSResourcesUtil.getStringByName(
								PPSGameSliderResetPwdFragment.this.getActivity(),
								"slidebar_resetpasswod_fail"),
						Toast.LENGTH_SHORT).show();
			} else {
				String msg = response.getString("msg");
				Toast.makeText(
						PPSGameSliderResetPwdFragment.this.getActivity(),
						msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			Toast.makeText(
					PPSGameSliderResetPwdFragment.this.getActivity(),
					PPSResourcesUtil.getStringId(
							PPSGameSliderResetPwdFragment.this.getActivity(),
							"sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT)
					.show();
		}}

		@Override
		public void onFailure(Throwable error) {
			prgdialog.dismiss();
			Toast.makeText(
					PPSGameSliderResetPwdFragment.this.getActivity(),
					PPSResourcesUtil.getStringId(
							PPSGameSliderResetPwdFragment.this.getActivity(),
							"sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT)
					.show();
		}
	};
	
	/**
	 * Wires the title bar with the reset title: back finishes this activity, and close needs a
	 * PPSGameSlidebarCommonActivity host for its cast to finishAll.
	 */
	private void initTile(View root) {
		ImageView back = (ImageView) root.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button close  = (Button)root.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView title = (TextView) root.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
		title.setText(
				getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "ppsgame_pop_reset_title")));
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				getActivity().finish();
			}});
		close.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
			}});
	}
}
