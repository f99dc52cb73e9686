package com.ixbevan.pay;

import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;

import com.android.shengame.ttsg.GameClientZS;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameRegisterApi;

import java.util.Map;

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
		GameClientZS game = Robolectric.buildActivity(GameClientZS.class).setup().get();
		TestLogin.Game listener = TestLogin.Game.listen();
		// a new account logs in as it registers
		PPSGameRegisterApi.userRegister(game, "gamedata@mail.example", "secret123", 21, null);
		String uid = listener.await().getChannelUserId();

		IXProxy.getInstance().setUserGameData(game, new IXUserGameData("role9", "3"));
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
}
