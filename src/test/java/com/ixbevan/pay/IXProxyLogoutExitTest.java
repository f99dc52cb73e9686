/*
 * Each test starts from a fresh account logged in through TestLogin on a plain activity set up by
 * the proxy; one test logs out and checks the local session and the server logout, the other exits
 * with and without the exit guide and checks the stat counts.
 */
package com.ixbevan.pay;

import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.widget.PPSExitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountEndpoints;
import standin.StandInServer;

/** Issue 5 jobs 9 and 10: logging out and leaving the game through the proxy. */
@RunWith(RobolectricTestRunner.class)
public class IXProxyLogoutExitTest {

	private StandInServer server;
	private Activity game;
	private TestLogin.Game listener;
	/**
	 * Counts calls of the exit listener passed to applicationExit.
	 */
	private int exits;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.get();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		IXProxy.getInstance().applicationCreate(RuntimeEnvironment.getApplication());
		IXProxy.getInstance().launchActivityCreate(game);
		listener = TestLogin.Game.listen();
		String account = "out" + System.nanoTime() + "@mail.example";
		AccountEndpoints.addAccount(account, "secret12");
		TestLogin.login(game, account, "secret12");
	}

	@Test
	public void userLogoutEndsSessionAndOpensLogin() throws Exception {
		// Read before logout, so the server request can be matched to the session that ended.
		String cookie = PPSGameApiConfig.getAuthCookie();
		IXProxy.getInstance().userLogout(game);
		assertEquals(1, listener.logouts);
		assertFalse(PPSGameLoginApi.isLogin());
		// Logout also clears the auto-login setting.
		assertFalse(GeneraryUsing.getIsAutoLogin(game));
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(PPSUserActivity.class.getName(), next.getComponent().getClassName());
		// The server logout request is sent in the background, hence the wait.
		waitFor(() -> server.hits("passport.account.example", "/apis/user/logout.action").stream()
				.anyMatch(r -> r.param("authcookie").equals(cookie)));
	}

	@Test
	public void exitShowsGuideThenLogsOutOrExitsAtOnce() throws Exception {
		// Baselines for the two stat targets, so only this test's hits are counted.
		long shown = clicks("GuideShow"), exited = clicks("Button2");
		IXProxy.getInstance().applicationExit(game, (activity, showDialog) -> exits++);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PPSExitDialog);
		Dialog guide = ShadowDialog.getLatestDialog();
		assertEquals("领取礼包", ((Button) guide.findViewById(R.id.ppsgame_exit_action)).getText().toString());
		// The listener is not called while the guide dialog is still open.
		assertEquals(0, exits);
		// a game that is not installed is not started
		shadowOf(game).clearNextStartedActivities();
		((PPSExitDialog) guide).startApp("com.example.notinstalled");
		assertNull(shadowOf(game).getNextStartedActivity());
		// Leaving through the dialog calls the listener once, closes the dialog and logs the
		// player out.
		guide.findViewById(R.id.ppsgame_exit).performClick();
		assertEquals(1, exits);
		assertFalse(guide.isShowing());
		assertFalse(PPSGameLoginApi.isLogin());
		waitFor(() -> clicks("GuideShow") == shown + 1 && clicks("Button2") == exited + 1);

		// With the guide turned off on the server, the listener is called without any guide dialog
		// and no further GuideShow hit is recorded.
		AccountEndpoints.setExitGuide(false);
		IXProxy.getInstance().applicationExit(game, (activity, showDialog) -> exits++);
		waitFor(() -> exits == 2);
		// with no guide only the progress dialog showed, and the game left at once
		assertFalse(ShadowDialog.getLatestDialog() instanceof PPSExitDialog);
		assertEquals(shown + 1, clicks("GuideShow"));
	}

	/**
	 * Number of stat requests for game 10002 whose target parameter matches.
	 */
	private long clicks(String target) {
		return server.hits("count.gamesvc.example", "/stat.gif").stream()
				.filter(r -> r.param("target").equals(target) && r.param("gameid").equals("10002")).count();
	}
}
