package com.ixlero.sdk;

import android.os.Bundle;
import android.support.v4.app.e;
import android.support.v4.app.i;

import com.ixlero.sdk.fragment.PPSUserCenterFragment;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 用户中心
 */
public class PPSUserCenterActivity extends PPSBaseFragmentActiviy {

	@Override
	public void onBackPressed() {

		e fm = getSupportFragmentManager();
		if (fm != null) {
			if (fm.d() > 1) {
				fm.c();
			} else {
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
		i fm = getSupportFragmentManager().a();
		PPSUserCenterFragment u = new PPSUserCenterFragment(this);
		fm.a(PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"), u);
		fm.a((String) null).a();
	}
}
