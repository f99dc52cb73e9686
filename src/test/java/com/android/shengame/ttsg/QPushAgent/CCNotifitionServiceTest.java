/*
 * Starts CCNotifitionService with one message for hour 20, shifts the default time zone so the
 * wall clock reads 20:00:00 a moment later, and checks the posted notification's icon, texts and
 * game-opening intent; then empties the shared message list and waits for the service to stop
 * itself.
 */
package com.android.shengame.ttsg.QPushAgent;

import static com.ixlero.sdk.TestLoop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.shengame.ttsg.GameClientZS;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.StandInServer;

/** Issue 8 job 1: a queued push message is posted at its hour and opens the game; an empty queue stops the service. */
@RunWith(RobolectricTestRunner.class)
public class CCNotifitionServiceTest {

	private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

	@Test
	public void postsAtItsHourThenStopsWhenQueueIsEmpty() throws Exception {
		StandInServer.get();
		GameClientZS game = Robolectric.buildActivity(GameClientZS.class).setup().get();
		Intent start = new Intent(game, CCNotifitionService.class).putExtra(
				"com.android.shengame.ttsg.QPushAgent.message", new NotificationModel(20, "活动开始", "今晚八点，活动开启"));
		Robolectric.buildService(CCNotifitionService.class, start).create().startCommand(0, 1);
		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

		TimeZone zone = TimeZone.getDefault();
		try {
			// the clock (the service reads the wall clock): 20:00:00 falls on the next whole second but one
			for (int attempt = 0; attempt < 3 && notifications.size() == 0; attempt++) {
				// Start of the second after the next one, e.g. now at 12.3 s gives 14.0 s, leaving
				// time to install the zone before that instant.
				long at = (System.currentTimeMillis() / 1000 + 2) * 1000;
				// Zone offset that makes at read 20:00 locally, kept between -12 h and +12 h: at
				// 10:00 UTC, 20 - 10 + 12 = 22 h, minus 12 gives +10 h; at 23:00 UTC it gives -3
				// h.
				long offset = Math.floorMod(20 * HOUR - at % DAY + DAY / 2, DAY) - DAY / 2;
				TimeZone.setDefault(new SimpleTimeZone((int) offset, "GMT+clock"));
				// Waits until 1.5 s past the target; a miss retries with a fresh target, up to
				// three attempts in all.
				waitUntil(at + 1500, () -> notifications.size() > 0);
			}
		} finally {
			// Restored even on failure, since the default zone is process-wide and later tests
			// read the clock.
			TimeZone.setDefault(zone);
		}
		assertTrue("no notification at 20:00:00", notifications.size() > 0);
		Notification n = notifications.getNotification(2130968576);
		assertEquals(0x7f020000, n.icon);
		assertEquals("notification_icon", app.getResources().getResourceEntryName(n.icon));
		assertEquals("活动开始", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("今晚八点，活动开启", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GameClientZS.class.getName(), opens.getComponent().getClassName());

		// With the queue emptied the service should stop itself, and the stopped intent must be
		// the very one that started it.
		CCNotifitionService.mMessageList.clear();
		Intent[] stopped = new Intent[1];
		waitUntil(System.currentTimeMillis() + 5000, () -> (stopped[0] = shadowOf(game).getNextStoppedService()) != null);
		assertEquals(start, stopped[0]);
	}
}
