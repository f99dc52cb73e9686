package com.ixlero.sdk.slidebar.service;

import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixlero.sdk.slidebar.SlidebarScreens;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.SlidebarGamePushSingleM;
import com.ixlero.sdk.slidebar.module.User;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import standin.SlidebarEndpoints;
import standin.StandInServer;

/** Issue 7 job 8: the alarm starts the poll, its messages become notifications, a tap opens their screen or page. */
@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {

	private Application app;
	private String gameId;

	@Before
	public void setUp() {
		StandInServer.get();
		app = RuntimeEnvironment.getApplication();
		gameId = "9" + System.nanoTime() % 100000000;
		User.getInstance().gameId = gameId;
		User.getInstance().uid = "20000001";
		PollingAlarmManager.mPollingAlarmManager = null;
	}

	/** Schedules the poll and runs it as the alarm does; answers the notifications posted. */
	private List<Notification> poll(int expected) throws Exception {
		PollingAlarmManager.getInstance(app).startPollingService();
		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(PollingAlarmManager.SCANTIME, alarm.interval);
		Intent polling = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(gameId, polling.getStringExtra("game_id"));
		start(polling);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == expected);
		return shadowOf(nm).getAllNotifications();
	}

	private void start(Intent intent) {
		Robolectric.buildService(PollingService.class, intent).create().startCommand(0, 1);
	}

	/** The intent a tap on the notification starts. */
	private static Intent tap(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void messagesBecomeNotificationsThatOpenTheirScreen() throws Exception {
		SlidebarEndpoints.addMessage(gameId, "开服活动", "今晚八点开新服", "2");
		SlidebarEndpoints.addMessage(gameId, "更新公告", "新版本说明", "1");
		List<Notification> shown = poll(2);
		assertEquals("今晚八点开新服", shown.get(0).tickerText.toString());

		start(tap(shown.get(0)));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent news = shadowOf(app).getNextStartedActivity();
		assertEquals(PPSGameSlidebarCommonActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(2, news.getIntExtra("fragment_mark", -1));
		assertEquals(gameId, news.getStringExtra("game_id"));

		start(tap(shown.get(1)));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http://api.example/api_sidebar/msgpage?id="));
	}

	/** A page message tapped with no browser to open it tells so, instead of crashing the poller's thread. */
	@Test
	public void noBrowserToastsInsteadOfCrashing() throws Exception {
		SlidebarEndpoints.addMessage(gameId, "活动页面", "点击查看活动", "1");
		List<Notification> shown = poll(1);
		shadowOf(app).checkActivities(true);
		start(tap(shown.get(0)));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("无法打开浏览器，请安装浏览器后重试", ShadowToast.getTextOfLatestToast());
	}

	/** A frequency stored empty from an earlier answer does not stop the polls. */
	@Test
	public void emptyFrequencyKeepsPolling() throws Exception {
		app.getSharedPreferences("pushdata" + gameId, Context.MODE_PRIVATE).edit().putString("updateFrequency", "").commit();
		SlidebarEndpoints.addMessage(gameId, "开服活动", "今晚八点开新服", "2");
		poll(1);
	}

	/** The stored messages can be read through a query on the message store. */
	@Test
	public void storedMessagesReadThroughAQuery() throws Exception {
		SlidebarEndpoints.addMessage(gameId, "开服活动", "今晚八点开新服", "2");
		poll(1);
		waitFor(() -> SlidebarDB.getInstance(app).getUnReadMessageNum(gameId) == 1);
		Cursor c = SlidebarDB.getInstance(app).rawQuery("select TITLE from message where GAME_ID = ?", new String[] { gameId });
		assertTrue(c.moveToFirst());
		assertEquals("开服活动", c.getString(0));
		c.close();
	}

	/** A message opened on the news screen shows its text in a list row that a closed message used before. */
	@Test
	public void openMessageShowsInARecycledRow() throws Exception {
		String first = SlidebarEndpoints.addMessage(gameId, "开服活动", "今晚八点开新服", "2");
		String second = SlidebarEndpoints.addMessage(gameId, "更新公告", "新版本说明", "2");
		poll(2);
		waitFor(() -> SlidebarDB.getInstance(app).getUnReadMessageNum(gameId) == 2);
		// each opening reads its message: at the last, both are read and only the first is open
		for (String opened : new String[] { first, second, first }) {
			ListView list = SlidebarScreens.view(SlidebarScreens.common(2, "game_id", gameId, "message_id", opened),
					"ListCommonProblems");
			View row = list.getAdapter().getView(position(list, second), null, list);
			View footer = SlidebarScreens.view(list.getAdapter().getView(position(list, opened), row, list), "news_footer");
			assertEquals(0, ((LinearLayout.LayoutParams) footer.getLayoutParams()).bottomMargin);
		}
	}

	private static int position(ListView list, String messageId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (messageId.equals(((SlidebarGamePushSingleM) list.getAdapter().getItem(i)).getMESSAGE_ID())) {
				return i;
			}
		}
		return -1;
	}
}
