/*
 * Drives a third-party login from end to end. The login_weibo icon loads the third-login page in
 * the screen's WebView, and the test fetches that page over HTTP as a browser would. It pulls the
 * callback URL out of the page's redirect and hands it to the WebView client. The PPSConfigManager
 * listener sets the user field only when loginResult reports code 1, and waitFor polls that field
 * until the login lands.
 */
package com.ixlero.sdk.fragment;

import static com.ixlero.sdk.TestLoop.get;
import static com.ixlero.sdk.TestLoop.idle;
import static com.ixlero.sdk.TestLoop.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.services.PPSGameApiConfig;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Issue 5 job 6: a third-party icon opens the platform's login page; its redirect to the callback logs in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	private PPSUser user;

	@Test
	public void callbackCookieLogsIn() throws Exception {
		// Called for its side effect; the returned server is not needed in this test.
		StandInServer.get();
		PPSConfigManager.setListener(new PPSPlatformListener() {
			@Override
			public void loginResult(int code, PPSUser u) {
				// Any other code clears user, so the waitFor below ends only on a success.
				user = code == 1 ? u : null;
			}
		});
		PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PPSUserActivity.class)).setup().get();
		screen.findViewById(R.id.login_weibo).performClick();
		idle();
		WebView web = screen.findViewById(R.id.web_webview);
		String page = shadowOf(web).getLastLoadedUrl();
		// The URL is the assertion message, so a failure shows what was loaded.
		assertTrue(page, page.startsWith(PPSGameApiConfig.iQiyiThirdLogin + "?"));
		assertTrue(page, page.contains("type=2"));

		// the test is the browser: the page sends it on to the callback URL, which the screen intercepts
		String html = get(page);
		Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		String callback = m.group(1);
		assertTrue(callback.startsWith(PPSGameApiConfig.iQiyiThirdCallBack));
		// Calling the client directly plays the navigation a real WebView would make to the
		// callback, which the screen intercepts instead of loading.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		waitFor(() -> user != null);
		assertTrue(user.name.startsWith("third2_"));
		assertTrue(screen.isFinishing());
		// remembered for the next automatic third-party login
		assertTrue(GeneraryUsing.getIsThirdLogin(screen));
		assertEquals("2", GeneraryUsing.getLoginType(screen));
		// 11 is the length of "authcookie=", so the substring is everything after it to the end of
		// the URL: "...&authcookie=abc" gives "abc".
		assertEquals(callback.substring(callback.indexOf("authcookie=") + 11), GeneraryUsing.getCookie(screen));
	}
}
