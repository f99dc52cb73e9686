/*
 * Test of the slidebar upgrade path from start to finish. Starting the slidebar from a plain
 * activity leads to a service intent that carries the upgrade action and the MD5 of the new APK.
 * That intent is run through PollingService, which downloads ppsslidebar.apk to external storage
 * and broadcasts ppsslidebar_download_complete. The slider home then shows an install icon, and
 * tapping it must start an ACTION_VIEW intent for the file.
 */
package com.ixlero.sdk.slidebar.service;

import static com.ixlero.sdk.TestLoop.waitFor;
import static com.ixlero.sdk.TestLoop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.ixlero.sdk.slidebar.SlidebarScreens;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.util.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SlidebarEndpoints;
import standin.StandInServer;

/**
 * Issue 7 job 9: the menu answer carries the upgrade notice; the poller downloads the new slidebar and says so; the
 * slider home then offers its install.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidebarUpgradeTest {

	@Test
	public void upgradeNoticeDownloadsTheNewSlidebar() throws Exception {
		StandInServer server = StandInServer.get();
		Application app = RuntimeEnvironment.getApplication();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The slidebar starts for game 10002 with user "upgrader"; its menu request is what
		// produces the upgrade service start.
		PPSGameSlidebar.getInstance().initSlideBar(game, "10002", "", "20000002", "upgrader", "", false, "", "");
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent upgrade = shadowOf(app).getNextStartedService();
		assertEquals(PollingService.ACTION_SLIDEBAR_APK, upgrade.getIntExtra(PollingService.INTENT_TAG, -1));
		// reduce((a, b) -> b) takes the last hit on the menu endpoint, whose version parameter
		// must be the stored last slidebar version code.
		assertEquals(String.valueOf(Utils.getLastSlidebarVersionCode(app)),
				server.hits("mobile.game.example", "/api_sidebar/menu").stream().reduce((a, b) -> b).get().param("version"));
		assertEquals(SlidebarEndpoints.latestApkMd5(), upgrade.getStringExtra("apkmd5"));

		// the download waits 15 s before it starts
		Robolectric.buildService(PollingService.class, upgrade).create().startCommand(0, 1);
		File apk = new File(Environment.getExternalStorageDirectory(), "ppsslidebar/apk/ppsslidebar.apk");
		// An explicit deadline 30 s ahead leaves room for the 15 s delay before the download
		// begins.
		waitUntil(System.currentTimeMillis() + 30_000, apk::exists);
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> SlidebarHomeFragement.ppsslidebar_download_complete.equals(i.getAction())));
		// The file on disk must hash to the same MD5 the upgrade intent announced.
		assertEquals(SlidebarEndpoints.latestApkMd5(), Utils.getFileMD5(apk));
		assertTrue(server.hits("mobile.game.example", "/api_sidebar/download/ppsslidebar.apk").size() > 0);

		// the slider home offers the downloaded slidebar; a tap starts its install
		PPSGameSliderActivity slider = SlidebarScreens.slider(0).get();
		View install = SlidebarScreens.view(slider, "ppsgame_slider_back_icon");
		// The click waits until the icon is actually shown on the slider home opened at page 0.
		waitFor(install::isShown);
		install.performClick();
		Intent view = shadowOf(slider).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apk), view.getData());
		// The install intent points at the downloaded file with the APK MIME type.
		assertEquals("application/vnd.android.package-archive", view.getType());
	}
}
