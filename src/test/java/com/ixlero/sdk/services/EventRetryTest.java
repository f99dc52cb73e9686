/*
 * Checks that event reports which cannot be delivered are saved in SharedPreferences and sent
 * again later. The first test takes the stats host down, waits until the report is saved after its
 * retries, then brings the host back and creates a new PPSMobileStatus to trigger the resend. The
 * second test only checks that an ad event sent to an unreachable host is saved.
 */
package com.ixlero.sdk.services;

import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlero.sdk.platform.PPSUserManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CoreEndpoints;
import standin.StandInServer;

/** Issue 8 job 3: event reports that fail are kept and sent again later. */
@RunWith(RobolectricTestRunner.class)
public class EventRetryTest {

	@Test
	public void failedStatEventIsKeptAndSentWhenServerIsBack() throws Exception {
		StandInServer s = StandInServer.get();
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences kept = context.getSharedPreferences("ppsadvertisement", Context.MODE_PRIVATE);
		// A static value, so it also stays in force for later tests in the same process; the
		// report must carry it as server_id.
		PPSUserManager.SERVER_ID = "7";
		CoreEndpoints.setStatsDown(true);
		new PPSMobileStatus(context).toGameEvent();
		// the first try and three retries fail, then the report is kept
		waitFor(() -> kept.getString("advertisement", "").contains("data_type=togame"));
		assertTrue(kept.getString("advertisement", "").startsWith("https://nt.game.example/"));
		int tries = 0;
		// Counts only requests for this event carrying server_id 7, so hits left by other tests on
		// the shared server are not counted.
		for (StandInServer.Req r : s.hits("nt.game.example", "/")) {
			tries += "togame".equals(r.param("data_type")) && "7".equals(r.param("server_id")) ? 1 : 0;
		}
		// Four tries in total: the first send plus three retries.
		assertEquals(4, tries);
		// eventTypes holds only the events the server accepted, so none got through while the host
		// was down.
		assertEquals(0, Collections.frequency(CoreEndpoints.eventTypes(), "togame"));
		CoreEndpoints.setStatsDown(false);

		// Constructing the object is enough to start resending the saved report; no send method is
		// called.
		new PPSMobileStatus(context);
		waitFor(() -> CoreEndpoints.eventTypes().contains("togame"));
		// After the resend the key holds an empty string rather than being removed; the null
		// default would show a removal.
		assertEquals("", kept.getString("advertisement", null));
		assertEquals("7", CoreEndpoints.events().get(CoreEndpoints.eventTypes().indexOf("togame")).get("server_id"));
	}

	@Test
	public void adEventToUnreachableHostIsKept() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences kept = context.getSharedPreferences("baiduadvertisement", Context.MODE_PRIVATE);
		new BaiduAdvertisingService(context).postBaiduAdvertising(BaiduAdvertisingService.LOGIN);
		// the ad host stays unreachable here
		waitFor(() -> kept.getString("ppsbaidu", "").equals("login"));
	}
}
