/*
 * Shows a page inside a BaseWebView, with a title bar, a looping loading animation and a
 * tap-to-retry failure view; the address comes from the hosting activity's intent extra "url".
 * onCreateView builds the screen and starts the load. The inner WebViewClient then drives what is
 * shown through the shared isLoadSuccessful flag: onReceivedError clears it, and onPageFinished
 * reads it to either hide the progress panel or show the failure image and text. A tap on either
 * failure view calls reloadWebview, which sets the flag again and reloads the same address.
 * Network images stay blocked until a page finishes.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.BaseWebView;

public class SlidebarCommonWebviewFragment extends Fragment implements OnClickListener{
	BaseWebView webview ;
	private String forumUrl;
	private View forumProgressBar;
	private LinearLayout forumProgressLayout;
	private TextView forumEmptyText;
	private ImageView emptyImg;
	/**
	 * Starts true and only onReceivedError clears it. Once it is cleared, every later
	 * onPageFinished shows the failure view until reloadWebview sets it back.
	 */
	private boolean isLoadSuccessful = true;
	
	/**
	 * The back arrow closes only the hosting activity. The back-to-game button casts the activity
	 * to PPSGameSlidebarCommonActivity and calls finishAll, so this fragment must be hosted by
	 * that activity type.
	 */
	private void initTile(View baseView) {
		ImageView back = (ImageView) baseView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button backGame = (Button) baseView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView title = (TextView) baseView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
		title.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_account_recharge_function_news")));
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		backGame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no layout params from container are applied to the root.
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "slidebar_ppsgame_commonwebviewfragment"), null);
		webview = (BaseWebView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "slidebar_common_webview"));
		// When the layout has no web view, no other view is bound and no load starts; the bare
		// inflated view is returned.
		if (webview != null) {
			forumProgressLayout = (LinearLayout) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_commonwebview_progress_layout"));
		    forumProgressBar = view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "silder_commonwebview_load_more_anim"));
		    // The cast requires the animation view's background to be an AnimationDrawable. It is
		    // started once and keeps running; only visibility changes hide it.
		    AnimationDrawable background = (AnimationDrawable) forumProgressBar.getBackground();
			background.start();
			forumEmptyText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_commonwebview_empty_txt"));
			emptyImg = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_commonwebview_load_fail"));
			forumEmptyText.setOnClickListener(this);
			emptyImg.setOnClickListener(this);
			
			WebSettings m_webSettings = webview.getSettings();
			m_webSettings.setJavaScriptEnabled(true);
			m_webSettings.setLoadWithOverviewMode(true);
			m_webSettings.setUseWideViewPort(true);
			// Images are held back while the page loads, and onPageFinished lifts the block.
			m_webSettings.setBlockNetworkImage(true);
			m_webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			
			webview.setWebViewClient(new PPSGameSliderCommonWebviewClient());
			webview.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_ppsgame_bg"));
			forumUrl = getActivity().getIntent().getStringExtra("url");
			// Without a url extra nothing is loaded and the loading panel stays up.
			if (forumUrl!= null) {
				webview.loadUrl(forumUrl);
			}
			initTile(view);
			
			webview.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean flag = false;
					// Only the key-down half of a press is handled, so one back press moves one
					// step in history. With no history the listener returns false and the activity
					// handles back as usual.
					if (event.getAction() == KeyEvent.ACTION_DOWN){
						if (keyCode==KeyEvent.KEYCODE_BACK && webview.canGoBack()){
							webview.goBack();
							flag = true;
						}
					}
					return flag;
				}
			});
		}
		
		return view;
	}
	
	private class PPSGameSliderCommonWebviewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isLoadSuccessful) {
				forumProgressLayout.setVisibility(View.GONE);
			}else{
				forumProgressLayout.setVisibility(View.VISIBLE);
				forumProgressBar.setVisibility(View.GONE);
				emptyImg.setVisibility(View.VISIBLE);
				forumEmptyText.setVisibility(View.VISIBLE);
			}
			// Network images are unblocked after every finished load, failed ones included.
			WebSettings webSettings = webview.getSettings();
			webSettings.setBlockNetworkImage(false);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isLoadSuccessful = false;
			
			// On a failing URL with a fragment, load it without the fragment and then go back
			if (failingUrl.contains("#")) {
				// Only the part before the first # is loaded: for example "a.html#b" splits into
				// "a.html" and "b", and "a.html" is loaded.
				String[] split = failingUrl.split("#");
				String baseUrl = split[0];
				view.loadUrl(baseUrl);
				// the step back comes 400 ms later, while the screen's thread goes on
				webview.postDelayed(new Runnable() {
					public void run() {
						webview.goBack();
					}
				}, 400);
			}
			// The failing address, fragment included, is passed to Utils.saveFailInfoToDB on every
			// error.
			Utils.saveFailInfoToDB(getActivity(), failingUrl);
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded in this same web view, and returning true tells WebView
			// the request has been handled.
			view.loadUrl(url);
			return true;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		// Compared by identity, so only the failure text and the failure image trigger a reload.
		if (forumEmptyText == v || emptyImg == v) {
			reloadWebview();
		}
	}

	private void reloadWebview() {
		// The flag is reset before loading, so the next onPageFinished hides the progress panel
		// unless another error arrives first.
		isLoadSuccessful = true;
		forumEmptyText.setVisibility(View.GONE);
		emptyImg.setVisibility(View.GONE);
		forumProgressBar.setVisibility(View.VISIBLE);
		webview.loadUrl(forumUrl);
	}
}
