package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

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
public class PPSThirdLoginFragment extends Fragment implements View.OnClickListener {

	private Button backBtn;
	private TextView titleText;
	private WebView mWebView;
	private String loadingString;
	private int loginType;
	private PPSFragmentListener fragmentListener;

	public PPSThirdLoginFragment(PPSFragmentListener f) {
		this.fragmentListener = f;
	}

	/**
	 * 用回调地址中的cookie登录
	 */
	private void loginByCookie(String url) {
		String cookie = Uri.parse(url).getQueryParameter("authcookie");
		fragmentListener.showDialog(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_login_loading"));
		PPSGameLoginApi.getThirdLoginInfoByCookie(getActivity(), loginType, cookie, new PPSGameApiListener<Object>() {

			@Override
			public void loadFinish(Object t) {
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

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(PPSGameApiConfig.iQiyiThirdCallBack)) {
					loginByCookie(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress >= 0 && newProgress < 100) {
					fragmentListener.showDialog(loadingString);
				} else {
					fragmentListener.hiddenDialog();
				}
			}
		});
		mWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			fragmentListener.removerFragment();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingString = PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_dialog_loading");
		loginType = getArguments().getInt("loginType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_web"), container, false);
		backBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "web_back"));
		backBtn.setOnClickListener(this);
		titleText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "web_title"));
		titleText.setText(PPSResourcesUtil.getStringFormResouse(getActivity(), "ppsgame_third_login"));
		mWebView = (WebView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "web_webview"));
		setWebView();

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(loginType));
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
		params.put("callback", PPSGameApiConfig.iQiyiThirdCallBack);
		fragmentListener.showDialog(loadingString);
		mWebView.loadUrl(Request.getUrlWithQueryString(PPSGameApiConfig.iQiyiThirdLogin, params, "UTF-8"));
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		fragmentListener.hiddenDialog();
	}
}
