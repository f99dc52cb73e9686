package com.android.shengame.ttsg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.ixlero.sdk.TestLoop;
import com.ixlero.sdk.util.PPSResourcesUtil;

import standin.StandInServer;

/**
 * The start: runs the stand-in server, launches the manifest's LAUNCHER activity (GameClientZS) as the device would,
 * starts in turn each activity it starts (the system's part), and writes a screenshot of each, and of a dialog
 * showing over it, to target/screenshots/. Where the first-start register dialog shows, it picks account login.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheGameAndWhatItStarts() throws Exception {
		StandInServer.get();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no LAUNCHER activity in the manifest", intent);
		Activity shown = null;
		for (int i = 0; intent != null && i < 5; i++) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			assertNotNull("activity not declared in the manifest: " + intent, ri);
			Class<? extends Activity> cls = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			screenshot(shown.getWindow().getDecorView(), shown.getClass().getSimpleName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				screenshot(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName());
				// on a first start in China the one-tap register dialog shows: the player picks account login
				View accountLogin = dialog.findViewById(PPSResourcesUtil.getViewID(shown, "ppsgame_normal_login"));
				if (accountLogin != null) {
					accountLogin.performClick();
					settle();
				}
			}
			intent = shadowOf(shown).getNextStartedActivity();
		}
		assertTrue(shown.getWindow().getDecorView().getWidth() > 0);
	}

	/** Lets the main looper run for 3 s, so that the network answers have arrived. */
	private static void settle() throws InterruptedException {
		TestLoop.waitUntil(System.currentTimeMillis() + 3000, () -> false);
	}

	private static void screenshot(View root, String name) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/" + name + ".png");
		out.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
		}
		Set<Integer> colours = new HashSet<Integer>();
		for (int y = 0; y < bmp.getHeight(); y += 4) {
			for (int x = 0; x < bmp.getWidth(); x += 4) {
				colours.add(bmp.getPixel(x, y));
			}
		}
		System.out.println("[launch] " + name + " -> " + out.getAbsolutePath() + ", "
				+ colours.size() + " colours");
	}
}
