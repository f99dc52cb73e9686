/*
 * Calls the PPSPlatform settings methods on one activity, before and after initPPSPlatform. It
 * checks the code each call returns, then the state left in PPSUserManager and PPSPaymetManager.
 * The order of steps matters: the first block must run before init. The Taiwan country is set back
 * to China before the account centre is opened to succeed.
 */
package com.ixlero.sdk.platform;

import static com.ixlero.sdk.TestLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ixlero.sdk.PPSUserCenterActivity;
import com.ixlero.sdk.listener.PPSPlatformListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Issue 5 job 12: the settings calls answer 9 before init and 10 after, and change what the platform does. */
@RunWith(RobolectricTestRunner.class)
public class PPSPlatformSettingsTest {

	@Test
	public void settingsBeforeAndAfterInit() throws Exception {
		StandInServer.get();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PPSPlatform platform = PPSPlatform.getInstance();
		PPSPlatformListener listener = new PPSPlatformListener() {
		};

		// Before init every setter and the account centre answer 9.
		assertEquals(9, platform.setDelayLogin(false, 5));
		assertEquals(9, platform.setPruchaseIsHiddenInAccountCenter(true));
		assertEquals(9, platform.setRoleIdAndServerId(activity, "r1", "ppsmobile_s2"));
		assertEquals(9, platform.ppsAccountCenter(activity, listener));
		// the shipped placeholder is not a number
		assertEquals(9, PPSPlatform.initPPSPlatform(activity, "YOUR_PPS_GAME_ID"));

		assertEquals(10, PPSPlatform.initPPSPlatform(activity, "10002"));
		assertEquals(10, platform.setDelayLogin(false, 5));
		// The delay passed to setDelayLogin is read back unchanged from PPSUserManager.
		assertEquals(5, PPSUserManager.getDelayTime());
		// role id first (5), then the server id (4); the manifest keeps dev server ids
		assertEquals(5, platform.setRoleIdAndServerId(activity, "", "ppsmobile_s2"));
		// "s2" lacks the ppsmobile_ prefix, so the role id passes and the server id fails with 4.
		assertEquals(4, platform.setRoleIdAndServerId(activity, "r1", "s2"));
		assertEquals(10, platform.setRoleIdAndServerId(activity, "r1", "ppsmobile_s2"));
		assertEquals("r1", PPSUserManager.ROLE_ID);
		// The stored dev server id is the part after "ppsmobile_s": "ppsmobile_s2" gives "2".
		assertEquals("2", PPSUserManager.DEV_SERVER_ID);

		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		// With Taiwan as the country the account centre answers 20, so the country is put back to
		// China before the call that should answer 10.
		assertEquals(20, platform.ppsAccountCenter(activity, listener));
		PPSPlatform.setCountry(PPSPlatformConstans.Country.China);
		assertEquals(10, platform.setPruchaseIsHiddenInAccountCenter(false));
		assertEquals(10, platform.ppsAccountCenter(activity, listener));
		// idle runs what the account-centre call posted before its flag and started activity are
		// read.
		idle();
		assertTrue(PPSPaymetManager.isHiddenPruchase);
		assertEquals(PPSUserCenterActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
