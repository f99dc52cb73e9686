/*
 * Stand-in for the platform's wrapper around the Alipay secure payment SDK (outside SDK, not
 * available here). Written from its caller PPSGamePaymentView: it is given the order string from
 * the gateway and reports the outcome itself, like the UnionPay path of PPSPurchasesActivity.
 * Alipay is not installed here, so the payment is never made: the failure dialog, then
 * paymentResult(3), leavePlatform() when asked for, and the payment screen closes.
 */
package com.ixlero.sdk.payment.alipay;

import android.app.Activity;

import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog;

public class AlixPay {

	private Activity activity;
	private boolean isLeavePlatform;

	public AlixPay(Activity activity, boolean isLeavePlatform) {
		this.activity = activity;
		this.isLeavePlatform = isLeavePlatform;
	}

	public void pay(String orderInfo) {
		GeneraryUsing.createPPSGameDialog(activity,
				PPSResourcesUtil.getStringFormResouse(activity, "ppsgame_payment_failed_msg"), false,
				new PPSGameDailog.PPSGameDialogListener() {

					@Override
					public void onclick() {
						PPSPlatform.getInstance().getListener().paymentResult(3);
						if (isLeavePlatform) {
							PPSPlatform.getInstance().getListener().leavePlatform();
						}
						activity.finish();
					}
				});
	}
}
