/*
 * Opens PPSUserActivity twice. The first time it is the plain login screen, where the
 * find-password link swaps in the web page and that page's back button returns to the login form.
 * The second time it is started with the agreement type, where the web page is the whole screen
 * and back finishes the activity. Each check compares the URL the shadow WebView last loaded with
 * the constant in PPSGameApiConfig.
 */
package com.ixlero.sdk.fragment;

import static com.ixlero.sdk.TestLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.shengame.ttsg.pps.R;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.services.PPSGameApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 5 job 7: find password (type 4) and the user agreement (type 3) open the URLs the code names. */
@RunWith(RobolectricTestRunner.class)
public class PPSWebFragmentTest {

	@Test
	public void findPasswordAndAgreementOpenTheirPages() {
		// The intent carries no "type" extra, so the activity shows its login form first.
		Intent login = new Intent(RuntimeEnvironment.getApplication(), PPSUserActivity.class);
		PPSUserActivity screen = Robolectric.buildActivity(PPSUserActivity.class, login).setup().get();
		screen.findViewById(R.id.login_findPwd).performClick();
		// idle runs what the click posted, so the web page is in place before its views are looked
		// up.
		idle();
		assertEquals(PPSGameApiConfig.findPassWord,
				shadowOf((WebView) screen.findViewById(R.id.web_webview)).getLastLoadedUrl());
		// The page title must match the expected find-password title as well as the URL.
		assertEquals("找回密码", ((TextView) screen.findViewById(R.id.web_title)).getText().toString());
		// back returns to the login screen
		screen.findViewById(R.id.web_back).performClick();
		idle();
		assertTrue(screen.findViewById(R.id.login_login).isShown());

		// Copying the login intent keeps its component and context; only the type extra is added.
		Intent agreement = new Intent(login).putExtra("type", PPSUserActivity.ARGEEMENT);
		PPSUserActivity page = Robolectric.buildActivity(PPSUserActivity.class, agreement).setup().get();
		assertEquals(PPSGameApiConfig.kIPhoneAgreementURL,
				shadowOf((WebView) page.findViewById(R.id.web_webview)).getLastLoadedUrl());
		page.findViewById(R.id.web_back).performClick();
		// With no login form beneath it, back on the agreement page finishes the activity instead
		// of returning.
		assertTrue(page.isFinishing());
	}
}
