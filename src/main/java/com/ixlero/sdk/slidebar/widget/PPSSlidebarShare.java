/*
 * Lets script in a web page share: a page calling share hands the title and content to
 * DataUtils.shareTo with the context given at construction.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixlero.sdk.slidebar.util.DataUtils;

/**
 * 网页中的分享（js对象名 ppsshare）：window.ppsshare.share(title, content)
 */
public class PPSSlidebarShare {

	private Context context;

	public PPSSlidebarShare(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void share(String title, String content) {
		DataUtils.shareTo(context, title, content, null);
	}
}
