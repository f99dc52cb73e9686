/*
 * Tests the function tab, slider tab 3 with page mark 7, against a server list of two items: a
 * plugin and an app. Tapping either item first starts PollingService to download the file. The
 * test runs that service itself, since Robolectric only records started services. A second tap on
 * the plugin then reaches the plugin loader, and the finished app download shows an install
 * prompt. Other taps open the news, customer-service and generic web common screens. The remaining
 * tests cover a stored list that does not parse, a list arriving after the screen has closed, a
 * plugin file whose digest no longer matches, and a delayed step back after a failed page.
 */
package com.ixlero.sdk.slidebar.fragment;

import static com.ixlero.sdk.TestLoop.waitFor;
import static com.ixlero.sdk.slidebar.SlidebarScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.ixlero.sdk.slidebar.SlidebarScreens;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.service.PollingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** Issue 7 job 7: the function list, its plugin and app items, the customer-service and the generic web screens. */
@RunWith(RobolectricTestRunner.class)
public class SlidebarFunctionListFragmentTest {

	@Test
	public void functionListItemsAndWebScreens() throws Exception {
		User u = SlidebarScreens.user("function");
		PPSGameSliderActivity slider = SlidebarScreens.slider(3).get();
		View tab = SlidebarScreens.page(7).getView();
		GridView grid = view(tab, "slidebar_function_gridview");
		// The grid's list arrives asynchronously; the test waits until both items are present.
		waitFor(() -> grid.getAdapter().getCount() == 2);

		// the plugin is fetched through the polling service before the plugin loader gets it
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PollingService.class.getName(), fetch.getComponent().getClassName());
		// The started service carries the fetch tag 4 and the plugin's download URL.
		assertEquals(4, fetch.getIntExtra("INTENT_TAG", -1));
		assertEquals("http://sidebar.example/api_sidebar/plug/ppsplugdemo.apk", fetch.getStringExtra("url"));
		// once fetched, a tap hands the plugin to the plugin loader, which reports it unavailable
		Robolectric.buildService(PollingService.class, fetch).create().startCommand(0, 1);
		File apk = new File(Environment.getExternalStorageDirectory(), "ppsslidebar/plug/ppsplugdemo.apk");
		waitFor(apk::exists);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Once the file exists, a tap hands it to DLPluginManager, which logs that the plugin is
		// unavailable.
		assertTrue(ShadowLog.getLogsForTag("DLPluginManager").stream()
				.anyMatch(l -> l.msg.startsWith("plugin unavailable: com.ixlero.sdk.slidebar.plugdemo/")));

		// the app item is fetched the same way, and its download ends in the install prompt
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// The app item starts the same service, with its own URL.
		Intent fetchApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://sidebar.example/api_sidebar/plug/ppsgamehelper.apk", fetchApp.getStringExtra("url"));
		Robolectric.buildService(PollingService.class, fetchApp).create().startCommand(0, 1);
		// The finished download shows an alert, whose message is the install confirmation.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("你确定安装此插件吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		view(tab, "slidebar_message").performClick();
		Intent news = shadowOf(slider).getNextStartedActivity();
		// The message button starts the news screen, mark 2, with the user's game id.
		assertEquals(2, news.getIntExtra("fragment_mark", -1));
		assertEquals(u.gameId, news.getStringExtra("game_id"));

		view(tab, "slidebar_custom").performClick();
		PPSGameSlidebarCommonActivity custom = SlidebarScreens.common(shadowOf(slider).getNextStartedActivity());
		// The help button on the customer-service screen loads the chat page in its WebView.
		view(custom, "slidebar_custom_help").performClick();
		WebView chat = view(custom, "ppsgame_slider_custom_webview");
		assertEquals("http://m.53kf.com/ACCOUNT_ID/54/1", shadowOf(chat).getLastLoadedUrl());

