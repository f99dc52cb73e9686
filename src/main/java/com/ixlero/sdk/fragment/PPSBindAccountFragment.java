/*
 * Form that binds the current guest account to an email and password. onCreate reads the cached
 * user and the "callback" and "showWelcome" arguments, and onCreateView wires the back and bind
 * buttons. onClick validates the input, shows the loading dialog through the fragment listener and
 * calls guestBindAccount. After a successful bind the platform listener gets loginResult or
 * leavePlatform depending on the callback flag. The guest flag is then cleared, the credentials
 * are saved, a bind event is sent and the activity closes.
 */
package com.ixlero.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.PPSStringUtil;

public class PPSBindAccountFragment extends Fragment implements View.OnClickListener{
	
	private Button backBtn;
	private Button bindAccount;
	private EditText userNameText;
	private EditText passwordText;
	/**
	 * Set in onCreate and replaced by the user fetched after a successful bind; the back button
	 * reports a login only when this is non-null.
	 */
	private PPSUser user = null;
	/**
	 * Read from the "callback" argument, which PPSBindDialogFragment sets to true so the game
	 * receives a login result on exit.
	 */
	private boolean isCallBack = false;
	private boolean showWelCome = false;
	private PPSFragmentListener fragmentListener;
	private String loadingString = "";
	
	public PPSBindAccountFragment(PPSFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}
	
	/**
	 * Checks the email first, then the password, showing a toast for the first failure only.
	 * Returns true only when both pass.
	 */
	private boolean verificationUserInfo(String username, String password){
		if(!PPSStringUtil.isEmail(username)){
			GeneraryUsing.showToast(getActivity(), 
					getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "ppsgame_bind_email_wrong")));
			return false;
		}else if(!PPSStringUtil.isValidPassword(password)){
			GeneraryUsing.showToast(getActivity(),
					getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "ppsgame_bind_password_wrong")));
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Back reports a login with code 1 only when a callback is expected and a user exists;
		// otherwise it tells the game the player left. Either way the host activity closes.
		if (backBtn.getId() == v.getId()) {
			if (isCallBack && user != null) {
				PPSPlatform.getInstance().getListener().loginResult(1, user);
			} else {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			getActivity().finish();
		}
		if(bindAccount.getId() == v.getId()) {
			final String username = userNameText.getEditableText().toString();
			final String password = passwordText.getEditableText().toString();
			if (verificationUserInfo(username, password)) {
				// The dialog text is the string loaded in onCreate, and both callbacks below hide
				// it again.
				fragmentListener.showDialog(loadingString);
				// 账号绑定请求
				PPSGameLoginApi.guestBindAccount(getActivity(), username,
						password, new PPSGameApiListener<Object>() {
							@Override
							public void loadFailed(String errormsg) {
								fragmentListener.hiddenDialog();
								GeneraryUsing.showToast(getActivity(),
										errormsg);
							}

							@Override
							public void loadFinish(Object obj) {
								fragmentListener.hiddenDialog();
								// The user is read again after binding so the login result carries
								// the bound account.
								user = PPSGameLoginApi.getUser();
								if (user != null) {
									if (isCallBack) {
										PPSPlatform
												.getInstance()
												.getListener()
												.loginResult(
														1,
														user);
										// The welcome screen is shown only on the callback path,
										// using the email just entered.
										if (showWelCome) {
											GeneraryUsing.showWelcomeGame(getActivity(), username);
										}
									} else {
										PPSPlatform.getInstance().getListener()
												.leavePlatform();
									}
								}
									// The toast, guest flag reset, credential save and bind event
									// run even when no user is returned; only the listener call
									// depends on the user.
									GeneraryUsing
											.showToast(
													getActivity(),
													PPSResourcesUtil
															.getStringFormResouse(
																	getActivity(),
																	"ppsgame_bind_account_success"));
									GeneraryUsing.setGuestFlag(getActivity(),
											false);
									PPSGameLoginApi.GUESTISLOGIN = false;
									// 保存用户名和密码
									GeneraryUsing.saveLoginUser(getActivity(),
											username, password);
									new PPSMobileStatus(
											getActivity()
													.getApplicationContext())
											.guestBindEvent();
									getActivity()
											.finish();

							}

						});
			}
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = PPSGameLoginApi.getUser();
		loadingString = getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "ppsgame_bind_account"));
		// getArguments() returning null would throw here, so the fragment must be given a Bundle.
		// A missing flag reads as false.
		isCallBack = getArguments().getBoolean("callback",false);
		showWelCome = getArguments().getBoolean("showWelcome", false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_bind"), container, false);
		backBtn = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "bind_back"));
		backBtn.setOnClickListener(this);
		bindAccount = (Button)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_bind_btn"));
		bindAccount.setOnClickListener(this);
		userNameText = (EditText) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "bind_username"));
		passwordText = (EditText)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "bind_password"));
		return v;
	}
	 
}
