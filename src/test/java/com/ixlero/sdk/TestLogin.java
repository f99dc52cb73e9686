package com.ixlero.sdk;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixbevan.pay.IXProxy;
import com.ixbevan.pay.login.IXUser;
import com.ixbevan.pay.login.IXUserActionListener;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSUser;

/** Logging a user in through the platform's own API against the stand-in server, and what the game hears of it. */
public final class TestLogin {

	private TestLogin() {
	}

	/** What an API listener heard: the object of loadFinish, or the message of loadFailed. */
	public static final class Result implements PPSGameApiListener<Object> {
		public Object finished;
		public String failed;
		private boolean done;

		@Override
		public void loadFinish(Object t) {
			finished = t;
			done = true;
		}

		@Override
		public void loadFailed(String msg) {
			failed = msg;
			done = true;
		}

		/** Waits for the answer (at most 10 s). */
		public Result await() throws InterruptedException {
			TestLoop.waitFor(() -> done);
			return this;
		}

		/** Waits for the answer, which must be a success; answers the user. */
		public PPSUser user() throws InterruptedException {
			assertNull(await().failed);
			return (PPSUser) finished;
		}
	}

	/** Logs an existing account in, as the login screen does. */
	public static PPSUser login(Context context, String account, String password) throws InterruptedException {
		Result r = new Result();
		PPSGameLoginApi.userLogin(context, account, password, PPSGameApiConfig.PPSLOGIN, r);
		return r.user();
	}

	/** Logs a first-time guest in, as the guest button does. */
	public static PPSUser guest(Context context) throws InterruptedException {
		Result r = new Result();
		PPSGameLoginApi.guestLogin(context, r);
		return r.user();
	}

	/** The game's user-action listener on the proxy: records what the proxy reports. */
	public static final class Game implements IXUserActionListener {
		public IXUser user;
		public String failed;
		public int logouts;

		/** A new one, set on the proxy. */
		public static Game listen() {
			Game g = new Game();
			IXProxy.getInstance().setUserActionListener(g);
			return g;
		}

		@Override
		public void onLoginSuccess(IXUser u) {
			user = u;
		}

		@Override
		public void onLoginFail(String reason) {
			failed = reason;
		}

		@Override
		public void onLoginOut() {
			logouts++;
		}

		/** Waits for the login, which must succeed; answers the user. */
		public IXUser await() throws InterruptedException {
			TestLoop.waitFor(() -> user != null || failed != null);
			assertNull(failed);
			return user;
		}
	}
}
