package com.ixbevan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.shengame.ttsg.pps.R;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.widget.PPSRegisterDialog;

import java.util.function.BooleanSupplier;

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

	private IXUser loggedIn;

	@Test
	public void loginScreenLogsInAndShowsWrongPassword() throws Exception {
		StandInServer.get();
		String account = "game" + System.nanoTime() + "@mail.example";
		String uid = AccountEndpoints.addAccount(account, "secret12");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		IXProxy.getInstance().applicationCreate(RuntimeEnvironment.getApplication());
		IXProxy.getInstance().launchActivityCreate(game);
		IXProxy.getInstance().setUserActionListener(new IXUserActionListener() {
			@Override
			public void onLoginSuccess(IXUser user) {
				loggedIn = user;
			}

			@Override
			public void onLoginFail(String reason) {
			}

			@Override
			public void onLoginOut() {
			}
		});

		PPSPlatform.setCountry(PPSPlatformConstans.Country.China);
		IXProxy.getInstance().userLogin(game);
		// no account on this device yet: the one-tap register dialog offers the normal login
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof PPSRegisterDialog);
		offer.findViewById(R.id.ppsgame_normal_login).performClick();
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(PPSUserActivity.class.getName(), next.getComponent().getClassName());
		PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class, next).setup().get();

		((EditText) screen.findViewById(R.id.login_username)).setText(account);
		((EditText) screen.findViewById(R.id.login_password)).setText("wrong12");
		screen.findViewById(R.id.login_login).performClick();
		waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertNull(loggedIn);

		((EditText) screen.findViewById(R.id.login_password)).setText("secret12");
		screen.findViewById(R.id.login_login).performClick();
		waitFor(() -> loggedIn != null);
		assertEquals("pps", loggedIn.getChannel());
		assertEquals(uid, loggedIn.getChannelUserId());
		assertTrue(screen.isFinishing());
		assertEquals(account, PPSGameLoginApi.getUser().name);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
