package com.ixbevan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.shengame.ttsg.GameClientZS;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixlero.sdk.platform.FreshProcess;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameRegisterApi;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CoreEndpoints;
import standin.StandInServer;

/** Issue 5 job 8: reporting game data through the proxy, and a role's creation, reach the event server. */
@RunWith(RobolectricTestRunner.class)
public class IXProxyGameDataTest {

	@Test
	public void gameDataAndCreateRoleAreReported() throws Exception {
		StandInServer.get();
		FreshProcess.begin();
		GameClientZS game = Robolectric.buildActivity(GameClientZS.class).setup().get();
		final IXUser[] user = new IXUser[1];
		IXProxy.getInstance().setUserActionListener(new IXUserActionListener() {
			@Override
			public void onLoginSuccess(IXUser u) {
				user[0] = u;
			}

			@Override
			public void onLoginFail(String reason) {
				throw new AssertionError(reason);
			}

			@Override
			public void onLoginOut() {
			}
		});
		// a new account logs in as it registers
		PPSGameRegisterApi.userRegister(game, "gamedata@mail.example", "secret123", 21, null);
		waitFor(() -> user[0] != null);

		IXProxy.getInstance().setUserGameData(game, new IXUserGameData("role9", "3"));
		String uid = user[0].getChannelUserId();
		waitFor(() -> event("togame", uid) != null);
		assertEquals("3", event("togame", uid).get("dev_server_id"));

		assertEquals(10, PPSPlatform.createRole(game, "ppsmobile_s4"));
		waitFor(() -> event("activate", uid) != null);
		assertEquals("4", event("activate", uid).get("dev_server_id"));
		assertEquals("10002", event("activate", uid).get("game_id"));
	}

	/** The event of this type the server recorded for this user, or null. */
	private static Map<String, String> event(String type, String uid) {
		for (Map<String, String> e : CoreEndpoints.events()) {
			if (type.equals(e.get("data_type")) && uid.equals(e.get("user_id"))) {
				return e;
			}
		}
		return null;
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
