/*
 * Tests the forum page of the slidebar, tab 0 with page mark 2. With an empty stored fid, the page
 * asks the server for the game's fid and loads a forum URL built from the auth cookie and that
 * fid. Under a zh-rTW locale the same tab becomes a fan-page fragment that starts the common
 * screen with mark 9. The remaining tests call the page's WebChromeClient and WebViewClient
 * directly. They cover the picture chooser, link rewriting, store links, the home button and the
 * failure layout. The fid is shared with the page through PrefUtil.
 */
package com.ixlero.sdk.slidebar.fragment;

import static com.ixlero.sdk.TestLoop.waitFor;
import static com.ixlero.sdk.slidebar.SlidebarScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ixlero.sdk.slidebar.SlidebarScreens;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Issue 7 job 3: the forum tab, and for Traditional Chinese the fan-page tab, each open their page. */
@RunWith(RobolectricTestRunner.class)
public class SlidebarForumFragmentTest {

	@Test
	public void forumTabOpensGameForumAndFanTabOpensFanPage() throws Exception {
		User u = SlidebarScreens.user("forum");
		// Clearing the stored fid makes the page fetch it from the server before loading.
		new PrefUtil(RuntimeEnvironment.getApplication()).saveString("fid", "");
		SlidebarScreens.slider(0);
		WebView web = view(SlidebarScreens.page(2).getView(), "ppsgame_slider_forum_webview");
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		List<StandInServer.Req> asked = StandInServer.get().hits("mobile.sidebar.example", "/api_sidebar/getgamefid");
		// The last fid request must carry the user's game id.
		assertEquals(u.gameId, asked.get(asked.size() - 1).param("game_id"));
		String fid = new PrefUtil(RuntimeEnvironment.getApplication()).getString("fid", "");
		// The forum URL joins the auth cookie, the fid now stored in PrefUtil, and the
		// head_from=app marker.
		assertEquals("http://forum.example/forum.php?mod=forumdisplay&authcookie=" + u.authCookie + "&fid=" + fid
				+ "&head_from=app", shadowOf(web).getLastLoadedUrl());

		// Switching qualifiers changes the locale for every screen built after this point.
		RuntimeEnvironment.setQualifiers("zh-rTW");
		PPSGameSliderActivity tw = SlidebarScreens.slider(0, "form_url_tw", "http://forum.example/fans/10002").get();
		assertTrue(SlidebarScreens.page(2) instanceof SlidebarGoFacebookFansIndexFragment);
		// The fan-page fragment starts the common screen (mark 9) at once, passing on the
		// form_url_tw extra.
		Intent fans = shadowOf(tw).getNextStartedActivity();
		assertEquals(9, fans.getIntExtra("fragment_mark", -1));
		PPSGameSlidebarCommonActivity page = SlidebarScreens.common(fans);
		WebView fansWeb = view(page, "slidebar_common_facebookfans_web");
		assertEquals("http://forum.example/fans/10002", shadowOf(fansWeb).getLastLoadedUrl());
	}

	/** Issue 7 F7: the page's file input opens the picture chooser, and the choice goes back to the page. */
	@Test
	public void fileInputOfThePageOpensPictureChooser() throws Exception {
		SlidebarScreens.user("upload");
		PPSGameSliderActivity slider = SlidebarScreens.slider(0).get();
		WebView web = view(SlidebarScreens.page(2).getView(), "ppsgame_slider_forum_webview");
		List<Uri[]> chosen = new ArrayList<Uri[]>();
		ValueCallback<Uri[]> page = chosen::add;
		// Returning true means the page takes the file request, which starts the chooser below.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null));

		ShadowActivity.IntentForResult chooser = shadowOf(slider).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", pick.getType());
		// Even a cancelled result with no data calls the page's callback exactly once, with a
		// one-element array.
		shadowOf(slider).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, chosen.size());
		assertEquals(1, chosen.get(0).length);
	}

	/** A link with no query gets the marker as its query; a store link with no store app does nothing. */
	@Test
	public void linksOfTheForumPageLoadOrPassOver() throws Exception {
		SlidebarScreens.user("links");
		new PrefUtil(RuntimeEnvironment.getApplication()).saveString("fid", "7");
		SlidebarScreens.slider(0);
		WebView web = view(SlidebarScreens.page(2).getView(), "ppsgame_slider_forum_webview");
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// The link has no query, so it gets ?head_from=app added and is loaded by the WebView
		// itself, which is why the call returns true.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://forum.example/thread-5-1-1.html"));
		assertEquals("http://forum.example/thread-5-1-1.html?head_from=app", shadowOf(web).getLastLoadedUrl());

		// With checkActivities on, starting an activity that no app resolves would throw. The
		// store link must therefore be handled without throwing and still return true.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "qiyiappstore://app?id=10002"));
	}

	/** After a good page home works, and a good page after a failed one hides the failure. */
	@Test
	public void fanPageHomeWorksAndFailureGoesWithTheNextGoodPage() throws Exception {
		SlidebarScreens.user("fans");
		String home = "http://forum.example/fans/10002";
		PPSGameSlidebarCommonActivity page = SlidebarScreens.common(9, "form_url_tw", home);
		android.webkit.CookieSyncManager.createInstance(page); // a device's WebView allows getInstance; Robolectric's needs this
		WebView web = view(page, "slidebar_common_facebookfans_web");
		android.view.View failure = view(page, "ppsgame_slider_facebookfans_progress_layout");
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// Runs the client callbacks of a successful load, then finishes on home, so that the home
		// button has a good page behind it.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		client.onPageFinished(web, home);
		client.shouldOverrideUrlLoading(web, home + "/post/1");
		com.ixlero.sdk.TestLoop.idle();
		// The home button loads the URL the screen was started with.
		view(page, "pps_game_home").performClick();
		assertEquals(home, shadowOf(web).getLastLoadedUrl());
		com.ixlero.sdk.TestLoop.idle();

		// After an error on post/2, finishing that page shows the failure layout.
		client.onReceivedError(web, -2, "", home + "/post/2");
		client.onPageFinished(web, home + "/post/2");
		assertEquals(android.view.View.VISIBLE, failure.getVisibility());
		// A later good link hides the failure layout once the main loop has run.
		client.shouldOverrideUrlLoading(web, home + "/post/3");
		com.ixlero.sdk.TestLoop.idle();
		assertEquals(android.view.View.GONE, failure.getVisibility());
	}
}
