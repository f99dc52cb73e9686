package com.ixlero.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.PPSUserCenterActivity;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Issue 5 job 11: the account centre lists its rows for the logged-in guest; each row opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class AccountCenterTest {

	private int logouts;

	@Test
	public void rowsOpenWhatTheyName() throws Exception {
		StandInServer.get();
		PPSPlatform.setCountry(PPSPlatformConstans.Country.China);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(10, PPSPlatform.initPPSPlatform(host, "10002"));
		final boolean[] done = new boolean[1];
		PPSGameLoginApi.guestLogin(host, new PPSGameApiListener<Object>() {
			@Override
			public void loadFinish(Object user) {
				done[0] = true;
			}

			@Override
			public void loadFailed(String msg) {
			}
		});
		waitFor(() -> done[0]);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		PPSPlatformListener game = new PPSPlatformListener() {
			@Override
			public void logout() {
				logouts++;
			}
		};
		assertEquals(10, PPSPlatform.getInstance().ppsAccountCenter(host, "role1", "ppsmobile_s1", game));
		Intent start = shadowOf(host).getNextStartedActivity();
		assertEquals(PPSUserCenterActivity.class.getName(), start.getComponent().getClassName());
		PPSUserCenterActivity center = Robolectric.buildActivity(PPSUserCenterActivity.class, start).setup().get();
		assertEquals(PPSGameLoginApi.getUser().name,
				((TextView) center.findViewById(R.id.usercenter_account)).getText().toString());
		ListView rows = center.findViewById(R.id.usercenter_list);
		String[] titles = { "充值中心", "绑定帐号", "关于", "切换帐号" };
		assertEquals(titles.length, rows.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((HashMap<?, ?>) rows.getAdapter().getItem(i)).get("title"));
		}

		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(center.findViewById(R.id.chargecenter_close));
		center.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		rows.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(center.findViewById(R.id.pps_bind_btn).isShown());
		center.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		rows.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PPSGameApiConfig.AboutUrl,
				shadowOf((WebView) center.findViewById(R.id.web_webview)).getLastLoadedUrl());
		center.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		rows.performItemClick(null, 3, 3);
		assertEquals(1, logouts);
		assertFalse(PPSGameLoginApi.isLogin());
		assertTrue(center.isFinishing());
		assertEquals(PPSUserActivity.class.getName(),
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());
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
