/*
 * Builds a help screen around a WebView with a loading panel, an error panel and a help button.
 * onCreateView inflates the layout, then initCustomViews binds the views and configures the web
 * view, then initTile sets up the title bar; this order matters because initCustomViews reads
 * customView. No page is loaded at creation. The fixed help address loads only when the help
 * button is pressed with a network connection, or when the error panel is tapped. The inner
 * WebViewClient hides the loading panel when a page finishes and shows the error panel on any
 * error.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.util.VersionFunctionManager;

public class SlidebarCustomFragment extends Fragment implements OnClickListener{
	private WebView customWebview;
	private LinearLayout customEmptyText;
	private Button helpBtn;
	/**
	 * Assigned in onCreateView before initCustomViews runs, and every lookup there depends on it.
	 */
	View customView;
	private LinearLayout customProgressLayout;
	private View customProgressBar;
	private LinearLayout helpLayout;
	
	private void initCustomViews(){
		customWebview = (WebView) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_custom_webview"));
		customProgressLayout = (LinearLayout) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_custom_progress_layout"));
		helpLayout =  (LinearLayout) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_custom_help_layout"));
		helpBtn = (Button) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_custom_help"));
		
		// The cast requires this view's background to be an AnimationDrawable; it is started here
		// and only hidden later, never stopped.
		customProgressBar = customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "silder_load_more_anim"));
		AnimationDrawable background = (AnimationDrawable) customProgressBar.getBackground();
		background.start();
		customEmptyText = (LinearLayout) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_custom_empty_txt"));
		
		WebSettings m_webSettings = customWebview.getSettings();
		m_webSettings.setJavaScriptEnabled(true);
		m_webSettings.setLoadWithOverviewMode(true);
		m_webSettings.setUseWideViewPort(true);
		// Caching is off, so each load of the help page goes to the network.
		m_webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Images stay blocked until onPageFinished clears the flag.
		m_webSettings.setBlockNetworkImage(true);
		m_webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		
		// Creates the cookie sync singleton, then removes every stored cookie. CookieManager is
		// process-wide, so this affects all web views in the app, not only this one.
		CookieSyncManager.createInstance(getActivity());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		customWebview.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_ppsgame_bg"));
		
		customWebview.setWebViewClient(new PPSGameSliderCustomWebViewClient());
		
		customEmptyText.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
	}
	
	private void initTile(View view) {
		// The title bar is shown only when VersionFunctionManager.version_3_0 is set, but its
		// buttons are bound either way.
		if (VersionFunctionManager.version_3_0) {
			view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_ppsgame_title_id")).setVisibility(View.VISIBLE);
		} else{
			view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_ppsgame_title_id")).setVisibility(View.GONE);
		}
		ImageView back = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button backGame = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView title = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
		title.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_tab_title_custom")));
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// finishAll needs the hosting activity to be a PPSGameSlidebarCommonActivity; with any
		// other host the cast throws ClassCastException.
		backGame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
			}
		});
	}
	private class PPSGameSliderCustomWebViewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The progress panel is hidden when a page finishes, whether or not an error occurred.
			// A shown error panel stays until it is tapped.
			customProgressLayout.setVisibility(View.GONE);
			customProgressBar.setVisibility(View.GONE);
			WebSettings webSettings = customWebview.getSettings();
			webSettings.setBlockNetworkImage(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only the error panel is shown here; onPageFinished still hides the loading panel
			// afterwards.
			customEmptyText.setVisibility(View.VISIBLE);
			Utils.saveFailInfoToDB(getActivity(), failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is kept inside this web view, and returning true marks the navigation as
			// handled.
			view.loadUrl(url);
			return true;
		}
		
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		customView =  inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_fragment_custom"), null);
		initCustomViews();
		initTile(customView);
		
		return customView;
	}


	@Override
	public void onClick(View v) {
		// The error panel is matched by view id, so any clicked view with the same id matches it.
		// The help button is matched by identity.
		if (customEmptyText.getId() == v.getId()) {
			customEmptyText.setVisibility(View.GONE);
			customProgressLayout.setVisibility(View.VISIBLE);
			// A retry always loads the fixed help address, whatever page was open before.
			customWebview.loadUrl("http://m.53kf.com/ACCOUNT_ID/54/1");
		}
		else if (helpBtn == v) {
			// The help page loads only with a network connection. Offline, a toast is shown and
			// the help layout stays visible.
			boolean networkAvailable = GeneraryUsing.isNetworkAvailable(getActivity());
			if (networkAvailable) {
				customWebview.loadUrl("http://m.53kf.com/ACCOUNT_ID/54/1");
				helpLayout.setVisibility(View.GONE);
				// After the load starts, a "position" value of "13" is posted through
				// PostDataUtil.
				PostDataUtil.post(getActivity(), "position", "13");
			}else{
				Toast.makeText(getActivity(), getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "sliderbar_recharge_inquuiry_str8")), 2).show();
			}
		}
	}
}
