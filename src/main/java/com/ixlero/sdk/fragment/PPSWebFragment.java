/*
 * Fragment showing one web page in a WebView. onCreateView inflates the layout, sets up the view
 * and calls openPage, which picks a URL and a title string key from the type argument. Every
 * navigation passes through handleUrl, which subclasses override to take over certain URLs. Page
 * progress drives the host's loading dialog, the back key steps back through web history, and the
 * back button pops the fragment.
 */
package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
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

import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 网页界面：1 客服中心，2 关于，3 用户协议，4 找回密码
 */
public class PPSWebFragment extends Fragment implements View.OnClickListener {

	private Button backBtn;
	private TextView titleText;
	private WebView mWebView;
	private String loadingString;
	protected PPSFragmentListener fragmentListener;

	public PPSWebFragment(PPSFragmentListener f) {
		this.fragmentListener = f;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			// Always returning true means the WebView never follows a link on its own. It loads
			// the link here only when handleUrl declines, so a subclass returning true stops the
			// navigation.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!handleUrl(url)) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress from 0 to 99 shows the dialog and 100 hides it, so the dialog stays up
				// until the page finishes.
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
				// Only ACTION_DOWN of the back key is consumed, and only while there is history.
				// Otherwise false passes the key on, so back on the first page keeps normal back
				// handling.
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
		// Read in onCreate, which runs before onCreateView, because openPage and the progress
		// callback both use it.
		loadingString = PPSResourcesUtil.getStringFormResouse(getActivity(),
				"ppsgame_dialog_loading");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "pps_activity_web"), container, false);
		backBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "web_back"));
		backBtn.setOnClickListener(this);
		titleText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "web_title"));
		mWebView = (WebView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "web_webview"));
		// setWebView must run before openPage so the client and progress handlers are in place for
		// the first load.
		setWebView();
		openPage();
		return view;
	}

	/**
	 * 网页要跳转的地址由界面自己处理时返回true
	 */
	protected boolean handleUrl(String url) {
		return false;
	}

	/**
	 * 按type设置标题并打开网页
	 */
	protected void openPage() {
		String url;
		String title;
		// The caller must set arguments; a missing type reads as 0 and, like any value outside
		// 1-3, falls to the default password-recovery page.
		switch (getArguments().getInt("type")) {
		case 1:// 客服中心
			url = PPSGameApiConfig.kServiceURL;
			title = "ppsgame_web_service";
			break;
		case 2:// 关于
			url = PPSGameApiConfig.AboutUrl;
			title = "ppsgame_web_about";
			break;
		case 3:// 用户协议
			url = PPSGameApiConfig.kIPhoneAgreementURL;
			title = "ppsgame_web_agreement";
			break;
		default:// 找回密码
			url = PPSGameApiConfig.findPassWord;
			title = "ppsgame_web_findpwd";
			break;
		}
		openPage(title, url);
	}

	/**
	 * 设置标题（字符串资源名），显示加载框并打开网页
	 */
	protected void openPage(String title, String url) {
		titleText.setText(PPSResourcesUtil.getStringFormResouse(getActivity(), title));
		// The dialog is shown before loadUrl so it appears at once; onProgressChanged hides it at
		// 100.
		fragmentListener.showDialog(loadingString);
		mWebView.loadUrl(url);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hiding on pause keeps a dialog from a still-loading page from staying over whatever
		// replaces this fragment.
		fragmentListener.hiddenDialog();
	}
}
