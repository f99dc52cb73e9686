/*
 * Exercises the app update check through PPSPlatform.updateAppVersion and UpdateAppService against
 * the offers CoreEndpoints puts on StandInServer. Every outcome reaches the listener as a
 * "method:code" string in codes, so each test reads the ordered list of outcomes. Dialogs are
 * found through ShadowAlertDialog. ShadowEnvironment switches the external-storage state to pick
 * the branch the service takes. Each check runs right after the offer it is meant to see is set.
 */
package com.ixlero.sdk.platform;

import static com.ixlero.sdk.TestLoop.idle;
import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;

import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.UpdateAppService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CoreEndpoints;
import standin.StandInServer;

/** Issue 8 job 2: the app update check and what each answer of the server gives the listener (method 18). */
@RunWith(RobolectricTestRunner.class)
public class PPSUpdateTest {

	/**
	 * Read only through waitFor, which polls it from the test thread while the looper runs.
	 */
	private final List<String> codes = new ArrayList<String>();
	private final UpdateAppCallBackListener<Integer> listener = new UpdateAppCallBackListener<Integer>() {
		@Override
		public void asynCallBack(int method, Integer code) {
			codes.add(method + ":" + code);
		}
	};

	@Test
	public void optionalUpdateOfferedAtInitAndPutOff() throws Exception {
		StandInServer.get();
		// Storage is mounted so an offered update reaches its dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CoreEndpoints.offerUpdate("10002", "1.5", false);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		assertEquals(10, PPSPlatform.initPPSPlatform(activity, "10002"));
		// the check started by init is under way: this listener gets its outcome
		assertEquals(10, PPSPlatform.updateAppVersion(activity, listener));
		// null means that any showing, non-progress alert counts as the offer.
		AlertDialog offer = waitForOffer(null);
		assertEquals("发现新版本 1.5", shadowOf(offer).getTitle().toString());
		// The negative button puts the optional update off, which reports 18:14 and closes the
		// dialog.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[18:14]", codes.toString());
		assertFalse(offer.isShowing());
	}

	@Test
	public void eachAnswerGivesItsCode() throws Exception {
		StandInServer s = StandInServer.get();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UpdateAppService service = UpdateAppService.getInstance();

		// Each check waits for its own code before the next offer is set, so the recorded order
		// is: no offer, offer "1.0", then offer "2.0" with storage removed.
		CoreEndpoints.removeUpdate("10002");
		service.updateAppVersion(activity, listener);
		waitFor(() -> codes.size() == 1);
		CoreEndpoints.offerUpdate("10002", "1.0", false);
		service.updateAppVersion(activity, listener);
		waitFor(() -> codes.size() == 2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		CoreEndpoints.offerUpdate("10002", "2.0", false);
		service.updateAppVersion(activity, listener);
		waitFor(() -> codes.size() == 3);
		assertEquals("[18:15, 18:12, 18:13]", codes.toString());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CoreEndpoints.offerUpdate("10002", "2.1", true);
		service.updateAppVersion(activity, listener);
		AlertDialog forced = waitForOffer(null);
		// The forced update can't be cancelled and hides its negative button, leaving only the
		// positive choice.
		assertFalse(shadowOf(forced).isCancelable());
		assertTrue(forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE);
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("18:16", codes.get(3));
		// The download requests the apk named by game id and version; the test waits for that
		// request and for the failure toast together.
		waitFor(() -> s.hits("appupdate.example", "/gameguide/apk/10002_2.1.apk").size() > 0
				&& "下载失败".equals(ShadowToast.getTextOfLatestToast()));

		CoreEndpoints.offerUpdate("10002", "2.2", false);
		service.updateAppVersion(activity, listener);
		// Passing forced skips the earlier forced dialog, so only the new offer's dialog is
		// clicked.
		waitForOffer(forced).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("18:17", codes.get(4));
		waitFor(() -> s.hits("appupdate.example", "/gameguide/apk/10002_2.2.apk").size() > 0);
	}

	/**
	 * Polls until the latest alert is showing, is not previous and is not a ProgressDialog, then
	 * returns that latest alert. ProgressDialog extends AlertDialog, hence the instanceof check.
	 */
	private static AlertDialog waitForOffer(AlertDialog previous) throws InterruptedException {
		// the latest one that is not the download's progress dialog
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != previous && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
