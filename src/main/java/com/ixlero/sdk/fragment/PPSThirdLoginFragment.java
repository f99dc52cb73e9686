/*
 * Web login page built on PPSWebFragment's WebView. openPage loads the third-party login URL with
 * the login type, agent type and callback address. handleUrl watches every navigation; when the
 * page heads for the callback address, its authcookie value is sent to PPSGameLoginApi to sign in.
 */
package com.ixlero.sdk.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.network.Request;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方登录：打开平台的第三方登录页，页面跳到回调地址后用其中的cookie登录
 */
public class PPSThirdLoginFragment extends PPSWebFragment {

	private int loginType;

	public PPSThirdLoginFragment(PPSFragmentListener f) {
		super(f);
	}

	/**
	 * 用回调地址中的cookie登录
	 */
	private void loginByCookie(String url) {
		// getQueryParameter returns null when authcookie is absent; the request is still sent, and
		// Request turns the null into an empty query value.
		String cookie = Uri.parse(url).getQueryParameter("authcookie");
		fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_login_loading"));
		PPSGameLoginApi.getThirdLoginInfoByCookie(getActivity(), loginType, cookie, new PPSGameApiListener<Object>() {

			@Override
			public void loadFinish(Object t) {
				// Success closes the whole host activity, not just this fragment; on failure only
				// this page is popped, after the toast.
				fragmentListener.hiddenDialog();
				getActivity().finish();
			}

			@Override
			public void loadFailed(String msg) {
				fragmentListener.hiddenDialog();
				GeneraryUsing.showToast(getActivity(), msg);
				fragmentListener.removerFragment();
			}
		});
	}

	@Override
	protected boolean handleUrl(String url) {
		// Returning true stops PPSWebFragment from loading the callback URL, so the WebView never
		// shows that page.
		if (url.startsWith(PPSGameApiConfig.iQiyiThirdCallBack)) {
			loginByCookie(url);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginType = getArguments().getInt("loginType");
	}

	@Override
	protected void openPage() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(loginType));
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
		params.put("callback", PPSGameApiConfig.iQiyiThirdCallBack);
		openPage("ppsgame_third_login", Request.getUrlWithQueryString(PPSGameApiConfig.iQiyiThirdLogin, params, "UTF-8"));
	}
}
