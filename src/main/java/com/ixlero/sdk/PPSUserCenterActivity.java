/*
 * Shows the user center fragment as the first back-stack entry. Back pops deeper fragments; at the
 * bottom it sends leavePlatform to the platform listener, if one is set, and finishes.
 */
package com.ixlero.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixlero.sdk.fragment.PPSUserCenterFragment;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 用户中心
 */
public class PPSUserCenterActivity extends PPSBaseFragmentActiviy {

	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack();
			} else {
				// Unlike the payment and account screens, this one checks the listener for null
				// before using it.
				if (PPSPlatform.getInstance().getListener() != null) {
					PPSPlatform.getInstance().getListener().leavePlatform();
				}
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
				"pps_purchases_activity"));
		FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
		PPSUserCenterFragment u = new PPSUserCenterFragment(this);
		fm.add(PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"), u);
		fm.addToBackStack(null).commit();
	}
}
