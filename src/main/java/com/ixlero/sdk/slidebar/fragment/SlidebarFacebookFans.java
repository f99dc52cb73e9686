/*
 * Hosts a browser screen for the address in the intent extra "form_url_tw", with back, refresh,
 * home and close buttons, a loading animation and a tap-to-retry failure view. The inner
 * WebViewClient keeps two pieces of shared state. current_url is updated on each intercepted
 * navigation. isLoadSuccessful is set when a page starts and cleared on error, and onPageFinished
 * reads it to choose between hiding the progress panel and showing the failure view. Home and
 * refresh reload home_url or current_url, but only while the progress bar is hidden, so a press
 * during a running load is ignored.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

public class SlidebarFacebookFans extends Fragment implements OnClickListener{
	private WebView webview;
	private ImageButton back;
	private ImageButton refrush;
	private ImageButton home;
	private ImageButton close;
	private View forumProgressBar;
	private LinearLayout forumProgressLayout;
	private TextView forumEmptyText;
	private ImageView emptyImg;
	private boolean isLoadSuccessful = true;
	/**
	 * home_url is fixed at creation, while current_url follows links and is what refresh reloads.
	 */
	private String home_url ="";
	private String current_url = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "slidebar_ppsgame_facebookfans"), null);
		webview = (WebView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_common_facebookfans_web"));
		back =(ImageButton) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_game_back"));
		refrush = (ImageButton) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_game_refrush"));
		home = (ImageButton) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_game_home"));
		close = (ImageButton) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "pps_game_close"));
		
		forumProgressLayout = (LinearLayout) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_facebookfans_progress_layout"));
	    forumProgressBar = view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "silder_facebookfans_load_more_anim"));
	    // The cast requires an AnimationDrawable background, and the animation keeps running while
	    // only its visibility is toggled.
	    AnimationDrawable background = (AnimationDrawable) forumProgressBar.getBackground();
		background.start();
		forumEmptyText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_facebookfans_empty_txt"));
		emptyImg = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_facebookfans_load_fail"));
		forumEmptyText.setOnClickListener(this);
		emptyImg.setOnClickListener(this);
		home.setOnClickListener(this);
		refrush.setOnClickListener(this);
		back.setOnClickListener(this);
		close.setOnClickListener(this);
		
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// The web view may store passwords and form data entered on the page.
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		webview.setWebViewClient(new PPSGameSliderWebViewClient());
		home_url = getActivity().getIntent().getStringExtra("form_url_tw");
		// Refresh before any link has been followed reloads the start page.
		current_url = home_url;
		webview.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_ppsgame_bg"));
		
		webview.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Back first steps through page history, one step per key-down. With no history
				// the key is left to the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					if (keyCode==KeyEvent.KEYCODE_BACK && webview.canGoBack()){
						webview.goBack();
						flag = true;
					}
				}
				return flag;
			}
		});
		
		webview.loadUrl(home_url);
		return view;
	}
	
	private class PPSGameSliderWebViewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Pushes in-memory cookies to persistent storage after every finished page.
			CookieSyncManager.getInstance().sync();
			// Both branches set the progress bar to GONE, which re-enables the home and refresh
			// buttons.
			if (isLoadSuccessful) {
				forumProgressLayout.setVisibility(View.GONE);
				forumProgressBar.setVisibility(View.GONE);
			}else{
				forumProgressLayout.setVisibility(View.VISIBLE);
				forumProgressBar.setVisibility(View.GONE);
				emptyImg.setVisibility(View.VISIBLE);
				forumEmptyText.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Reset at every page start, so an error affects only the load it occurred in.
			isLoadSuccessful = true;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isLoadSuccessful = false;
			
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// goBack does not pass through here, so after stepping back, refresh reloads the last
			// followed link rather than the page on screen.
			current_url = url;
			view.loadUrl(url);
			return true;
		}
	}
	private void goHomePager(){
		// A visible progress bar means a load is running, so the press is ignored.
		if (forumProgressBar.getVisibility() == View.GONE) {
			isLoadSuccessful = true;
			forumEmptyText.setVisibility(View.GONE);
			emptyImg.setVisibility(View.GONE);
			forumProgressBar.setVisibility(View.VISIBLE);
			
			webview.loadUrl(home_url);
		}
	}
	private void refrushPager(){
		if (forumProgressBar.getVisibility() == View.GONE) {
			isLoadSuccessful = true;
			forumEmptyText.setVisibility(View.GONE);
			emptyImg.setVisibility(View.GONE);
			forumProgressBar.setVisibility(View.VISIBLE);
			webview.loadUrl(current_url);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Steps back in history when possible, otherwise closes the activity.
		if (back == v) {
			if (webview.canGoBack()) {
				webview.goBack();
			}else{
				getActivity().finish();
			}
		}
		if (home == v) {
			goHomePager();
		}
		if (refrush == v) {
			refrushPager();
		}
		if (close == v) {
			getActivity().finish();
		}
		
		// Tapping the failure text or image retries current_url, the same as refresh.
		if (forumEmptyText == v || emptyImg == v) {
			refrushPager();
		}
	}
	
}
