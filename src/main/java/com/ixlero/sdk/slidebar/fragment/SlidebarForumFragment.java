/*
 * Shows a game forum page in a WebView inside a fragment, with a loading animation, a failure view
 * that reloads when tapped, and a refresh button that can be dragged around. The forum id is read
 * through GeneraryUsing; if that returns empty, it is fetched over HTTP and saved before the page
 * loads. The WebView client and the failure views share one success flag: load errors set it, the
 * page-finished callback reads it to choose the views to show, and reloads clear it. Web
 * file-upload requests open the system picker, and onActivityResult passes the picked file back
 * through a static pending callback.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.DensityUtil;
import com.ixlero.sdk.slidebar.util.FileUtils;
import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.LocalStorageProvider;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PrefUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.viewpagerindicator.ViewPagerCompat;
import com.ixlero.sdk.slidebar.widget.BaseWebView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the JavaScript setting turned on in initForumViews.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SlidebarForumFragment extends Fragment implements OnClickListener,OnTouchListener {

	View forumView;
	ViewGroup layoutRootView;
	Button refreshBtn;
	
	private BaseWebView webView ;
	private String forumUrl;
	private LinearLayout forumProgressLayout;
	private View forumProgressBar;
	private TextView forumEmptyText;
	
	/**
	 * Static, so it is shared by every instance of this fragment. It holds at most one pending
	 * upload: openFileChooser only stores a callback while this is null, and each branch of
	 * onActivityResult sets it back to null after answering.
	 */
	public static ValueCallback<Uri> mUploadMessage;     // 表单的数据信息  
	
	private void choosePic() {
 
        String title = getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_select_upload"));  
        
        // 创建图片类型的Intent  
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);  
        innerIntent.setType("image/*");
        
        Intent chooser = Intent.createChooser(innerIntent, title);  
        
        // The request code records which path resolver onActivityResult should use for the
        // returned Uri: 2 below API 19 and 3 from API 19 on.
        if(Build.VERSION.SDK_INT < 19){
        	startActivityForResult(chooser, 2);
        }else{
        	startActivityForResult(chooser, 3);
        }
        
    }  
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		Uri  uri ;
		// A cancelled pick or an intent with no data ends up in the no-Uri branch below.
		if(intent != null &&  resultCode ==  Activity.RESULT_OK ){
			uri = intent.getData(); 
		}else{
			uri = null;
		}
		
		String url = "";
		Uri result = null;
		
		if(uri != null){
			try {
				if(requestCode == 2){
					url = LocalStorageProvider.uri2Path(getActivity(), uri);
				}
				
				if(requestCode == 3){
					url = FileUtils.getPath(getActivity(), uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			File file = new File(url);
			// A file that FileUtils.isLarge5M rejects is not uploaded.
			if(FileUtils.isLarge5M(file)){
				ClipBoradUtil.showToast(getActivity(),"slidebar_photo_too_big");
				// release the pending callback so a new file can be chosen later
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				}
			}else{
				result = Uri.fromFile(file);
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(result);
					mUploadMessage = null;
				}
			}
			
		}else{
			// The callback is still answered here, which clears the pending slot so a later upload
			// request is accepted.
			intent = new Intent(); 
			
			File file = new File(""); 
			result = Uri.fromFile(file);
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
			
		} 
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		// The failure text and the failure image are the only views registered for clicks, and
		// both run the same reload.
		if(forumEmptyText == v || emptyImg == v ){ 
			reloadWebview();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		forumView =  inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_activity_forum"), null);
		initForumViews();
		return forumView;
	}
	
	/**
	 * Walks back through the WebView history first. With no history left, it finishes the activity
	 * and kills the whole process.
	 */
	public void onKeyDown() {
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			getActivity().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	private void initForumViews() {
		try {
			layoutRootView = (ViewGroup) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_forum_layout_root"));
			refreshBtn = (Button) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_forum_refresh_btn"));
			webView = (BaseWebView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_forum_webview"));
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			forumProgressLayout  = (LinearLayout) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_forum_progress_layout"));
			forumProgressBar = forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "silder_load_more_anim"));
			// The loading indicator's background must be an AnimationDrawable, otherwise this cast
			// throws and the catch below skips the rest of the setup.
			AnimationDrawable drawable = (AnimationDrawable) forumProgressBar.getBackground();
			drawable.start();
			forumEmptyText = (TextView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_forum_empty_txt"));
			emptyImg = (ImageView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_forum_load_fail"));

			WebSettings webSeting = webView.getSettings();
			webSeting.setJavaScriptEnabled(true);
			webSeting.setLoadWithOverviewMode(true);
			webSeting.setUseWideViewPort(true);
			// Pages are always fetched from the network instead of the cache.
			webSeting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// Network images stay blocked until onPageFinished lifts the block, so the page text
			// loads before its pictures.
			webSeting.setBlockNetworkImage(true);
			webSeting.setJavaScriptCanOpenWindowsAutomatically(true);

			webView.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_ppsgame_bg"));
			webView.setWebViewClient(new PPSGameSliderWebViewClient());
			webView.setWebChromeClient(new PPSGameSliderChromeClient());

			webView.setDownloadListener(new DownloadListener() {

				@SuppressLint("NewApi")
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,long contentLength) {
					if (url != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}
				}
			});
        
			// Cookies are cleared each time the views are built, so every session starts with an
			// empty cookie store.
			CookieSyncManager.createInstance(getActivity());  
			CookieManager.getInstance().removeAllCookie();
			
			// An empty id means no id is available yet, so it is fetched first; otherwise the
			// forum URL is built and loaded at once.
			String fid = GeneraryUsing.getFid(getActivity());
			if (fid.equals("")) {
				loadFidAndOpenWeb();
			} else {
				forumUrl = GeneraryUsing.get_forumUrl(fid);
				webView.loadUrl(forumUrl);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		forumEmptyText.setOnClickListener(this);
		emptyImg.setOnClickListener(this);
		refreshBtn.setOnTouchListener(this);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	/**
	 * Asks the server for the forum id that matches the current game id. On success the id is
	 * saved in preferences under "fid" and the forum URL built from it is loaded. A network
	 * failure or a response without "fid" shows the failure view.
	 */
	private void loadFidAndOpenWeb(){
		AsyncHttpClient client =new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id",User.getInstance().gameId);
		
		client.get("http://mobile.sidebar.example/api_sidebar/getgamefid", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable e) {
				showWebviewLoadFail();
			}
			
			@Override
			public void onSuccess(JSONObject response) {
				// The response can arrive after the fragment has been detached, when there is no
				// activity to read preferences from.
				if (getActivity() == null) { return; }
				try {
					String fid = response.getString("fid");
					new PrefUtil(getActivity().getApplicationContext()).saveString("fid", fid);
					forumUrl = GeneraryUsing.get_forumUrl(fid);
					webView.loadUrl(forumUrl);
				} catch (JSONException e) {
					e.printStackTrace();
					showWebviewLoadFail();
				}
			}
		});
	}
	
	/**
	 * Set to false by onReceivedError and back to true by reloadWebview. It decides whether
	 * onPageFinished shows the page or the failure view, and whether a tap on the refresh button
	 * reloads the page or starts a full reload.
	 */
	private boolean isLoadForumWebViewSuccessful = true;
	private boolean isFirstEnter = true;
	private ImageView emptyImg;
	/**
	 * Times of the last touch-down and the last drag step on the refresh button. onTouch compares
	 * them to tell a tap from a drag.
	 */
	long currentTime = 0;
	long moveTime = 0;
	/**
	 * Distance between the finger and the button's left and top margins at touch-down, kept so the
	 * button moves with the finger without jumping.
	 */
	private int xDelta;
	private int yDelta;

	private class PPSGameSliderChromeClient extends WebChromeClient {

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
            openFileChooser( uploadMsg, "");  
        }  
  
        @SuppressWarnings("unused")
		public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {  
            
        	// A request that arrives while another upload is still pending is ignored, and the
        	// picker is not opened again.
        	if(mUploadMessage == null){
        		mUploadMessage = uploadMsg;  
                choosePic();
        	}
        }  
  
        @SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {  
            openFileChooser(uploadMsg, acceptType);  
        }

		// Since API 21 the WebView asks here instead; the chosen Uri is handed on as a one-element array.
		@Override
		public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			}, "");
			return true;
		}
	}

	private class PPSGameSliderWebViewClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageFinished also fires after a failed load, so the flag chooses between hiding
			// the overlay and showing the failure image and text.
			if (isLoadForumWebViewSuccessful) {
				forumProgressLayout.setVisibility(View.GONE);
			} else {
				forumProgressLayout.setVisibility(View.VISIBLE);
				forumProgressBar.setVisibility(View.GONE);
				emptyImg.setVisibility(View.VISIBLE);
				forumEmptyText.setVisibility(View.VISIBLE);
				
			}
			// Lifts the image block set in initForumViews.
			webView.getSettings().setBlockNetworkImage(false);
			CookieSyncManager.getInstance().sync();
			
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isLoadForumWebViewSuccessful = false;
			// For a URL with a fragment, the part before the first '#' is loaded; for example
			// "…/page#top" becomes "…/page".
			if(failingUrl.contains("#")){
				view.loadUrl(failingUrl.split("#")[0]);
				// the step back comes 400 ms later, while the screen's thread goes on
				webView.postDelayed(new Runnable() {
					public void run() {
						webView.goBack();
					}
				}, 400);
			}
			// The failing URL is passed to Utils.saveFailInfoToDB.
			Utils.saveFailInfoToDB(getActivity(), failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			// Cancelling stops loading any page whose certificate has an error.
			handler.cancel();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The custom scheme goes to whichever app handles it (with none, the tap does nothing);
			// every other link loads here with a marker parameter, e.g. "…?tid=5" becomes
			// "…?tid=5&head_from=app" and "…/thread" becomes "…/thread?head_from=app". Returning true
			// keeps the WebView from also loading the unmodified URL.
			if (url.startsWith("qiyiappstore")) {
				Intent intent = new Intent();  
				intent.setAction(Intent.ACTION_VIEW);


				intent.addCategory(Intent.CATEGORY_DEFAULT);


				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));  
				try {
					getActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				view.loadUrl(url + (url.contains("?") ? "&" : "?") + "head_from=app");
			}

			return true;
		}

	}

	
	/**
	 * Clears the failure state and runs the same id lookup and load as initForumViews. The lookup
	 * is needed because the id may still be missing if the first fetch failed.
	 */
	private void reloadWebview(){
		isLoadForumWebViewSuccessful = true;
		forumEmptyText.setVisibility(View.GONE);
		emptyImg.setVisibility(View.GONE);
		forumProgressBar.setVisibility(View.VISIBLE);
		String fid = GeneraryUsing.getFid(getActivity());
		if (fid.equals("")) {
			loadFidAndOpenWeb();
		}else {
			forumUrl = GeneraryUsing.get_forumUrl(fid);
			webView.loadUrl(forumUrl);
		}
	}
	 
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();

		// Upper bounds for the button's margins, so it stays within the screen width and the
		// height of the root layout.
		final int MAX_X = DensityUtil.getScreenWidth(getActivity()) - v.getWidth();
		final int MAX_Y = layoutRootView.getHeight() - v.getHeight();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The ViewPagerCompat flag is set while a finger is on the button and cleared when it
			// lifts.
			ViewPagerCompat.mViewTouchMode = true;
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) refreshBtn.getLayoutParams();
			// Example: a finger that goes down at X=300 on a button with leftMargin 250 gives
			// xDelta 50. Moving to X=400 then puts the margin at 350.
			xDelta = X - lParams.leftMargin;
			yDelta = Y - lParams.topMargin;
			currentTime = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_UP:
			ViewPagerCompat.mViewTouchMode = false;

			// A gesture is a tap when the last move came less than 100 ms after touch-down; with
			// no move at all, moveTime is from an earlier gesture, so the difference is negative
			// and also counts as a tap. Example: down at 1000 and last move at 1300 gives 300, so
			// the gesture only drags the button.
			if (moveTime - currentTime < 100) {
				// After a good load, a plain WebView reload is enough. After a failure,
				// reloadWebview also resets the flag and may look up the id again.
				if (isLoadForumWebViewSuccessful) {
					forumProgressLayout.setVisibility(View.VISIBLE);
					forumProgressBar.setVisibility(View.VISIBLE);
					emptyImg.setVisibility(View.GONE);
					forumEmptyText.setVisibility(View.GONE);
					webView.reload();
				}else{
					reloadWebview();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshBtn.getLayoutParams();
			layoutParams.leftMargin = X - xDelta;
			layoutParams.topMargin = Y - yDelta;

			// The lower bound of 10 is applied before the upper bound, so if a max is below 10,
			// the max wins. Example: with xDelta 50 and the finger at X=40, the margin is -10 and
			// is clamped to 10.
			if (layoutParams.leftMargin < 10) {
				layoutParams.leftMargin = 10;
			}

			if (layoutParams.topMargin < 10) {
				layoutParams.topMargin = 10;
			}

			if (layoutParams.leftMargin > MAX_X) {
				layoutParams.leftMargin = MAX_X;
			}

			if (layoutParams.topMargin > MAX_Y) {
				layoutParams.topMargin = MAX_Y;
			}

			refreshBtn.setLayoutParams(layoutParams);
			moveTime = System.currentTimeMillis();
			break;
		}
		// Returning true keeps every event of the gesture coming to this listener.
		return true;
	}
	
	/**
	 * Keeps the overlay visible but swaps the loading animation for the failure image and text,
	 * which are clickable and start a reload.
	 */
	private void showWebviewLoadFail(){
		forumProgressLayout.setVisibility(View.VISIBLE);
		forumProgressBar.setVisibility(View.GONE);
		emptyImg.setVisibility(View.VISIBLE);
		forumEmptyText.setVisibility(View.VISIBLE);
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {

	    @Override
	    public void onDownloadStart(String url, String userAgent,
	            String contentDisposition, String mimetype, long contentLength) {
	        // The download is not done in the app; its URL goes to an ACTION_VIEW intent so
	        // another app can handle it.
	        Uri uri = Uri.parse(url);  
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
            startActivity(intent);
	    }
	}


}
