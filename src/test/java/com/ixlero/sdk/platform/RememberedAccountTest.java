/*
 * Logs two accounts in one after the other, then starts a delayed login and checks three things:
 * the login dialog offers the account used last, the dialog logs that account in by itself when
 * its countdown ends, and the account screen is prefilled and lists both remembered accounts. The
 * listener passed to ppsLogin writes the result and logins fields, and the test polls those
 * fields.
 */
package com.ixlero.sdk.platform;

import static com.ixlero.sdk.TestLoop.idle;
import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.widget.PPSLoginDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.AccountEndpoints;
import standin.StandInServer;

/** Issue 5 job 3: after a login the account is remembered, offered at the next login and listed on the screen. */
@RunWith(RobolectricTestRunner.class)
public class RememberedAccountTest {

	/**
	 * Holds the user from the last callback only when its code is 1, otherwise null, so a failed
	 * login makes the later name check fail.
	 */
	private PPSUser result;
	/**
	 * Counts callbacks so that waitFor can tell a callback arrived even when that callback reports
	 * a failure.
	 */
	private int logins;

	@Test
	public void nextLoginOffersSavedAccountAndLogsIn() throws Exception {
		StandInServer.get();
		// External storage is marked mounted before any login, so code that checks the storage
		// state sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(10, PPSPlatform.initPPSPlatform(game, "10002"));
		assertEquals(10, PPSUserManager.setDelayLogin(true, 3));
		// The nanoTime suffix gives each run fresh addresses, so addAccount does not meet accounts
		// left on the shared server by earlier runs.
		String first = "first" + System.nanoTime() + "@mail.example";
		String second = "second" + System.nanoTime() + "@mail.example";
		AccountEndpoints.addAccount(first, "secret11");
		AccountEndpoints.addAccount(second, "secret22");
		// The order matters: the second account logs in last, so it is the one expected in the
		// dialog and in the prefilled username field.
		TestLogin.login(game, first, "secret11");
		TestLogin.login(game, second, "secret22");

		PPSPlatform.getInstance().ppsLogin(game, new PPSPlatformListener() {
			@Override
			public void loginResult(int code, PPSUser user) {
				result = code == 1 ? user : null;
				logins++;
			}
		});
		// ppsLogin shows the dialog at once, so the newest dialog is the one it opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PPSLoginDialog);
		// Runs the tasks queued on the main looper so that the dialog has filled its views before
		// they are read.
		idle();
		assertEquals(second, ((TextView) dialog.findViewById(R.id.ppsgame_current_account)).getText().toString());
		// the countdown runs PPSUserManager.getDelayTime() seconds, then logs in with the saved password
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(PPSUserManager.getDelayTime() + 1));
		// The login request can finish off the main thread, so the test polls the counter instead
		// of reading result straight away.
		waitFor(() -> logins > 0);
		assertEquals(second, result.name);
		assertFalse(dialog.isShowing());

		PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class,
				new Intent(game, PPSUserActivity.class)).setup().get();
		AutoCompleteTextView name = screen.findViewById(R.id.login_username);
		assertEquals(second, name.getText().toString());
		assertEquals("secret22", ((EditText) screen.findViewById(R.id.login_password)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.login_down_arrow).getVisibility());
		// Both logged-in accounts, first and second, are in the dropdown behind the arrow.
		assertEquals(2, name.getAdapter().getCount());
	}
}
