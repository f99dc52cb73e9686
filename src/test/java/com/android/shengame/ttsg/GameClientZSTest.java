/*
 * Launches GameClientZS with a newer version on offer from StandInServer, then checks that the
 * activity registered itself, the SDK initialised with source pps, and that the paytype request,
 * the open event and the update check each happened once more, ending in a shown update dialog.
 */
package com.android.shengame.ttsg;

import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.services.PPSMobileStatus;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.CoreEndpoints;
import standin.StandInServer;

/** Issue 5 job 1: the game starts and the platform initialises. */
@RunWith(RobolectricTestRunner.class)
public class GameClientZSTest {

	@Test
	public void startInitialisesPlatformAndOffersUpdate() throws Exception {
		StandInServer s = StandInServer.get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CoreEndpoints.offerUpdate("10002", "9.0", false);

		// Baselines taken before launch, so the assertions check the increase this start causes
		// rather than absolute counts.
		int checks = s.hits("appupdate.example", "/gameguide/appupgrade/10002_PPS_GAME.html").size();
		int paytypes = s.hits("pay.example", "/interface/pay/paytype").size();
		int opens = Collections.frequency(CoreEndpoints.eventTypes(), "open");
		GameClientZS game = Robolectric.buildActivity(GameClientZS.class).setup().get();

		assertSame(game, GameClientZS.mClient);
		// initPPSPlatform sets the init flag only on its way to 10
		assertTrue(PPSConfigManager.isInitSDK());
		assertEquals("pps", PPSMobileStatus.SOURCE);
		// The paytype answer, the payment model, the open event and the update dialog arrive
		// asynchronously, so all four are awaited together before checking.
		waitFor(() -> s.hits("pay.example", "/interface/pay/paytype").size() == paytypes + 1
				&& PPSPaymetManager.getPaymentModel() != null
				&& Collections.frequency(CoreEndpoints.eventTypes(), "open") == opens + 1
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(checks + 1, s.hits("appupdate.example", "/gameguide/appupgrade/10002_PPS_GAME.html").size());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		// The title carries the version passed to offerUpdate, and the negative button is the
		// postpone choice.
		assertEquals("发现新版本 9.0", shadowOf(offer).getTitle().toString());
		assertEquals("以后再说", offer.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
