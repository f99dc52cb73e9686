/*
 * A WebView that turns on JavaScript and, on API level 17 and above, exposes a PPSSlidebarShare
 * object to page script under the name ppsshare.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class BaseWebView extends WebView {

	/**
	 * Both constructors repeat the same setup. A change to one must be copied to the other so that
	 * views built in code and inflated views behave alike.
	 */
	public BaseWebView(Context context) {
		super(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) // older WebViews let page script reach any method
			addJavascriptInterface(new PPSSlidebarShare(context), "ppsshare");
		WebSettings websettings =  getSettings();
		websettings.setJavaScriptEnabled(true);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) // older WebViews let page script reach any method
			addJavascriptInterface(new PPSSlidebarShare(context), "ppsshare");
		WebSettings websettings =  getSettings();
		websettings.setJavaScriptEnabled(true);
	}
	
}
