/*
 * Hosts the account screens. The type extra picks a login, bind-prompt, bind-account or agreement
 * fragment, which is added to the container as the first back-stack entry. The type is kept in a
 * field so that, at the bottom of the stack, onBackPressed can decide whether to report a guest
 * login and whether to close.
 */
package com.ixlero.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixlero.sdk.fragment.PPSBindAccountFragment;
import com.ixlero.sdk.fragment.PPSBindDialogFragment;
import com.ixlero.sdk.fragment.PPSLoginFragment;
import com.ixlero.sdk.fragment.PPSRegisterFragment;
import com.ixlero.sdk.fragment.PPSWebFragment;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 负责 登陆，注册，绑定，协议 FRAGMENT显示
 */
public class PPSUserActivity extends PPSBaseFragmentActiviy {

	public static final int LOGIN = 1;
	public static final int BINDDIALOG = 2;
	public static final int BINDACCOUNT = 3;
	public static final int ARGEEMENT = 4;

	private int type = LOGIN;

	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack();
			} else {
				if (type == BINDDIALOG && PPSGameLoginApi.getUser() != null) {
					// 返回键同“暂不绑定”：游客登录结果由此界面通知游戏
					PPSPlatform.getInstance().getListener().loginResult(1, PPSGameLoginApi.getUser());
				}
				// In LOGIN mode back does nothing at the bottom of the stack, so the login screen
				// cannot be closed this way.
				if (type == BINDDIALOG || type == BINDACCOUNT
						|| type == ARGEEMENT) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
				"pps_purchases_activity"));
		Intent intent = getIntent();
		// Defaults to LOGIN when the extra is absent; an unknown value adds no fragment at all.
		type = intent.getIntExtra("type", LOGIN);
		FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
		switch (type) {
		case LOGIN:
			PPSLoginFragment l = new PPSLoginFragment(this);
			fm.add(PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"),
					l);
			fm.addToBackStack(null).commit();
			// switchFragment hides login and pushes register as a second entry, so back returns to
			// login instead of reaching the bottom-of-stack branch.
			if (getIntent().getBooleanExtra("register", false)) {
				switchFragment(l, new PPSRegisterFragment(this));
			}
			break;
		case BINDDIALOG:
			PPSBindDialogFragment b = new PPSBindDialogFragment(this);
			fm.add(PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"),
					b);
			fm.addToBackStack(null).commit();
			break;
		case BINDACCOUNT:
			PPSBindAccountFragment bindAccount = new PPSBindAccountFragment(
					this);
			Bundle bundle = new Bundle();
			// Both flags are set false when bind-account is opened directly from this activity.
			bundle.putBoolean("callback", false);
			bundle.putBoolean("showWelcome", false);
			bindAccount.setArguments(bundle);
			fm.add(PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"),
					bindAccount);
			fm.addToBackStack(null).commit();
			break;
		case ARGEEMENT:
			PPSWebFragment web = new PPSWebFragment(this);
			Bundle mbundle = new Bundle();
			mbundle.putInt("type", 3);
			web.setArguments(mbundle);
			fm.add(
					PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"),
					web);
			fm.addToBackStack(null).commit();
			break;
		default:
			break;
		}
	}
}
