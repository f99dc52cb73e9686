package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebView extends WebView {

	public BaseWebView(Context context) {
		super(context);
		addJavascriptInterface(new PPSSlidebarShare(context), "ppsshare");
		WebSettings websettings =  getSettings();
		websettings.setJavaScriptEnabled(true);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addJavascriptInterface(new PPSSlidebarShare(context), "ppsshare");
		WebSettings websettings =  getSettings();
		websettings.setJavaScriptEnabled(true);
	}
	
}
