/*
 * Stand-in for the UnionPay mobile payment plugin's entry class (outside SDK, not available here).
 * Written from its one caller, UPPayClient: it starts the given pay activity for a result; the
 * stand-in PayActivity answers that the payment was not made.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	/** Request code of the pay activity (kept within 16 bits for FragmentActivity). */
	private static final int REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
