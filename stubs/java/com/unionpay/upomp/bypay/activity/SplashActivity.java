/*
 * Stand-in for the UnionPay "bypay" plugin's start screen (outside SDK, not available here). The
 * plugin is not installed: the screen takes no payment, leaves no result (UPOMP.getPayResult()
 * stays null) and closes, so the player is back on the payment page.
 */
package com.unionpay.upomp.bypay.activity;

import android.app.Activity;
import android.os.Bundle;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
