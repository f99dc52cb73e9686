/*
 * Three-button prompt offering to bind a guest account. Bind opens PPSBindAccountFragment with
 * "callback" set to true plus the welcome flag. The unbind button reports the current user, or
 * leaving, to the platform listener and closes the activity. Change user swaps in
 * PPSLoginFragment. Every screen change goes through the PPSFragmentListener given at
 * construction.
 */
package com.ixlero.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSBindDialogFragment extends Fragment implements View.OnClickListener{

	private Button bindBtn;
	private Button unBindBtn;
	private Button changeUser;
	/**
	 * Never changed here, so the bind form is always told to show the welcome screen after a
	 * successful bind.
	 */
	private boolean showWelcome = true;
	private PPSFragmentListener fragmentListener;
	
	public PPSBindDialogFragment(PPSFragmentListener fragmentListener) {
		this.fragmentListener = fragmentListener;
	}
	
	@Override
	public void onClick(View v) {
		if (bindBtn.getId() == v.getId()) {
			PPSBindAccountFragment fragment = new PPSBindAccountFragment(fragmentListener);
			Bundle bundle = new Bundle();
			bundle.putBoolean("callback", true);
			bundle.putBoolean("showWelcome", showWelcome);
			fragment.setArguments(bundle);
			// switchFragment gets this fragment and its replacement.
			fragmentListener.switchFragment(PPSBindDialogFragment.this, fragment);
		}else if(unBindBtn.getId() == v.getId()) {
			// Declining to bind hands any cached user back to the game as login result 1, as the
			// bind form's back button does when callback is true.
			PPSUser user = PPSGameLoginApi.getUser();
			if (user != null) {
				PPSPlatform.getInstance().getListener().loginResult(1, user);
			} else {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			getActivity().finish();
		}
		else if(changeUser.getId() == v.getId()) {
			// The login fragment shares the same listener, so it can switch screens in turn.
			PPSLoginFragment fragment = new PPSLoginFragment(fragmentListener);
			fragmentListener.switchFragment(PPSBindDialogFragment.this, fragment);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_bind_dialog"), container, false);
		bindBtn = (Button)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_bind_account"));
		bindBtn.setOnClickListener(this);
		unBindBtn = (Button)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_unbind_account"));
		unBindBtn.setOnClickListener(this);
		changeUser = (Button) v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_change_user"));
		changeUser.setOnClickListener(this);
		return v;
	}
}
