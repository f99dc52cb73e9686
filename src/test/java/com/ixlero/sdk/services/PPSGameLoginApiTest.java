/*
 * Drives the account request code against a local server. Each call is given a Result, and await
 * blocks until the callback has filled either finished or failed. Successful registration and
 * login are checked, and so are the error texts passed back for a wrong password, a duplicate
 * account, a wrong phone code and an unknown cookie. clearUser is called before each login so that
 * isLogin reflects only that login.
 */
package com.ixlero.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixlero.sdk.TestLogin.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountEndpoints;
import standin.StandInServer;

/** Issue 4: through the project's own request code, register an account on the stand-in server and log in. */
@RunWith(RobolectricTestRunner.class)
public class PPSGameLoginApiTest {

	private Context ctx;
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.get();
		ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void registerThenLoginAndWrongPassword() throws Exception {
		// A unique address keeps registration from colliding with accounts from earlier runs.
		String email = "reg" + System.nanoTime() + "@mail.example";
		Result reg = new Result();
		PPSGameRegisterApi.userRegister(ctx, email, "secret12", PPSGameApiConfig.FASTREGISTER, reg);
		assertTrue(reg.await().finished instanceof PPSUser);

		// Registration may leave a user logged in, so it is cleared to make the isLogin check
		// below depend on this login alone.
		PPSGameLoginApi.clearUser();
		Result login = new Result();
		PPSGameLoginApi.userLogin(ctx, email, "secret12", PPSGameApiConfig.PPSLOGIN, login);
		PPSUser user = (PPSUser) login.await().finished;
		assertNotNull(user);
		assertEquals(email, user.name);
		// Login must return the same account that registration created.
		assertEquals(((PPSUser) reg.finished).uid, user.uid);
		// the login key filled the sign the game server checks
		assertFalse(user.sign.isEmpty());
		assertFalse(user.timestamp.isEmpty());
		assertTrue(PPSGameLoginApi.isLogin());
		// Exactly one loginkey request for this uid carrying the current auth cookie; the fresh
		// uid keeps earlier runs out of the count.
		assertEquals(1, server.hits("pay.gamesvc.example", "/interface/pay/loginkey").stream()
				.filter(r -> r.param("uid").equals(user.uid) && r.param("authcookie").equals(
						PPSGameApiConfig.getAuthCookie())).count());

		PPSGameLoginApi.clearUser();
		Result wrong = new Result();
		PPSGameLoginApi.userLogin(ctx, email, "secret13", PPSGameApiConfig.PPSLOGIN, wrong);
		// The failure text is compared word for word, so changing the server message breaks this
		// test.
		assertEquals("帐号或密码错误", wrong.await().failed);
		assertFalse(PPSGameLoginApi.isLogin());
	}

	/** The server's error answers reach the caller as the message the screens show. */
	@Test
	public void errorAnswersReachTheCaller() throws Exception {
		String email = "dup" + System.nanoTime() + "@mail.example";
		Result first = new Result();
		PPSGameRegisterApi.userRegister(ctx, email, "secret12", PPSGameApiConfig.FASTREGISTER, first);
		first.await();
		Result again = new Result();
		PPSGameRegisterApi.userRegister(ctx, email, "other123", PPSGameApiConfig.FASTREGISTER, again);
		assertEquals("该帐号已被注册", again.await().failed);

		// The phone number is 139 followed by eight digits from the clock; for example, a nanoTime
		// of 123456789012345 divided by 1000 and taken modulo 100000000 gives 56789012, so the
		// number is 13956789012. The %08d format pads short values with zeros.
		String phone = String.format("139%08d", System.nanoTime() / 1000 % 100000000);
		Result code = new Result();
		PPSGameRegisterApi.getRegisterCode(ctx, phone, code);
		code.await();
		// a wrong code is refused before the phone is registered
		Result sent = new Result();
		// Chooses whichever of the two codes differs from the code last sent, so the code is
		// always wrong.
		String wrongCode = AccountEndpoints.lastCode(phone).equals("000000") ? "111111" : "000000";
		PPSGameRegisterApi.userRegisterWithPhone(ctx, phone, "secret12", wrongCode, PPSGameApiConfig.FASTREGISTER, sent);
		assertEquals("验证码错误或已过期", sent.await().failed);

		PPSGameLoginApi.clearUser();
		Result cookie = new Result();
		// An unknown cookie must fail and must leave no user logged in.
		PPSGameLoginApi.getThirdLoginInfoByCookie(ctx, PPSGameApiConfig.SINALOGIN, "no-such-cookie", cookie);
		assertEquals("登录已失效，请重新登录", cookie.await().failed);
		assertFalse(PPSGameLoginApi.isLogin());
	}
}
