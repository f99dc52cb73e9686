/*
 * Exercises the account-related second-level screens, each reached through
 * SlidebarScreens.common(mark). The main test walks one registered user through several steps: the
 * FAQ list (mark 0); a paid order showing in the pay records (mark 3); binding a random phone by
 * SMS code (mark 1); and resetting the password by SMS. The reset runs from step 1 (mark 8) to
 * step 2 (mark 4) and is then confirmed by a server login with the new password. The listener set
 * on PPSGameSlidebar stores the new password locally, and enterSmsCode fetches each code from
 * SlidebarScreenEndpoints. The other two tests cover a recycled FAQ row and a bind answer that
 * arrives after the screen is gone.
 */
package com.ixlero.sdk.slidebar.fragment;

import static com.ixlero.sdk.TestLoop.get;
import static com.ixlero.sdk.TestLoop.waitFor;
import static com.ixlero.sdk.slidebar.SlidebarScreens.view;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.slidebar.SlidebarScreens;
import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.MD5;
import com.ixlero.sdk.util.GeneraryUsing;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PaymentEndpoints;
import standin.SlidebarScreenEndpoints;

/** Issue 7 job 6: FAQ, pay records, binding the phone by SMS code, and the password reset by SMS. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Test
	public void faqPayRecordsBindPhoneAndResetPassword() throws Exception {
		User u = SlidebarScreens.user("reset");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The password-update listener saves the credentials through GeneraryUsing, which the
		// reset step later reads back with getPasswordByUsername.
		PPSGameSlidebar.getInstance().setOnupdateUserInfoListener((name, pwd) -> GeneraryUsing.saveLoginUser(game, name, pwd));
		PPSGameSlidebar.getInstance().initSlideBar(game, u.gameId, u.authCookie, u.uid, u.name, "", false, "", "");

		ListView faq = view(SlidebarScreens.common(0), "ListCommonProblems");
		// The FAQ list loads asynchronously; the wait ends only when the adapter exists and holds
		// three entries.
		waitFor(() -> faq.getAdapter() != null && faq.getAdapter().getCount() == 3);
		assertEquals("忘记密码怎么办？", ((TextView) view(faq.getAdapter().getView(0, null, faq), "item_title")).getText());

		// The pay request is signed with the MD5 of the user id, game id, amount "30", this time
		// in seconds and the payment key, concatenated in that order.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		get("https://pay.example/interface/pay/gateway?qudao_id=wap&money=30&user_id=" + u.uid + "&game_id="
				+ u.gameId + "&time=" + time + "&sign=" + MD5.toMd5(u.uid + u.gameId + "30" + time + "YOUR_PAYMENT_KEY"));
		// The newest order is the one just created, and marking it paid lets the records screen
		// list it.
		List<PaymentEndpoints.Order> orders = PaymentEndpoints.orders();
		String order = orders.get(orders.size() - 1).code;
		PaymentEndpoints.markPaid(order);
		ListView records = view(SlidebarScreens.common(3), "sliderbar_list_view");
		// The records list has a HeaderViewListAdapter around it, so the wait counts only the
		// wrapped adapter's rows; this new user has exactly one order.
		waitFor(() -> ((HeaderViewListAdapter) records.getAdapter()).getWrappedAdapter().getCount() == 1);
		TextView orderText = view(records.getAdapter().getView(0, null, records), "sliderbar_recharge_item_tf3");
		assertEquals("订单号：" + order, orderText.getText().toString());

		// 10000000 plus a value in [0, 90000000) always has eight digits, so each phone has 11
		// digits, for example 138 followed by 12345678.
		String phone = "138" + (10000000 + new Random().nextInt(90000000));
		PPSGameSlidebarCommonActivity bind = SlidebarScreens.common(1);
		((TextView) view(bind, "game_bind_input1_tf")).setText(phone);
		enterSmsCode(bind, phone);
		assertEquals(phone, User.getInstance().phone);
		// the next login: the account's user info carries the bound phone to the slidebar
		assertEquals(phone, TestLogin.login(game, u.name, "secret1").phone);
		PPSPlatform.getInstance().initSlideBar(game);
		assertEquals(phone, User.getInstance().phone);

		// Step 1 of the reset starts with the bound phone already filled in.
		PPSGameSlidebarCommonActivity step1 = SlidebarScreens.common(8);
		assertEquals(phone, ((TextView) view(step1, "game_bind_input1_tf")).getText().toString());
		enterSmsCode(step1, phone);
		// Confirming step 1 starts step 2 as another common screen with fragment_mark 4.
		Intent step2Intent = shadowOf(step1).getNextStartedActivity();
		assertEquals(4, step2Intent.getIntExtra("fragment_mark", -1));
		PPSGameSlidebarCommonActivity step2 = SlidebarScreens.common(step2Intent);
		((TextView) view(step2, "game_reset_input1_tf")).setText("-");
		((TextView) view(step2, "game_reset_input2_tf")).setText("newpass1");
		((TextView) view(step2, "game_reset_input3_tf")).setText("newpass1");
		view(step2, "game_reset_ok_btn").performClick();
		// Step 2 finishes on success, and the listener then stores the new password locally.
		waitFor(step2::isFinishing);
		waitFor(() -> "newpass1".equals(GeneraryUsing.getPasswordByUsername(game, u.name)));
		JSONObject login = new JSONObject(get(
				"https://passport.account.example/apis/user/login.action?account=" + u.name + "&passwd=newpass1"));
		assertEquals("A00000", login.getString("code"));
	}

	/** Asks for the SMS code of phone, types it in and confirms. */
	private static void enterSmsCode(PPSGameSlidebarCommonActivity screen, String phone) throws Exception {
		// Requests a code for the phone typed on the screen; SlidebarScreenEndpoints records the
		// code it sends for each phone.
		view(screen, "game_bine_get_code_btn").performClick();
		waitFor(() -> SlidebarScreenEndpoints.lastCode(phone) != null);
		((TextView) view(screen, "game_bind_input2_tf")).setText(SlidebarScreenEndpoints.lastCode(phone));
		view(screen, "game_bind_ok_btn").performClick();
		// The screen finishing is the sign that the code was accepted.
		waitFor(screen::isFinishing);
	}

	/** An answer opened in the FAQ shows in a list row that a closed answer used before. */
	@Test
	public void openAnswerShowsInARecycledRow() throws Exception {
		SlidebarScreens.user("faq");
		ListView faq = view(SlidebarScreens.common(0), "ListCommonProblems");
		waitFor(() -> faq.getAdapter() != null && faq.getAdapter().getCount() == 3);
		// Clicking position 1 opens that answer; the row from position 0 is then passed as the
		// convertView for position 1.
		faq.performItemClick(faq.getAdapter().getView(1, null, faq), 1, 1);
		View row = faq.getAdapter().getView(0, null, faq);
		View footer = view(faq.getAdapter().getView(1, row, faq), "footer");
		// A zero bottom margin and a visible footer show that the opened state was applied to the
		// reused row.
		assertEquals(0, ((LinearLayout.LayoutParams) footer.getLayoutParams()).bottomMargin);
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	/** The bind answer that arrives after the user has left the screen is dropped. */
	@Test
	public void bindAnswerArrivingAfterLeavingIsDropped() throws Exception {
		SlidebarScreens.user("bindleave");
		String phone = "139" + (10000000 + new Random().nextInt(90000000));
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
				PPSGameSlidebarCommonActivity.class).putExtra("fragment_mark", 1);
		org.robolectric.android.controller.ActivityController<PPSGameSlidebarCommonActivity> bind = Robolectric
				.buildActivity(PPSGameSlidebarCommonActivity.class, intent).setup();
		((TextView) view(bind.get(), "game_bind_input1_tf")).setText(phone);
		view(bind.get(), "game_bine_get_code_btn").performClick();
		// Also waits for the latest dialog to close, so the code request has fully finished before
		// the code is typed.
		waitFor(() -> SlidebarScreenEndpoints.lastCode(phone) != null
				&& !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		((TextView) view(bind.get(), "game_bind_input2_tf")).setText(SlidebarScreenEndpoints.lastCode(phone));
		// Counts earlier bind requests so the wait below ends only once this tap's request has
		// reached the server.
		int asked = standin.StandInServer.get().hits("account.example", "/apis/phone/bind_phone.action").size();
		view(bind.get(), "game_bind_ok_btn").performClick();
		waitFor(() -> standin.StandInServer.get().hits("account.example", "/apis/phone/bind_phone.action").size() > asked);
		// The activity is destroyed while the bind answer may still be pending. Waiting one second
		// on a condition that never holds lets that answer arrive, and the test passes as long as
		// nothing throws.
		bind.pause().stop().destroy();
		com.ixlero.sdk.TestLoop.waitUntil(System.currentTimeMillis() + 1000, () -> false);
	}
}
