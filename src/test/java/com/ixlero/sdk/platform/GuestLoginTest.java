package com.ixlero.sdk.platform;

import static com.ixlero.sdk.TestLoop.idle;
import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Issue 5 job 5: the first-boot guest button and ppsGeustLogin log in a guest, who is offered the bind-choice
 * screen; leaving it reports the guest, binding to an email turns the guest into a normal account.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

	private PPSUser user;
	private int results;

	private final PPSPlatformListener game = new PPSPlatformListener() {
		@Override
		public void loginResult(int code, PPSUser u) {
			user = code == 1 ? u : null;
			results++;
		}
	};

	@Test
	public void guestLogsInSkipsThenBinds() throws Exception {
		StandInServer.get();
		PPSPlatform.openGuest(true);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(10, PPSPlatform.initPPSPlatform(host, "10002"));
		PPSConfigManager.setListener(game);
		PPSUserActivity login = Robolectric.buildActivity(PPSUserActivity.class,
				new Intent(host, PPSUserActivity.class)).setup().get();

		login.findViewById(R.id.ppsgame_guest_login).performClick();
		waitFor(login::isFinishing);
		assertTrue(PPSGameLoginApi.GUESTISLOGIN);
		String guestUid = PPSGameLoginApi.getUser().uid;
		assertEquals(0, results);
		// leaving the bind choice with the back key is the same as "not now": the guest is reported
		PPSUserActivity choice = bindChoice();
		choice.onBackPressed();
		assertTrue(choice.isFinishing());
		assertEquals(1, results);
		assertEquals(guestUid, user.uid);

		// the returning guest logs in with the guest id kept on the device
		assertEquals(10, PPSPlatform.getInstance().ppsGeustLogin(host, game));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		choice = bindChoice();
		assertEquals(guestUid, PPSGameLoginApi.getUser().uid);
		choice.findViewById(R.id.ppsgame_bind_account).performClick();
		idle();
		String email = "bound" + System.nanoTime() + "@mail.example";
		((EditText) choice.findViewById(R.id.bind_username)).setText(email);
		((EditText) choice.findViewById(R.id.bind_password)).setText("secret12");
		choice.findViewById(R.id.pps_bind_btn).performClick();
		waitFor(() -> results == 2);
		assertEquals(guestUid, user.uid);
		assertEquals(email, user.email);
		assertFalse(PPSGameLoginApi.GUESTISLOGIN);
		assertFalse(GeneraryUsing.getGuestFlag(host));
		assertTrue(choice.isFinishing());
	}

	/** The screen the guest login started: PPSUserActivity of type BINDDIALOG. */
	private static PPSUserActivity bindChoice() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PPSUserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PPSUserActivity.BINDDIALOG, next.getIntExtra("type", 0));
		return Robolectric.buildActivity(PPSUserActivity.class, next).setup().get();
	}
}
