package com.android.shengame.ttsg.QPushAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.android.shengame.ttsg.GameClientZS;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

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

	@Test
	public void postsAtItsHourThenStopsWhenQueueIsEmpty() throws Exception {
		StandInServer.get();
		GameClientZS game = Robolectric.buildActivity(GameClientZS.class).setup().get();
		// the clock: tomorrow 20:00:00, as the device's clock would read it
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, 20);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		assertTrue(SystemClock.setCurrentTimeMillis(at.getTimeInMillis()));
		System.out.println("CLOCK " + System.currentTimeMillis() + " want " + at.getTimeInMillis());

		Intent start = new Intent(game, CCNotifitionService.class).putExtra(
				"com.android.shengame.ttsg.QPushAgent.message", new NotificationModel(20, "活动开始", "今晚八点，活动开启"));
		Robolectric.buildService(CCNotifitionService.class, start).create().startCommand(0, 1);

		Context app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> notifications.size() > 0);
		Notification n = notifications.getNotification(2130968576);
		assertEquals(0x7f020000, n.icon);
		assertEquals("notification_icon", app.getResources().getResourceEntryName(n.icon));
		assertEquals("活动开始", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("今晚八点，活动开启", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(GameClientZS.class.getName(), opens.getComponent().getClassName());

		CCNotifitionService.mMessageList.clear();
		waitFor(() -> shadowOf(game).getNextStoppedService() != null);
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
