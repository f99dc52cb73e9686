/*
 * Drives the slidebar screen from outside. The first test installs the floating menu over a plain
 * Activity, taps the gift item, and follows that item's start intent into PPSGameSliderActivity.
 * There it checks that the pager opens on the gift tab and that back kills the process but leaves
 * the game running. The second test rebuilds the screen after a night-mode configuration change
 * and compares tab counts. Both tests read the pager through the static
 * SlidebarHomeFragement.getInstance(), so each lookup sees the most recently built home fragment.
 */
package com.ixlero.sdk.slidebar.activity;

import static com.ixlero.sdk.TestLoop.waitFor;
import static com.ixlero.sdk.slidebar.SlidebarScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.ixlero.sdk.slidebar.SlidebarScreens;
import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.slidebar.fragment.SlidebarGiftFragment;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.viewpagerindicator.ViewPagerCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** Issue 7 job 2: a menu item opens the slidebar screen on its tab; back returns to the game. */
@RunWith(RobolectricTestRunner.class)
public class PPSGameSliderActivityTest {

	@Test
	public void giftItemOpensGiftTabAndBackLeaves() throws Exception {
		User u = SlidebarScreens.user("slider");
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PPSGameSlidebar.getInstance().initSlideBar(game, u.gameId, u.authCookie, u.uid, u.name, "", false, "", "");
		// The menu is added to the game window asynchronously, so the test waits until its view is
		// present.
		waitFor(() -> game.getWindow().findViewById(100010) != null);

		// The badge is found by its tag, and the loop climbs its parents to the clickable item,
		// the first ancestor whose tag is an Integer. That Integer is the tab index the slider is
		// expected to open on.
		View item = game.getWindow().findViewById(100010).findViewWithTag("3redicon");
		while (!(item.getTag() instanceof Integer)) {
			item = (View) item.getParent();
		}
		item.performClick();
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(PPSGameSliderActivity.class.getName(), open.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the next assertion.
		int tab = open.getIntExtra("index", -1);
		assertEquals(item.getTag(), tab);

		// Robolectric only records the started intent, so the test builds the slider activity from
		// that intent itself.
		Robolectric.buildActivity(PPSGameSliderActivity.class, open).setup();
		SlidebarHomeFragement home = SlidebarHomeFragement.getInstance();
		ViewPagerCompat pager = view(home.getView(), "sildebar_ppsgame_home_pager");
		assertEquals(tab, pager.getCurrentItem());
		// fragment_index maps the mark string "3" to its pager position, which must equal the tab
		// the item asked for.
		assertEquals(tab, (int) home.fragment_index.get("3"));
		assertTrue(pager.getAdapter().instantiateItem(pager, tab) instanceof SlidebarGiftFragment);

		PPSGameSliderActivity slider = (PPSGameSliderActivity) home.getActivity();
		slider.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(slider.isFinishing());
		// Back on the slider kills its own process, which ShadowProcess records, while the game
		// activity underneath is not finished.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(game.isFinishing());
	}

	/** The slidebar screen built again (here on a switch to night mode) keeps one tab per item. */
	@Test
	public void screenBuiltAgainKeepsOneTabPerItem() throws Exception {
		SlidebarScreens.user("again");
		// slider() clears the static slidebar state first, so the tab count comes from one fresh
		// build.
		org.robolectric.android.controller.ActivityController<PPSGameSliderActivity> slider = SlidebarScreens.slider(1);
		int tabs = ((ViewPagerCompat) view(SlidebarHomeFragement.getInstance().getView(), "sildebar_ppsgame_home_pager"))
				.getAdapter().getCount();
		android.content.res.Configuration night = new android.content.res.Configuration(
				slider.get().getResources().getConfiguration());
		night.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES | android.content.res.Configuration.UI_MODE_TYPE_NORMAL;
		// Changing uiMode to night rebuilds the activity, and idling lets its fragments be
		// recreated before the pager is looked up again. A count equal to the earlier one shows
		// that the rebuilt home did not add a second set of tabs.
		slider.configurationChange(night);
		com.ixlero.sdk.TestLoop.idle();
		ViewPagerCompat pager = view(SlidebarHomeFragement.getInstance().getView(), "sildebar_ppsgame_home_pager");
		assertEquals(tabs, pager.getAdapter().getCount());
	}
}
