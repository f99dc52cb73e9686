/*
 * Tests drive the slidebar's gift tab through Robolectric: each test picks a user, opens the
 * slider with SlidebarScreens, takes the gift list from page 3 and waits until four gifts have
 * loaded. Positions in the list are matched against the static lists in SlidebarGlobleData
 * (allGiftList, hasNotGetList, hasGetList), so a filter button changes which card a given row
 * index means. Claims are checked on the Card objects themselves, through their FLAG and
 * CARD_NUMBER. Dialogs and screens that open are reached through ShadowDialog, the started
 * intents, and SlidebarScreens.common.
 */
package com.ixlero.sdk.slidebar.fragment;

import static com.ixlero.sdk.TestLoop.waitFor;
import static com.ixlero.sdk.slidebar.SlidebarScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.SlidebarScreens;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.activity.PPSGameSliderActivity;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.module.Card;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.SlidebarScreenEndpoints;

/** Issue 7 job 4: the gift tab lists, filters, claims (with the captcha when asked) and copies; the detail claims. */
@RunWith(RobolectricTestRunner.class)
public class SlidebarGiftFragmentTest {

	@Test
	public void listFilterClaimWithCaptchaCopyAndClaimInDetail() throws Exception {
		SlidebarScreens.user("gift");
		PPSGameSliderActivity slider = SlidebarScreens.slider(1).get();
		View tab = SlidebarScreens.page(3).getView();
		ListView list = view(tab, "ppsgame_slider_gift_listview");
		// The three filter buttons are checked against the same four loaded gifts: 3 unclaimed, 0
		// claimed, and "all" gives the full list back, so from here row 2 is allGiftList.get(2).
		waitFor(() -> list.getAdapter().getCount() == 4);
		view(tab, "slidebar_gift_has_not_get_btn").performClick();
		assertEquals(3, list.getAdapter().getCount());
		view(tab, "slidebar_gift_has_get_btn").performClick();
		assertEquals(0, list.getAdapter().getCount());
		view(tab, "slidebar_gift_all_btn").performClick();

		// the second-rate gift asks for the captcha
		Card luxury = SlidebarGlobleData.allGiftList.get(2);
		// getView builds a detached row for position 2, and its button is clicked directly, so the
		// click goes through the listener the adapter bound in getView.
		view(list.getAdapter().getView(2, null, list), "slidebar_gift_item_gift_btn").performClick();
		Dialog captcha = ShadowDialog.getLatestDialog();
		// The code is typed only after the captcha image is visible, so the answer from
		// captchaText() belongs to the image that was served.
		waitFor(() -> view(captcha.getWindow().getDecorView(), "game_identify_code_img").getVisibility() == View.VISIBLE);
		((EditText) view(captcha.getWindow().getDecorView(), "game_identify_input_tf"))
				.setText(SlidebarScreenEndpoints.captchaText());
		view(captcha.getWindow().getDecorView(), "game_identify_ok_btn").performClick();
		// A FLAG of "1" marks the card as claimed; the claim also gives it a card number prefixed
		// G1002- and adds it to hasGetList.
		waitFor(() -> "1".equals(luxury.getFLAG()));
		assertTrue(luxury.getCARD_NUMBER().startsWith("G1002-"));
		assertTrue(SlidebarGlobleData.hasGetList.contains(luxury));

		// A second tap on the same row, which is now claimed, copies its card number to the
		// clipboard instead of claiming again.
		view(list.getAdapter().getView(2, null, list), "slidebar_gift_item_gift_btn").performClick();
		ClipboardManager clip = (ClipboardManager) slider.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(luxury.getCARD_NUMBER(), clip.getPrimaryClip().getItemAt(0).getText().toString());

		// the detail screen of the starter gift claims it
		Card starter = SlidebarGlobleData.allGiftList.get(1);
		// Tapping row 1 itself rather than its button opens the detail screen, which the intent
		// marks with fragment_mark 5.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(slider).getNextStartedActivity();
		assertEquals(5, open.getIntExtra("fragment_mark", -1));
		PPSGameSlidebarCommonActivity detail = SlidebarScreens.common(open);
		view(detail, "slidebar_gift_detail_get").performClick();
		TextView code = view(detail, "slidebar_gift_detail_gift_code");
		// The detail screen fills the code view only once the claim has answered; its text must
		// match the card's number, prefixed G1001-.
		waitFor(() -> code.getText().length() > 0);
		assertEquals(starter.getCARD_NUMBER(), code.getText().toString());
		assertTrue(code.getText().toString().startsWith("G1001-"));
		assertEquals("1", starter.getFLAG());
	}

