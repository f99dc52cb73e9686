/*
 * Runs the payment paths against StandInServer. PPSPlatform.ppsPayment and googlePlay start
 * PPSPurchasesActivity; the test builds that activity and drives its channel list, forms, WebView
 * and dialogs. It then reads the orders PaymentEndpoints recorded and the callbacks collected in
 * calls. Within a test the country, init flag, login and PPSPaymetManager's payment model live in
 * static platform state, so init, login and openChina redo only what is missing. tearDown resets
 * the country, billing, debug and the endpoint switches. open keeps the controller of the last
 * screen built, for tests that pause or recreate it.
 */
package com.ixlero.sdk.platform;

import static com.ixlero.sdk.TestLoop.get;
import static com.ixlero.sdk.TestLoop.idle;
import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.services.PPSPayment;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;
import com.unionpay.upomp.bypay.activity.SplashActivity;
import com.unionpay.uppay.PayActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.AccountEndpoints;
import standin.PaymentEndpoints;
import standin.StandInServer;

/** Issue 6 jobs 1-7: the platform's payment screens and Google Play against the stand-in payment server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Each callback appends one string, so a test compares the whole ordered sequence with one
	 * assertEquals.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final PPSPlatformListener listener = new PPSPlatformListener() {
		@Override
		public void paymentResult(int code) {
			calls.add("paymentResult " + code);
		}

		@Override
		public void leavePlatform() {
			calls.add("leavePlatform");
		}
	};
	private StandInServer server;
	private Activity game;
	/**
	 * The uid of the account login made. It stays null until login runs, and openChina and
	 * screenClosedEarlyOrRecreated use that to decide whether to log in.
	 */
	private String uid;
	/**
	 * Set by every open call; tests pause, resume or recreate the screen through it.
	 */
	private ActivityController<PPSPurchasesActivity> controller;

	@Before
	public void setUp() {
		server = StandInServer.get();
		// a phone with an IMEI: the order requests send it
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Restores what tests change, so each test starts on China with Google billing, debug and
		// list failures off and the list status at 1.
		PPSPlatform.setCountry(PPSPlatformConstans.Country.China);
		PPSPlatform.setGoogleBilling(false);
		PPSPlatform.setDebug(false);
		PaymentEndpoints.setListsDown(false);
		PaymentEndpoints.setListStatus(1);
	}

	/** Job 1: each ppsPayment overload opens the channel list the server gives; the codes before that. */
	@Test
	public void ppsPaymentOpensServerChannelList() throws Exception {
		// Kept to compare by identity, so the wait below sees a newly loaded list.
		PPSPayment old = PPSPaymetManager.getPaymentModel();
		PPSConfigManager.setInitSDK(game, false);
		// The SDK is marked uninitialised, so the call answers 9.
		assertEquals(9, PPSPlatform.getInstance().ppsPayment(game, 0, "role1", "ppsmobile_s1", "cp", listener));
		// Waiting for that load here keeps it apart from the one init starts next.
		waitFor(() -> PPSPaymetManager.getPaymentModel() != old); // setInitSDK loads the list all the same
		init(PPSPlatformConstans.Country.China, "网页支付");
		TestLogin.guest(game);
		assertTrue(PPSGameLoginApi.GUESTISLOGIN);
		shadowOf(game).clearNextStartedActivities();
		// A guest can't pay here: the call answers 19 and starts PPSUserActivity with type 3
		// instead of the payment screen.
		assertEquals(19, PPSPlatform.getInstance().ppsPayment(game, 0, "role1", "ppsmobile_s1", "cp", listener));
		Intent bind = shadowOf(game).getNextStartedActivity();
		assertEquals(PPSUserActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals(3, bind.getIntExtra("type", 0));
		login();
		// An empty role id answers 5 and a server id without the ppsmobile_ prefix answers 4; the
		// null check below shows that neither starts a screen.
		assertEquals(5, PPSPlatform.getInstance().ppsPayment(game, 10, "", "ppsmobile_s1", "cp", listener));
		assertEquals(4, PPSPlatform.getInstance().ppsPayment(game, 10, "role1", "s1", "cp", listener));
		assertNull(shadowOf(game).getNextStartedActivity());

		// ppsPayment checks the amount only above 0 (6 is googlePlay's); the others leave it to the player
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, -5, "role1", "ppsmobile_s1", "cp", listener));
		// -5 is accepted with 10, and no money extra is put on the intent.
		assertFalse(shadowOf(game).getNextStartedActivity().hasExtra("money"));
		// The overload with no custom parameter sends an empty customParameter.
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, "role1", "ppsmobile_s1", listener));
		Intent plain = shadowOf(game).getNextStartedActivity();
		assertFalse(plain.hasExtra("money"));
		assertEquals("", plain.getStringExtra("customParameter"));
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, "role1", "ppsmobile_s2", "cp-2", listener));
		assertEquals("cp-2", shadowOf(game).getNextStartedActivity().getStringExtra("customParameter"));
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, 30, "role1", "ppsmobile_s1", "cp-3", listener));
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PPSPurchasesActivity.class.getName(), intent.getComponent().getClassName());
		// A mainland fixed amount opens type 1 with isLeavePlatform set, so leaving the screen
		// reports leavePlatform.
		assertEquals(1, intent.getIntExtra("type", 0));
		assertTrue(intent.getBooleanExtra("isLeavePlatform", false));
		assertEquals(30, intent.getIntExtra("money", 0));

		// The stat hits are counted before opening, so only this screen's requests are sliced
		// below.
		int stats = server.hits("count.example", "/stat.gif").size();
		PPSPurchasesActivity screen = open(intent);
		ListView list = view(screen, "ppsgame_qudao");
		assertEquals("[网页支付, 银行卡控件支付, 银行卡插件支付, 安全支付客户端, 手机钱包支付, 手机充值卡, 游戏点卡]",
				names(list).toString());
		// Position 5 is a channel with children; both of its children are listed for 30.
		assertEquals("[手机充值卡（甲）, 手机充值卡（乙）]", names(list, 5).toString()); // both take 30
		assertEquals("确认使用网页支付", text(screen, "ppsgame_payment_qudao"));
		// Two more stat requests are expected, "visited" for the screen and then "click" for the
		// default first channel, whose "no" is wap.
		waitFor(() -> server.hits("count.example", "/stat.gif").size() >= stats + 2);
		List<StandInServer.Req> hits = server.hits("count.example", "/stat.gif").subList(stats, stats + 2);
		assertEquals("[visited, click]", "[" + hits.get(0).param("action") + ", " + hits.get(1).param("action") + "]");
		assertEquals("wap", hits.get(1).param("no"));
	}

	/** Job 1: a fixed amount lists the cards that take it in that opening only; a later opening with 0 lists them all. */
	@Test
	public void fixedAmountLeavesLaterOpeningsEveryCard() throws Exception {
		ListView fixed = view(openChina(15, "cp-15"), "ppsgame_qudao");
		// With 15, position 5 holds the channel that sits at position 6 for 0 and 30, so the
		// channel listed at 5 for 30 is dropped for this amount.
		assertEquals("游戏点卡", names(fixed).get(5));
		assertEquals("[游戏点卡（甲）]", names(fixed, 5).toString());
		// A new ppsPayment with 0 reopens the screen from the same model, and every child is back.
		ListView any = view(openChina(0, "cp-0"), "ppsgame_qudao");
		assertEquals("[手机充值卡（甲）, 手机充值卡（乙）]", names(any, 5).toString());
		assertEquals("[游戏点卡（甲）, 游戏点卡（乙）]", names(any, 6).toString());
	}

	/** Job 2: a web channel makes its order on the server, opens the pay page, and the page's result is reported. */
	@Test
	public void webChannelOrderAndPayPage() throws Exception {
		PPSPurchasesActivity screen = openChina(0, "cp-web");
		view(screen, "ppsgame_order_commit").performClick();
		idle();
		WebView web = view(screen, "chargecenter_webview_web");
		String url = shadowOf(web).getLastLoadedUrl();
		// Committing the default first channel loads the gateway page of the pay server in the
		// screen's WebView.
		assertTrue(url, url.startsWith("http://pay.example/interface/pay/gateway?"));

		String page = get(url); // what the WebView loads
		PaymentEndpoints.Order order = last();
		assertEquals("wap", order.qudaoId);
		assertEquals(uid, order.userId);
		assertEquals(10, order.money);
		assertEquals("cp-web", order.returnDevInfo);
		assertEquals("role1", order.roleId);
		// The server id reaches the order without its "ppsmobile_s" prefix.
		assertEquals("1", order.serverId);
		assertTrue(page, page.contains("未支付") && !page.contains("payover"));

		// After markPaid, a second fetch of the same URL carries the payover link.
		PaymentEndpoints.markPaid(order.code);
		Matcher payover = Pattern.compile("href=\"([^\"]*payover[^\"]*)\"").matcher(get(url));
		assertTrue(payover.find());
		// Handing the link to the client plays the navigation; the screen reports 2 then
		// leavePlatform and finishes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, payover.group(1));
		assertEquals("[paymentResult 2, leavePlatform]", calls.toString());
		assertTrue(screen.isFinishing());
	}

	/** Job 3: UnionPay (both kinds), Alipay and WeChat get their orders; their stand-ins answer unpaid or missing. */
	@Test
	public void appChannelsAnswerUnpaid() throws Exception {
		PPSPurchasesActivity screen = openChina(0, "cp-app");
		// commitChannel selects position 1 and commits it; the order is then made and the plugin
		// activity started.
		commitChannel(screen, 1);
		Intent pay = started(screen, PayActivity.class);
		assertEquals("UPMP", last().payType);
		assertEquals("tn" + last().code, pay.getStringExtra("tn"));
		PayActivity plugin = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// The plugin's result code and intent go back to the screen as its activity result, which
		// it shows as a failure dialog.
		shadowOf(screen).receiveResult(pay, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("支付失败", confirmDialog());
		assertEquals("[paymentResult 3, leavePlatform]", calls.toString());

		calls.clear();
		PPSPurchasesActivity bypay = openChina(0, "cp-app");
		commitChannel(bypay, 2);
		Intent splash = started(bypay, SplashActivity.class);
		// The plugin receives the order as XML, with the order code as merchantOrderId.
		assertTrue(splash.getStringExtra("xml").contains("<merchantOrderId>" + last().code + "<"));
		assertTrue(Robolectric.buildActivity(SplashActivity.class, splash).setup().get().isFinishing());
		// Pausing and resuming plays the return from the plugin: nothing was paid, so nothing is
		// reported and the screen stays open.
		controller.pause().resume(); // back from the plugin: nothing paid, no result
		assertEquals("[]", calls.toString());
		assertFalse(bypay.isFinishing());

		PPSPurchasesActivity alipay = openChina(0, "cp-app");
		commitChannel(alipay, 3);
		// These answers arrive from the network, so the test waits for the platform dialog before
		// reading it.
		waitFor(() -> dialogShowing());
		assertEquals("ALIPAYSECURE", last().payType);
		assertEquals("支付失败", confirmDialog());
		assertEquals("[paymentResult 3, leavePlatform]", calls.toString());
		assertTrue(alipay.isFinishing());

		calls.clear();
		PPSPurchasesActivity wechat = openChina(0, "cp-app");
		commitChannel(wechat, 4);
		waitFor(() -> dialogShowing());
		assertEquals("WECHATAPP", last().payType);
		// Only the dialog appears for WECHATAPP: no result is reported and the screen stays open.
		assertEquals("未安装微信或微信版本过低，无法支付", confirmDialog());
		assertEquals("[]", calls.toString());
		assertFalse(wechat.isFinishing());
	}

	/** Job 4: card number and password go with the order; an unknown card stays unpaid, a known one pays. */
	@Test
	public void prepaidCardSentAndAnswered() throws Exception {
		PPSPurchasesActivity screen = openChina(0, "cp-card");
		// Position 5 opens the card form; clickChannel also lets its spinners settle.
		clickChannel(screen, 5);
		((EditText) view(screen, "ppsgame_payment_card_number")).setText("1234567890123");
		((EditText) view(screen, "ppsgame_payment_card_pwd")).setText("987654321");
		view(screen, "ppsgame_card_order_commit").performClick();
		waitFor(() -> dialogShowing());
		PaymentEndpoints.Order order = last();
		assertEquals("ydczk", order.qudaoId);
		assertEquals("1234567890123", order.cardId);
		assertEquals(10, order.money);
		// The server doesn't know the card, so the message names the order as unpaid and the
		// listener hears nothing.
		assertEquals("充值卡验证失败，订单" + order.code + "未支付", confirmDialog());
		assertEquals("[]", calls.toString());

		// Once the card is registered with value 10, the same form is committed again and a second
		// order is made and paid.
		PaymentEndpoints.addCard("1234567890123", "987654321", 10);
		view(screen, "ppsgame_card_order_commit").performClick();
		// last() != order waits for the second order, not for the dialog of the first.
		waitFor(() -> last() != order && dialogShowing());
		assertTrue(last().isPaid());
		assertTrue(confirmDialog().startsWith("充值成功"));
		assertEquals("[paymentResult 2]", calls.toString());
		assertTrue(screen.isFinishing());
	}

	/** Job 5: Taiwan list, fixed amount (web and MyCard) and chosen amount. */
	@Test
	public void taiwanPayments() throws Exception {
		init(PPSPlatformConstans.Country.Taiwan, "點數卡");
		login();
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, 150, "role1", "ppsmobile_s1", "cp-tw", listener));
		Intent intent = shadowOf(game).getNextStartedActivity();
		// A Taiwan fixed amount opens type 2.
		assertEquals(2, intent.getIntExtra("type", 0));
		PPSPurchasesActivity screen = open(intent);
		assertEquals("[點數卡, 信用卡]", names((ListView) view(screen, "ppsgame_qudao")).toString());
		assertEquals("[點數卡（網頁）, 點數卡（應用）]", names(view(screen, "ppsgame_qudao"), 0).toString());
		// The form shows the amount 150 as 1500.
		assertEquals("1500", text(screen, "tw_order_gamedian"));

		view(screen, "tw_order_commit").performClick(); // the web child
		idle();
		String url = shadowOf((WebView) view(screen, "chargecenter_webview_web")).getLastLoadedUrl();
		// The web child loads the Taiwan pay page with money=150.
		assertTrue(url, url.startsWith("http://paytw.example/mobile/api/pay?") && url.contains("money=150"));

		// A second screen from the same intent, for the child at grid position 1.
		PPSPurchasesActivity mycard = open(intent);
		AdapterView<?> grid = view(mycard, "twpay_gridview");
		grid.performItemClick(null, 1, 1);
		// The log is cleared so the first "MyCard" entry comes from this commit.
		ShadowLog.clear();
		view(mycard, "tw_order_commit").performClick();
		waitFor(() -> mycard.isFinishing());
		PaymentEndpoints.Order order = last();
		assertEquals("MYCARDMB", order.payType);
		assertEquals(150, order.money);
		// The log carries the order code as txId; the MYCARDMB order stays unpaid while the screen
		// finishes.
		assertTrue(ShadowLog.getLogsForTag("MyCard").get(0).msg.contains("txId=" + order.code + " "));
		assertFalse(order.isPaid());

		// Without an amount, Taiwan opens the chosen-amount form, which is found inside
		// ppsgame_payment_tw_nomoney.
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, "role1", "ppsmobile_s1", "cp-tw", listener));
		PPSPurchasesActivity chosen = open(shadowOf(game).getNextStartedActivity());
		View form = view(chosen, "ppsgame_payment_tw_nomoney");
		((AdapterView<?>) view(form, "twpay_gridview")).performItemClick(null, 1, 1);
		// Grid item 1 chooses 300, which the form shows with its currency.
		assertEquals("300新台幣", ((TextView) view(form, "tw_order_money")).getText().toString());
		view(form, "tw_order_commit").performClick();
		idle();
		url = shadowOf((WebView) view(chosen, "chargecenter_webview_web")).getLastLoadedUrl();
		// The commit loads the web card page with the chosen amount and the twcard_web channel,
		// and reports nothing yet.
		assertTrue(url, url.contains("money=300") && url.contains("qudao_id=twcard_web"));
		assertEquals("[]", calls.toString());
	}

	/** Job 6: the help page opens from the form; leaving the screen reports leavePlatform. */
	@Test
	public void helpPageAndLeaving() throws Exception {
		PPSPurchasesActivity screen = openChina(0, "cp-help");
		// The error link loads the service page in web_webview.
		view(screen, "ppsgame_order_error").performClick();
		idle();
		assertEquals(PPSGameApiConfig.kServiceURL, shadowOf((WebView) view(screen, "web_webview")).getLastLoadedUrl());
		screen.onBackPressed(); // back to the channel list
		idle();
		assertTrue(view(screen, "ppsgame_qudao").isShown());
		assertFalse(screen.isFinishing());
		// Closing asks for confirmation; confirmDialog confirms, which reports leavePlatform and
		// finishes.
		view(screen, "chargecenter_close").performClick();
		assertEquals("确定要离开充值页面吗？", confirmDialog());
		assertEquals("[leavePlatform]", calls.toString());
		assertTrue(screen.isFinishing());
	}

	/** Job 7: Google Play is off (21) until enabled; then the order is made and the billing stand-in answers unpaid. */
	@Test
	public void googlePlayAnswersUnpaid() throws Exception {
		// While Google billing is off, googlePlay answers 21 before anything else.
		assertEquals(21, PPSPlatform.getInstance().googlePlay(game, "gem100", 150, "role1", "ppsmobile_s1", "cp-gp", listener));
		PPSPlatform.setGoogleBilling(true);
		PPSPlatform.setCountry(PPSPlatformConstans.Country.Taiwan);
		assertEquals(10, PPSPlatform.initPPSPlatform(game, "10002"));
		login();
		waitFor(() -> !ShadowLog.getLogsForTag("PPSGameLabHelper").isEmpty()); // key fetched, billing set up
		// An amount of 0 answers 6.
		assertEquals(6, PPSPlatform.getInstance().googlePlay(game, "gem100", 0, "role1", "ppsmobile_s1", "cp-gp", listener));
		assertEquals(10, PPSPlatform.getInstance().googlePlay(game, "gem100", 150, "role1", "ppsmobile_s1", "cp-gp", listener));
		// The billing result comes back asynchronously as a failure followed by leavePlatform,
		// with a failure toast.
		waitFor(() -> calls.size() == 2);
		assertEquals("[paymentResult 3, leavePlatform]", calls.toString());
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		PaymentEndpoints.Order order = last();
		assertEquals("GOOGLEPAY", order.payType);
		assertEquals(uid, order.userId);
		assertEquals("cp-gp", order.returnDevInfo);
		assertFalse(order.isPaid());
		waitFor(() -> !server.hits("pay.example", "/pay_api/pay/addAppLog").isEmpty());
		// The app log request sends the order's code as order_id.
		assertEquals(order.code, server.hits("pay.example", "/pay_api/pay/addAppLog").get(0).param("order_id"));
	}

	/** Job 1: a screen opened with no channel list yet loads it: failing loads end the loading, a closed one says so. */
	@Test
	public void screenLoadsMissingChannelList() throws Exception {
		// The returned screen is not used; the call only leaves the platform initialised and
		// logged in.
		openChina(0, "cp-load"); // initialised, logged in
		PaymentEndpoints.setListsDown(true);
		// Each country's screen is opened with no model, so each one must load the list itself.
		for (PPSPlatformConstans.Country country : PPSPlatformConstans.Country.values()) {
			PPSPurchasesActivity screen = openUnloaded(country);
			waitFor(() -> "充值渠道加载失败，请稍后再试".equals(text(screen, "ppsgame_payment_error")));
			// The loading dialog is closed once the load has failed.
			assertFalse(screen.getDialog().isShowing());
		}
		PaymentEndpoints.setListsDown(false);
		// Status 2 makes the list load answer with payment closed: the screen shows the closed
		// message and an empty list.
		PaymentEndpoints.setListStatus(2);
		for (PPSPlatformConstans.Country country : PPSPlatformConstans.Country.values()) {
			PPSPurchasesActivity screen = openUnloaded(country);
			waitFor(() -> PPSPaymetManager.getPaymentModel() != null);
			idle();
			assertEquals("充值功能暂时关闭", text(screen, "ppsgame_payment_error"));
			assertEquals(0, ((ListView) view(screen, "ppsgame_qudao")).getAdapter().getCount());
		}
		// Cleared after the loop so no closed model is left behind; openChina then runs init again
		// because the model is null.
		ReflectionHelpers.setStaticField(PPSPaymetManager.class, "paymentModel", null); // later tests load theirs
	}

	/** Job 1: a screen closed within its first second runs nothing after; a recreated one (rotation) lists again. */
	@Test
	public void screenClosedEarlyOrRecreated() throws Exception {
		// The expected first channel for each country, indexed by ordinal, in the order the enum
		// declares them.
		String[] first = { "网页支付", "點數卡" };
		for (PPSPlatformConstans.Country country : PPSPlatformConstans.Country.values()) {
			init(country, first[country.ordinal()]); // its channels not yet reported as clicked
			if (uid == null) {
				login();
			}
			assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, 150, "role1", "ppsmobile_s1", "cp-early", listener));
			Intent intent = shadowOf(game).getNextStartedActivity();
			// The first screen is built and torn down at once, before its one-second list step.
			Robolectric.buildActivity(PPSPurchasesActivity.class, intent).setup().pause().stop().destroy();
			// Moving the clock past that second makes anything the closed screen had posted due;
			// the test passes if nothing fails.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			idle();

			open(intent);
			// recreate puts a new activity in the controller, so controller.get() returns the new
			// one, whose list must load again.
			controller.recreate();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			idle();
			assertEquals(first[country.ordinal()], names((ListView) view(controller.get(), "ppsgame_qudao")).get(0));
		}
	}

	/** Job 1: a screen restored after the player logged out shows its forms and asks for a login on commit. */
	@Test
	public void loggedOutScreenAsksForLogin() throws Exception {
		init(PPSPlatformConstans.Country.Taiwan, "點數卡");
		login();
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, 150, "role1", "ppsmobile_s1", "cp-out", listener));
		Intent twFixed = shadowOf(game).getNextStartedActivity();
		// Both Taiwan intents are kept before the switch to China, so they can be opened after
		// logout.
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, "role1", "ppsmobile_s1", "cp-out", listener));
		Intent twChosen = shadowOf(game).getNextStartedActivity();
		Intent china = openChina(0, "cp-out").getIntent();
		// Logging out after the intents are kept means every screen opened below runs without a
		// login.
		PPSGameLogoutApi.userLogout(game, null);

		PPSPurchasesActivity screen = open(china);
		view(screen, "ppsgame_order_commit").performClick();
		assertEquals("请先登录再充值", confirmDialog());
		// The card form still opens, and its account label shows no account name.
		clickChannel(screen, 5); // the card form
		assertEquals("充值账号：", text(screen, "ppsgame_card_order_account"));
		// Back to Taiwan so its list is loaded before the two Taiwan screens are built.
		init(PPSPlatformConstans.Country.Taiwan, "點數卡");
		// The chosen-amount screen is only built, to show it opens without a login.
		open(twChosen);
		view(open(twFixed), "tw_order_commit").performClick();
		assertEquals("请登录后再充值", confirmDialog());
	}

	/** Job 4: the payment log (on in debug) keeps the card number but not its password. */
	@Test
	public void cardPasswordNotLogged() throws Exception {
		PPSPurchasesActivity screen = openChina(0, "cp-log");
		clickChannel(screen, 5);
		((EditText) view(screen, "ppsgame_payment_card_number")).setText("1234567890124");
		((EditText) view(screen, "ppsgame_payment_card_pwd")).setText("987654322");
		PPSPlatform.setDebug(true);
		ShadowLog.clear();
		view(screen, "ppsgame_card_order_commit").performClick();
		// The log was cleared just before, so the first "pps-log" entry is the card order request.
		String log = ShadowLog.getLogsForTag("pps-log").get(0).msg;
		assertTrue(log, log.contains("CardId=1234567890124") && !log.contains("987654322"));
		// Waiting for the answer lets the request finish inside the test.
		waitFor(() -> dialogShowing());
	}

	// ---- steps ----

	/** Initialises the platform for a country and waits for its channel list (first channel's name). */
	private void init(PPSPlatformConstans.Country country, String first) throws Exception {
		// Taken before the country changes; the wait needs a model that differs from it and whose
		// first channel matches, since an older model may already be present.
		PPSPayment old = PPSPaymetManager.getPaymentModel();
		PPSPlatform.setCountry(country);
		assertEquals(10, PPSPlatform.initPPSPlatform(game, "10002"));
		waitFor(() -> PPSPaymetManager.getPaymentModel() != old
				&& first.equals(PPSPaymetManager.getPaymentModel().getChannelList().get(0).getQudao_name()));
	}

	/** A new account on the stand-in passport, logged in through the platform's login. */
	private void login() throws Exception {
		// nanoTime makes each account name distinct within the run.
		String name = "payer" + System.nanoTime();
		AccountEndpoints.addAccount(name, "secret1");
		TestLogin.login(game, name, "secret1");
		assertTrue(PPSGameLoginApi.isLogin() && !PPSGameLoginApi.GUESTISLOGIN
				&& name.equals(PPSGameLoginApi.getUser().name));
		uid = PPSGameLoginApi.getUser().uid;
	}

	/** Logged in on the mainland, the payment screen as ppsPayment opens it, channels loaded. */
	private PPSPurchasesActivity openChina(int money, String cp) throws Exception {
		PPSPayment model = PPSPaymetManager.getPaymentModel();
		// init is redone when the SDK isn't initialised, the country isn't China, there is no
		// model, or the model's first channel isn't the mainland one.
		if (!PPSConfigManager.isInitSDK() || PPSPlatformConstans.defaultCountry != PPSPlatformConstans.Country.China
				|| model == null || !"网页支付".equals(model.getChannelList().get(0).getQudao_name())) {
			init(PPSPlatformConstans.Country.China, "网页支付");
		}
		if (uid == null) {
			login();
		}
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, money, "role1", "ppsmobile_s1", cp, listener));
		return open(shadowOf(game).getNextStartedActivity());
	}

	/** The payment screen for a country as ppsPayment opens it before any channel list came (its load at init failed). */
	private PPSPurchasesActivity openUnloaded(PPSPlatformConstans.Country country) {
		// Clearing the model by reflection makes the screen start with no list, as after a failed
		// load at init.
		ReflectionHelpers.setStaticField(PPSPaymetManager.class, "paymentModel", null);
		PPSPlatform.setCountry(country);
		assertEquals(10, PPSPlatform.getInstance().ppsPayment(game, 0, "role1", "ppsmobile_s1", "cp-load", listener));
		return open(shadowOf(game).getNextStartedActivity());
	}

	private PPSPurchasesActivity open(Intent intent) {
		controller = Robolectric.buildActivity(PPSPurchasesActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list loads after 1 s
		// idle then runs whatever the one-second step made due.
		idle();
		return controller.get();
	}

	/** The next activity started (for a result or not) of that class, waiting for it. */
	private static Intent started(Activity from, Class<?> cls) throws Exception {
		// A one-element array lets the lambda hand its result out.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			ShadowActivity.IntentForResult next;
			// Drains the started-for-result queue until an intent of cls turns up; intents of
			// other classes are taken off the queue and dropped.
			while (found[0] == null
					&& (next = shadowOf(from).getNextStartedActivityForResult()) != null) {
				if (next.intent.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next.intent;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private void clickChannel(PPSPurchasesActivity screen, int position) {
		ListView list = view(screen, "ppsgame_qudao");
		// The view is null; the position and the id are both the list index.
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the form settles (spinners select)
	}

	private void commitChannel(PPSPurchasesActivity screen, int position) {
		clickChannel(screen, position);
		// Commits the form the chosen channel opened, without waiting for its answer.
		view(screen, "ppsgame_order_commit").performClick();
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((PPSQudao) list.getAdapter().getItem(i)).getQudao_name());
		}
		return out;
	}

	private static List<String> names(ListView list, int position) {
		List<String> out = new ArrayList<String>();
		// Lists the children of the channel at that position, in adapter order.
		for (PPSQudao q : ((PPSQudao) list.getAdapter().getItem(position)).getChildrenQudao()) {
			out.add(q.getQudao_name());
		}
		return out;
	}

	/** A platform dialog (not a progress dialog) is up. */
	private static boolean dialogShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only a PPSGameDailog counts, so a progress dialog on top makes this false.
		return d instanceof PPSGameDailog && d.isShowing();
	}

	/** The message of the platform dialog on top; confirms it. */
	private static String confirmDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The message view is found by its resource name through PPSResourcesUtil, as the dialog's
		// own layout names it.
		String msg = ((TextView) d.findViewById(PPSResourcesUtil.getViewID(d.getContext(), "ppsgame_dialog_message")))
				.getText().toString();
		// Clicks the confirm button, so the dialog's action has run when the message is returned.
		d.findViewById(PPSResourcesUtil.getViewID(d.getContext(), "ppsgame_dialog_commint")).performClick();
		return msg;
	}

	private static PaymentEndpoints.Order last() {
		List<PaymentEndpoints.Order> orders = PaymentEndpoints.orders();
		// Null when the server has recorded no order yet.
		return orders.isEmpty() ? null : orders.get(orders.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T view(Activity a, String id) {
		// The cast is unchecked: a wrong T fails with ClassCastException where the caller uses the
		// view.
		return (T) a.findViewById(PPSResourcesUtil.getViewID(a, id));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T view(View root, String id) {
		return (T) root.findViewById(PPSResourcesUtil.getViewID(root.getContext(), id));
	}

	private static String text(Activity a, String id) {
		return ((TextView) view(a, id)).getText().toString();
	}
}
