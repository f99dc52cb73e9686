/*
 * Calls IXProxy.pay once per failing precondition, meeting one more each time, and checks each
 * refusal toast, then makes a call that passes all checks and ends in the listener's onFail.
 */
package com.ixbevan.pay;

import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.shengame.ttsg.GameClientZS;
import com.ixbevan.pay.login.IXUserGameData;
import com.ixbevan.pay.pay.IXPayListener;
import com.ixbevan.pay.pay.IXPayResult;
import com.ixlero.sdk.TestLogin;
import com.ixlero.sdk.services.PPSGameRegisterApi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Issue 6 job 8: pay through the proxy checks login, game data, listener and amount in that order; then the order
 * request goes to the proxy's own server, whose address is blanked, so the order fails.
 */
@RunWith(RobolectricTestRunner.class)
public class IXProxyPayTest {

	@Test
	public void payChecksInOrderThenOrderFails() throws Exception {
		StandInServer.get();
		GameClientZS game = Robolectric.buildActivity(GameClientZS.class).setup().get();
		IXProxy proxy = IXProxy.getInstance();
		// Collects listener outcomes; refusals by the checks must leave it empty.
		final List<String> results = new ArrayList<String>();
		IXPayListener listener = new IXPayListener() {
			@Override
			public void onSuccess(IXPayResult result) {
				results.add("paid " + result.getOrderId());
			}

			@Override
			public void onFail(String reason) {
				results.add(reason);
			}
		};

		proxy.pay(game, listener, "gem60", "宝石", "60宝石", 600);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

		TestLogin.Game player = TestLogin.Game.listen();
		PPSGameRegisterApi.userRegister(game, "payer@mail.example", "secret123", 21, null);
		// Registering logs the new account in; awaiting it ensures the next call gets past the
		// login check.
		player.await();
		proxy.pay(game, listener, "gem60", "宝石", "60宝石", 600);
		assertEquals("请先设置玩家游戏信息!", ShadowToast.getTextOfLatestToast());

		proxy.setUserGameData(game, new IXUserGameData("role1", "2"));
		// With game data now set, a null listener is the first failing check, then an amount of 0.
		proxy.pay(game, null, "gem60", "宝石", "60宝石", 600);
		assertEquals("客户端支付回调不能为空!", ShadowToast.getTextOfLatestToast());
		proxy.pay(game, listener, "gem60", "宝石", "60宝石", 0);
		assertEquals("金额不能为0!", ShadowToast.getTextOfLatestToast());
		// Refusals only toast and never reach the listener.
		assertTrue(results.isEmpty());

		proxy.pay(game, listener, "gem60", "宝石", "60宝石", 600);
		waitFor(() -> !results.isEmpty());
		// The order failure reaches onFail once, with the same text as the toast.
		assertEquals("[下单失败，请重新下单!]", results.toString());
		assertEquals("下单失败，请重新下单!", ShadowToast.getTextOfLatestToast());
	}
}
