/*
 * Opens the slidebar on tab 2, finds the account page by its mark 6, and checks that the page
 * shows the user's name. It then clicks each row of the account list in turn and builds the common
 * screen that each click starts. Each screen must hold the expected fragment, found under the
 * screen's TAG. Rows are matched to fragments by position in the screens array.
 */
package com.ixlero.sdk.slidebar.fragment;

import static com.ixlero.sdk.slidebar.SlidebarScreens.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.SlidebarScreens;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.module.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7 job 5: the account tab's rows open the screens only it leads to. */
@RunWith(RobolectricTestRunner.class)
public class SlidebarAccountFragmentTest {

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		User u = SlidebarScreens.user("account");
		PPSGameSliderActivity slider = SlidebarScreens.slider(2).get();
		View tab = SlidebarScreens.page(6).getView();
		assertEquals(u.name, ((TextView) view(tab, "slidebar_account_name")).getText().toString());
		ListView rows = view(tab, "slidebar_account_listview");
		// The expected fragment for each row, in row order; the row count must equal this length.
		Class<?>[] screens = { PPSGameSliderNewsFragment.class, PPSGameSliderBindFragment.class,
				PPSGameSliderResetPwdFragment.class, PPSGameSliderResetPwdFragmentStep1.class,
				PPSGameSliderRechargeInquiryFragment.class, PPSGameCommonProblemsFragment.class,
				SlidebarCustomFragment.class };
		assertEquals(screens.length, rows.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			// Each click starts exactly one activity, so the next started intent belongs to this
			// row.
			Intent open = shadowOf(slider).getNextStartedActivity();
			PPSGameSlidebarCommonActivity screen = SlidebarScreens.common(open);
			assertEquals(screens[i], screen.getSupportFragmentManager().findFragmentByTag(screen.TAG).getClass());
		}
		// Clicking the first row again checks that its intent carries the user's game id.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertEquals(u.gameId, shadowOf(slider).getNextStartedActivity().getStringExtra("game_id"));
	}
}