	/** Issue 7 F1: a claim resumed after binding the phone marks the gift tapped in the unclaimed list. */
	@Test
	public void claimResumedAfterBindMarksTheTappedGift() throws Exception {
		// A separate user, so this claim goes through the phone bind before it completes.
		SlidebarScreens.user("gift-bind");
		ActivityController<PPSGameSliderActivity> slider = SlidebarScreens.slider(1);
		View tab = SlidebarScreens.page(3).getView();
		ListView list = view(tab, "ppsgame_slider_gift_listview");
		waitFor(() -> list.getAdapter().getCount() == 4);
		// With the unclaimed filter on, row 2 is hasNotGetList.get(2), a card other than
		// allGiftList.get(2); the test checks that only the tapped card gets marked.
		view(tab, "slidebar_gift_has_not_get_btn").performClick();
		Card phoneGift = SlidebarGlobleData.hasNotGetList.get(2);
		Card atSamePlaceInAll = SlidebarGlobleData.allGiftList.get(2);
		view(list.getAdapter().getView(2, null, list), "slidebar_gift_item_gift_btn").performClick();

		// The claim first opens the bind screen (fragment_mark 1) instead of claiming.
		Intent bindIntent = shadowOf(slider.get()).getNextStartedActivity();
		assertEquals(1, bindIntent.getIntExtra("fragment_mark", -1));
		PPSGameSlidebarCommonActivity bind = SlidebarScreens.common(bindIntent);
		// The random part runs from 10000000 to 99999999, giving an 11-digit number from
		// 13910000000 to 13999999999 that changes on each run.
		String phone = "139" + (10000000 + new Random().nextInt(90000000));
		((TextView) view(bind, "game_bind_input1_tf")).setText(phone);
		view(bind, "game_bine_get_code_btn").performClick();
		// The code sent to this phone is read back from the test endpoints and typed into the
		// second field.
		waitFor(() -> SlidebarScreenEndpoints.lastCode(phone) != null);
		((TextView) view(bind, "game_bind_input2_tf")).setText(SlidebarScreenEndpoints.lastCode(phone));
		view(bind, "game_bind_ok_btn").performClick();
		// The bind screen finishes itself once the bind succeeds.
		waitFor(bind::isFinishing);

		// Pausing and resuming the slider is what resumes the claim; the tapped card then gets "1"
		// and a G1003- number, while the card at the same index in allGiftList stays "0".
		slider.pause().resume();
		waitFor(() -> "1".equals(phoneGift.getFLAG()));
		assertTrue(phoneGift.getCARD_NUMBER().startsWith("G1003-"));
		assertEquals("0", atSamePlaceInAll.getFLAG());
	}

	/** A card that comes without its claim flag binds its row, and the list keeps all its cards. */
	@Test
	public void cardWithoutFlagKeepsTheList() throws Exception {
		SlidebarScreens.user("gift-flag");
		SlidebarScreens.slider(1);
		ListView list = view(SlidebarScreens.page(3).getView(), "ppsgame_slider_gift_listview");
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The flag is cleared after loading, and row 0 is then built again; the test passes if
		// getView does not throw and the list still counts four cards.
		SlidebarGlobleData.allGiftList.get(0).setFLAG(null);
		list.getAdapter().getView(0, null, list);
		assertEquals(4, list.getCount());
	}

	/** The gift screen built again (here on a switch to night mode) opens the card tapped. */
	@Test
	public void giftScreenBuiltAgainOpensTheTappedCard() throws Exception {
		SlidebarScreens.user("gift-again");
		ActivityController<PPSGameSliderActivity> slider = SlidebarScreens.slider(1);
		ListView list = view(SlidebarScreens.page(3).getView(), "ppsgame_slider_gift_listview");
		waitFor(() -> list.getAdapter().getCount() == 4);
		// The claimed filter is on (an empty list) when the configuration changes.
		view(SlidebarScreens.page(3).getView(), "slidebar_gift_has_get_btn").performClick();

		android.content.res.Configuration night = new android.content.res.Configuration(
				slider.get().getResources().getConfiguration());
		night.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES | android.content.res.Configuration.UI_MODE_TYPE_NORMAL;
		// configurationChange rebuilds the activity and its fragments; the new gift fragment is
		// taken from item 1 of the home pager.
		slider.configurationChange(night);
		android.support.v4.view.ViewPager pager = view(SlidebarHomeFragement.getInstance().getView(), "sildebar_ppsgame_home_pager");
		android.support.v4.app.Fragment gift = (android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, 1);
		ListView all = view(gift.getView(), "ppsgame_slider_gift_listview");
		waitFor(() -> all.getAdapter().getCount() == 4);
		// The rebuilt list shows all four gifts, so a tap on row 0 must open allGiftList.get(0),
		// checked through the "name" extra.
		all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
		Intent open = shadowOf(slider.get()).getNextStartedActivity();
		assertEquals(SlidebarGlobleData.allGiftList.get(0).getCARD_NAME(), open.getStringExtra("name"));
	}
}