		// Mark 7 loads whatever URL it receives in the url extra.
		PPSGameSlidebarCommonActivity web = SlidebarScreens.common(7, "url", "http://sidebar.example/news/1");
		assertEquals("http://sidebar.example/news/1",
				shadowOf((WebView) view(web, "slidebar_common_webview")).getLastLoadedUrl());
	}

	/** A stored list that does not parse is passed over, and the server's list shows. */
	@Test
	public void storedListThatDoesNotParseIsPassedOver() throws Exception {
		User u = SlidebarScreens.user("unparsed");
		// Stores a function list that has only a last_updated field, so reading it back cannot
		// produce the item list.
		com.ixlero.sdk.slidebar.util.DataUtils.getSlidebarSharePreferences(RuntimeEnvironment.getApplication(), u.gameId)
				.edit().putString("LocationFunctionData", "{\"last_updated\":\"1\"}").commit();
		java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Catches exceptions thrown on any thread, including background threads, and the finally
		// block restores the previous handler even if the wait fails.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			SlidebarScreens.slider(3);
			GridView grid = view(SlidebarScreens.page(7).getView(), "slidebar_function_gridview");
			waitFor(() -> grid.getAdapter().getCount() == 2);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// The server's two items still show, and no thread died along the way.
		assertEquals(java.util.Collections.emptyList(), crashes);
	}

	/** The list that arrives after the user has left the screen is dropped. */
	@Test
	public void listArrivingAfterLeavingIsDropped() throws Exception {
		SlidebarScreens.user("leaving");
		// Counts earlier module-list requests so the wait ends only once this screen's own request
		// has been sent.
		int asked = standin.StandInServer.get().hits("sidebar.example", "/api_sidebar/getmodules").size();
		org.robolectric.android.controller.ActivityController<PPSGameSliderActivity> slider = SlidebarScreens.slider(3);
		waitFor(() -> standin.StandInServer.get().hits("sidebar.example", "/api_sidebar/getmodules").size() > asked);
		// The activity is destroyed before the answer is handled. One more second of looping lets
		// the late list arrive, and the test passes if nothing throws.
		slider.pause().stop().destroy();
		com.ixlero.sdk.TestLoop.waitUntil(System.currentTimeMillis() + 1000, () -> false);
	}

	/** A plugin file whose digest no longer matches is not loaded while its update downloads. */
	@Test
	public void outdatedPluginIsNotLoadedWhileItsUpdateDownloads() throws Exception {
		SlidebarScreens.user("outdated");
		File apk = new File(Environment.getExternalStorageDirectory(), "ppsslidebar/plug/ppsplugdemo.apk");
		apk.getParentFile().mkdirs();
		// Puts the helper APK under the plugin's file name, so the stored file's digest differs
		// from the plugin's. The source directory comes from the test.apks property, with
		// target/test-plugin as the default.
		java.nio.file.Files.copy(java.nio.file.Paths.get(System.getProperty("test.apks", "target/test-plugin"), "ppsgamehelper.apk"),
				apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		SlidebarScreens.slider(3);
		GridView grid = view(SlidebarScreens.page(7).getView(), "slidebar_function_gridview");
		waitFor(() -> grid.getAdapter().getCount() == 2);

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("http://sidebar.example/api_sidebar/plug/ppsplugdemo.apk", fetch.getStringExtra("url"));
		// The tap starts a new download, and the plugin loader logs nothing, so the mismatched
		// file was not loaded.
		assertTrue(ShadowLog.getLogsForTag("DLPluginManager").isEmpty());
	}

	/** A failed page with a fragment steps back later, without holding the screen's thread. */
	@Test
	public void failedPageWithFragmentStepsBackWithoutHoldingTheScreen() throws Exception {
		SlidebarScreens.user("webback");
		PPSGameSlidebarCommonActivity web = SlidebarScreens.common(7, "url", "http://sidebar.example/news/1#top");
		WebView page = view(web, "slidebar_common_webview");
		// Making goBack possible lets the failure path take its step back.
		shadowOf(page).setCanGoBack(true);
		// An error on a URL with a fragment loads the same URL without the fragment right away.
		// The step back is posted for later, not run immediately.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "", "http://sidebar.example/news/1#top");
		assertEquals("http://sidebar.example/news/1", shadowOf(page).getLastLoadedUrl());
		assertEquals(0, shadowOf(page).getGoBackInvocations());
		// After 400 ms of simulated time the delayed goBack has run exactly once.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
	}
}
