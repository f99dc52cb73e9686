/*
 * Registers new accounts three ways and checks that each ends with a user reported to the
 * listener: the email form, the phone form with a code read from AccountEndpoints, and the one-tap
 * dialog whose SMS the test hands to the server and reports as sent. Fresh addresses and numbers
 * are built from nanoTime so runs do not collide. loggedIn is shared state: the listener sets it,
 * helpers wait on it, and byUplinkSms resets it between its two registrations.
 */
package com.ixlero.sdk;

import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.android.internal.telephony.ISms;
import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameRegisterApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.widget.PPSRegisterDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import standin.AccountEndpoints;
import standin.StandInServer;

/** Issue 5 job 4: register by email, by phone with an SMS code, and by the one-tap uplink SMS (twice); each ends logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Last user reported by loginResult; null until a successful login and after any failed one.
	 */
	private PPSUser loggedIn;

	private final PPSPlatformListener game = new PPSPlatformListener() {
		@Override
		public void loginResult(int code, PPSUser user) {
			// Code 1 means success; any other code clears the user, so waits on loggedIn keep
			// waiting.
			loggedIn = code == 1 ? user : null;
		}
	};

	@Before
	public void setUp() {
		StandInServer.get();
	}

	private PPSUserActivity registerScreen() {
		PPSConfigManager.setListener(game);
		Context app = RuntimeEnvironment.getApplication();
		// The register extra opens PPSUserActivity on its register form, whose ids the helpers
		// fill.
		return Robolectric.buildActivity(PPSUserActivity.class,
				new Intent(app, PPSUserActivity.class).putExtra("register", true)).setup().get();
	}

	/** Fills the screen's form with a new email and a password, registers and waits for the login. */
	private String registerByEmail(PPSUserActivity screen, String prefix) throws Exception {
		String email = prefix + System.nanoTime() + "@mail.example";
		((EditText) screen.findViewById(R.id.register_username)).setText(email);
		((EditText) screen.findViewById(R.id.register_password)).setText("secret12");
		screen.findViewById(R.id.pps_register_register).performClick();
		waitFor(() -> loggedIn != null);
		return email;
	}

	@Test
	public void byEmail() throws Exception {
		PPSUserActivity screen = registerScreen();
		assertEquals(registerByEmail(screen, "new"), loggedIn.name);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void byEmailAfterScreenRecreated() throws Exception {
		PPSConfigManager.setListener(game);
		// recreate destroys and rebuilds the activity after setup, so registration is checked on
		// the rebuilt screen.
		PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class, new Intent(RuntimeEnvironment
				.getApplication(), PPSUserActivity.class).putExtra("register", true)).setup().recreate().get();
		assertEquals(registerByEmail(screen, "again"), loggedIn.name);
	}

	@Test
	public void byPhoneWithSmsCode() throws Exception {
		PPSUserActivity screen = registerScreen();
		// 138 plus eight digits from the microsecond clock, e.g. 123456789012 gives 13856789012,
		// an 11-digit mobile number.
		String phone = String.format("138%08d", System.nanoTime() / 1000 % 100000000);
		((EditText) screen.findViewById(R.id.register_username)).setText(phone);
		// Typing a phone number makes the SMS code row visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.register_code_view).getVisibility());
		screen.findViewById(R.id.register_code_btn).performClick();
		// The code is requested in the background; AccountEndpoints records the code it issued for
		// the phone.
		waitFor(() -> AccountEndpoints.lastCode(phone) != null);
		((EditText) screen.findViewById(R.id.register_code_text)).setText(AccountEndpoints.lastCode(phone));
		((EditText) screen.findViewById(R.id.register_password)).setText("secret12");
		screen.findViewById(R.id.pps_register_register).performClick();
		waitFor(() -> loggedIn != null);
		assertEquals(phone, loggedIn.phone);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void codeRequestAnswersOnce() throws Exception {
		List<String> answers = new ArrayList<String>();
		PPSGameApiListener<Object> screen = new PPSGameApiListener<Object>() {
			@Override
			public void loadFinish(Object result) {
				answers.add("sent");
			}

			@Override
			public void loadFailed(String msg) {
				answers.add(msg);
			}
		};
		String phone = String.format("135%08d", System.nanoTime() / 1000 % 100000000);
		PPSGameRegisterApi.getRegisterCode(RuntimeEnvironment.getApplication(), phone, screen);
		// Waits for both the recorded code and the listener's answer, so the second request starts
		// only after the first has answered.
		waitFor(() -> AccountEndpoints.lastCode(phone) != null && !answers.isEmpty());
		AccountEndpoints.addAccount(phone, "secret12");
		PPSGameRegisterApi.getRegisterCode(RuntimeEnvironment.getApplication(), phone, screen);
		waitFor(() -> answers.size() > 1);
		// Exactly two entries prove each request answered once: the first succeeded, the second
		// failed because the number was taken in between.
		assertEquals("[sent, 该手机号已被注册]", answers.toString());
	}

	@Test
	public void byUplinkSms() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// initPPSPlatform must return 10 before the one-tap flow is tried.
		assertEquals(10, PPSPlatform.initPPSPlatform(host, "10002"));
		// A ready SIM, the state DeviceInfo.isInstallSim checks for.
		shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		// the phone's SMS service (the SMS itself is recorded by Robolectric's SmsManager)
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == int.class ? (Object) 1
						: method.getReturnType() == boolean.class ? (Object) false : null));
		// Login opens the one-tap register dialog; its register button sends the SMS that
		// uplinkSms waits for.
		PPSPlatform.getInstance().ppsLogin(host, game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PPSRegisterDialog);
		dialog.findViewById(R.id.ppsgame_register_btn).performClick();
		String phone = uplinkSms(host, "137");
		assertEquals(phone, loggedIn.phone);
		assertFalse(dialog.isShowing());
		assertNotNull(PPSGameLoginApi.getUser());

		// another phone registers by the same one-tap in this run: its own SMS logs in its own new account
		loggedIn = null;
		// Changing account starts the login screen, which the test builds from the started intent;
		// its register link begins the second one-tap.
		assertEquals(10, PPSPlatform.getInstance().ppsChangeAccount(host, game));
		PPSUserActivity login = Robolectric.buildActivity(PPSUserActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.login_register).performClick();
		String second = uplinkSms(host, "136");
		assertEquals(second, loggedIn.phone);
		assertTrue(login.isFinishing());
	}

	/** The phone sends the SMS the code wrote from a new number, the carrier delivers it and reports it sent. */
	private String uplinkSms(Activity host, String prefix) throws Exception {
		// Robolectric records each sent SMS; a new params object means the code has sent another.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams before = sms.getLastSentTextMessageParams();
		// Compared by reference, so a second SMS with the same text still counts as new.
		waitFor(() -> sms.getLastSentTextMessageParams() != before);
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		String phone = String.format(prefix + "%08d", System.nanoTime() / 1000 % 100000000);
		// The server receives the SMS as if from the new phone, with the destination and text the
		// code chose.
		assertTrue(AccountEndpoints.receiveUplinkSms(phone, sent.getDestinationAddress(), sent.getText()));
		Intent result = shadowOf(sent.getSentIntent()).getSavedIntent();
		// Replays the sent-status intent with RESULT_OK, as the carrier would report a successful
		// send.
		host.sendOrderedBroadcast(result, null, null, null, Activity.RESULT_OK, null, null);
		// Advances the main looper by 6 s so tasks posted with a delay get to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitFor(() -> loggedIn != null);
		return phone;
	}
}
