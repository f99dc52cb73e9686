/*
 * Drives the proxy's login on a plain activity: the register dialog leads to the normal login
 * screen, where a wrong password only shows a toast and the right one reports the pps user to the
 * game and closes the screen.
 */
package com.ixbevan.pay;

import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.widget.PPSRegisterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountEndpoints;
import standin.StandInServer;

/** Issue 5 job 2: the game logs in through the proxy with an account and password. */
@RunWith(RobolectricTestRunner.class)
public class IXProxyLoginTest {

	@Test
	public void loginScreenLogsInAndShowsWrongPassword() throws Exception {
		StandInServer.get();
		// A nanoTime suffix gives each run a new account, so accounts from earlier tests cannot
		// clash.
		String account = "game" + System.nanoTime() + "@mail.example";
		String uid = AccountEndpoints.addAccount(account, "secret12");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The proxy is set up for the application and then the activity before userLogin is called
		// on it.
		IXProxy.getInstance().applicationCreate(RuntimeEnvironment.getApplication());
		IXProxy.getInstance().launchActivityCreate(game);
		TestLogin.Game listener = TestLogin.Game.listen();
		IXProxy.getInstance().userLogin(game);
		// no account on this device yet: the one-tap register dialog offers the normal login
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof PPSRegisterDialog);
		offer.findViewById(R.id.ppsgame_normal_login).performClick();
		// The dialog click only requests the login screen; Robolectric records the intent without
		// starting it, so the test builds the activity from that intent.
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(PPSUserActivity.class.getName(), next.getComponent().getClassName());
		PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class, next).setup().get();

		((EditText) screen.findViewById(R.id.login_username)).setText(account);
		((EditText) screen.findViewById(R.id.login_password)).setText("wrong12");
		screen.findViewById(R.id.login_login).performClick();
		waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the screen open and reports nothing to the game.
		assertFalse(screen.isFinishing());
		assertNull(listener.user);

		((EditText) screen.findViewById(R.id.login_password)).setText("secret12");
		screen.findViewById(R.id.login_login).performClick();
		waitFor(() -> listener.user != null);
		assertEquals("pps", listener.user.getChannel());
		assertEquals(uid, listener.user.getChannelUserId());
		assertTrue(screen.isFinishing());
		// The SDK's stored user carries the account name that was typed in.
		assertEquals(account, PPSGameLoginApi.getUser().name);
	}
}
