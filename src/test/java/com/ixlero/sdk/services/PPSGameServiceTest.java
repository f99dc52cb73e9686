/*
 * Checks that the bound service's repeating work shows up as "handleMessage" entries under the
 * platform log tag while a client is bound, and that no more appear after the client unbinds. The
 * test moves Robolectric's paused main looper through simulated time, and ticks() counts the
 * matching log entries.
 */
package com.ixlero.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlero.sdk.platform.PPSPlatform;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** Issue 8 job 4: the bound service runs its periodic message while bound and stops when unbound. */
@RunWith(RobolectricTestRunner.class)
public class PPSGameServiceTest {

	@Test
	public void tickWhileBoundOnly() {
		ServiceController<PPSGameService> service = Robolectric.buildService(PPSGameService.class).create().bind();
		// Runs 11 seconds of simulated time on the main looper; two ticks fall inside that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(2, ticks());

		// After unbinding, 30 more simulated seconds must add nothing, so the count stays at 2.
		service.unbind();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, ticks());
	}

	/**
	 * The log keeps every entry since the test began, so this count is cumulative rather than per
	 * interval.
	 */
	private static int ticks() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PPSPlatform.TAG)) {
			if ("handleMessage".equals(item.msg)) {
				n++;
			}
		}
		return n;
	}
}
