/*
 * Shows a payment web page in a WebView and reports how it ended to the platform listener when the
 * hosting activity closes. setWebView watches each navigation for a finish prefix and a return
 * prefix. Either one sets isFinish, which decides whether closing reports result 2 at once or
 * first asks the user and then reports 3. Page progress shows and hides the host's loading dialog
 * through fragmentListener. onCreateView must find the WebView and configure it before loading the
 * loadUrl argument.
 */
package com.ixlero.sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;

public class PPSPurchasesWebFragment extends Fragment implements
		View.OnClickListener {

	private Button closeBtn;
	private WebView mWebView;
	private String loadingString;
	private boolean isLeavePlatform;

	private boolean isFinish = false;
	private PPSFragmentListener fragmentListener;
	
	public PPSPurchasesWebFragment(PPSFragmentListener listener) {
		this.fragmentListener = listener;
	}
	
	/**
	 * Before a finish or return URL is seen, only the dialog's button reports result 3 and closes.
	 * Otherwise result 2 is sent at once. Either way leavePlatform is also sent when the
	 * isLeavePlatform argument was true, and then the activity finishes.
	 */
	private void closeActivity() {
		if (!isFinish) {

			GeneraryUsing.createPPSGameDialog(getActivity(), PPSResourcesUtil
					.getStringFormResouse(getActivity(),
							"ppsgame_payment_logout_msg"), false,
					new PPSGameDailog.PPSGameDialogListener() {

						@Override
						public void onclick() {
							PPSPlatform.getInstance().getListener()
									.paymentResult(3);
							if (isLeavePlatform) {
								PPSPlatform.getInstance().getListener()
										.leavePlatform();
							}
							getActivity().finish();
						}
					});
		} else {
			PPSPlatform.getInstance().getListener().paymentResult(2);
			if (isLeavePlatform) {
				PPSPlatform.getInstance().getListener().leavePlatform();
			}
			getActivity().finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView() {
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);

				// The prefixes are chosen in order: release, then debug, then the Taiwan setting.
				// The Taiwan prefixes replace both, even in debug.
				String payOverUrl = "http://pay.vendor.example/payover";
				String returnUrl ="http://pay.vendor.example/payment/api/return_url";
				
				if (PPSConfigManager.isDebug) {
					Log.i(PPSPlatform.TAG, "url => " + url);
					payOverUrl = "http://test.pay.vendor.example/payover";
					returnUrl ="http://test.pay.vendor.example/payment/api/return_url";
				}
				if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
					payOverUrl = "http://pay.vendor-tw.example/payover";
					returnUrl = "http://pay.vendor-tw.example/pay_api/return_url/action";
				}
				// isFinish is set before closeActivity so that the close takes the result-2 path
				// with no dialog. A return URL only marks the payment finished and keeps loading.
				// Returning true for every URL means the page is always loaded through loadUrl
				// here.
				if (url.startsWith(payOverUrl)) {
					isFinish = true;
					closeActivity();
				} else if (url.startsWith(returnUrl)) {
					isFinish = true;
					view.loadUrl(url);
				}
				else 
					view.loadUrl(url);
				
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				// Returning true marks the message as handled, so console output is passed on only
				// in debug builds.
				return !PPSConfigManager.isDebug;
			}

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any progress from 0 to 99 keeps the loading dialog up, and 100 hides it.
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
				// Back steps through page history. On the first page this returns false, so the
				// key goes on to the activity.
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
		if (v.getId() == closeBtn.getId()) {
			closeActivity();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingString = PPSResourcesUtil.getStringFormResouse(getActivity(),
				"ppsgame_payment_loading");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),"pps_activity_chargecenter_web"), container, false);
		closeBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "chargecenter_close"));
		closeBtn.setOnClickListener(this);

		mWebView = (WebView) view.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "chargecenter_webview_web"));
		setWebView();
		// Arguments must have been set before the fragment is shown, because getArguments is used
		// without a null check.
		isLeavePlatform = getArguments().getBoolean("isLeavePlatform", false);
		String loadurl = getArguments().getString("loadUrl");
		if (URLUtil.isHttpUrl(loadurl)) {
			fragmentListener.showDialog(loadingString);
			mWebView.loadUrl(loadurl);
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hiding here keeps a dialog opened by page progress from staying up while the fragment is
		// paused.
		fragmentListener.hiddenDialog();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	};
	
}
