/*
 * Checks the account centre that ppsAccountCenter starts for a guest logged in through
 * TestLogin.guest. rowsOpenWhatTheyName reads the adapter's row titles and clicks each row in
 * order, backing out of the first three pages. The last row switches account, which reports
 * logout, ends the login and starts PPSUserActivity again. switchAccountRowFollowsSetting reopens
 * the centre after each setShowSwitchAccount call and reads the titles each time. The logouts
 * field is the only state the game's listener touches.
 */
package com.ixlero.sdk.platform;

import static com.ixlero.sdk.TestLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.PPSUserCenterActivity;
import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Issue 5 job 11: the account centre lists its rows for the logged-in guest; each row opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

	/**
	 * Counted by the listener given to ppsAccountCenter; only the switch-account row is expected
	 * to raise it.
	 */
	private int logouts;

	@Test
	public void rowsOpenWhatTheyName() throws Exception {
		Activity host = guestGame();

		PPSPlatformListener game = new PPSPlatformListener() {
			@Override
			public void logout() {
				logouts++;
			}
		};
		assertEquals(10, PPSPlatform.getInstance().ppsAccountCenter(host, "role1", "ppsmobile_s1", game));
		// Robolectric only queues the started intent, so the test builds the centre activity from
		// it itself.
		Intent start = shadowOf(host).getNextStartedActivity();
		assertEquals(PPSUserCenterActivity.class.getName(), start.getComponent().getClassName());
		PPSUserCenterActivity center = Robolectric.buildActivity(PPSUserCenterActivity.class, start).setup().get();
		assertEquals(PPSGameLoginApi.getUser().name,
				((TextView) center.findViewById(R.id.usercenter_account)).getText().toString());
		ListView rows = center.findViewById(R.id.usercenter_list);
		// The titles are compared as one string built by titles(ListView), so order and count are
		// both checked.
		assertEquals("[充值中心, 绑定帐号, 关于, 切换帐号]", titles(rows));

		// The view is null; the position and the id are both the row index.
		rows.performItemClick(null, 0, 0);
		idle();
		assertNotNull(center.findViewById(R.id.chargecenter_close));
		// Back is pressed between rows so each click starts from the list again.
		center.onBackPressed();
		idle();
		rows.performItemClick(null, 1, 1);
		idle();
		assertTrue(center.findViewById(R.id.pps_bind_btn).isShown());
		center.onBackPressed();
		idle();
		rows.performItemClick(null, 2, 2);
		idle();
		assertEquals(PPSGameApiConfig.AboutUrl,
				shadowOf((WebView) center.findViewById(R.id.web_webview)).getLastLoadedUrl());
		center.onBackPressed();
		idle();

		// No idle follows this click: logout, the login state and finishing are already in effect
		// when performItemClick returns.
		rows.performItemClick(null, 3, 3);
		assertEquals(1, logouts);
		assertFalse(PPSGameLoginApi.isLogin());
		assertTrue(center.isFinishing());
		assertEquals(PPSUserActivity.class.getName(),
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}

	/** A game that hides switching account: the logged-in player's account centre has no 切换帐号 row until shown again. */
	@Test
	public void switchAccountRowFollowsSetting() throws Exception {
		Activity host = guestGame();
		PPSPlatform.getInstance().setShowSwitchAccount(false);
		assertEquals("[充值中心, 绑定帐号, 关于]", titles(host));
		PPSPlatform.getInstance().setShowSwitchAccount(true);
		assertEquals("[充值中心, 绑定帐号, 关于, 切换帐号]", titles(host));
	}

	/** A game with the platform initialised and a guest logged in. */
	private static Activity guestGame() throws Exception {
		StandInServer.get();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(10, PPSPlatform.initPPSPlatform(host, "10002"));
		TestLogin.guest(host);
		// Drops the activities queued by init and login, so the next started activity in each test
		// is the one ppsAccountCenter opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return host;
	}

	private static String titles(Activity host) {
		// An empty listener is enough because titles only reads the rows and clicks nothing.
		assertEquals(10, PPSPlatform.getInstance().ppsAccountCenter(host, "role1", "ppsmobile_s1", new PPSPlatformListener() {
		}));
		PPSUserCenterActivity center = Robolectric.buildActivity(PPSUserCenterActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		return titles((ListView) center.findViewById(R.id.usercenter_list));
	}

	/** The rows' titles, in order. */
	private static String titles(ListView rows) {
		List<Object> titles = new ArrayList<Object>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each adapter item is a HashMap whose "title" entry is the row's text; List.toString
			// gives the bracketed, comma-joined form that the asserts compare.
			titles.add(((HashMap<?, ?>) rows.getAdapter().getItem(i)).get("title"));
		}
		return titles.toString();
	}
}
