/*
 * Hosts the payment flow. It reads the amount, custom parameter, region type and leave-platform
 * flag from the launching intent, places the matching channel fragment, and reports the outcome to
 * the platform listener before finishing. Results arrive two ways: onActivityResult reads a
 * pay_result string from a returned intent, and onResume polls UPOMP for a pending UnionPay
 * result. Success reports 2 at once; failure or cancel reports 3 only after the user taps the
 * dialog, and each of these paths calls leavePlatform first when isLeavePlatform is set.
 */
package com.ixlero.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.fragment.PPSPurchasesChannelFragment;
import com.ixlero.sdk.fragment.PPSPurchasesChannelTWFragment;
import com.ixlero.sdk.payment.uppay.UPPayBean;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSGameDailog.PPSGameDialogListener;
import com.unionpay.upomp.bypay.util.UPOMP;

public class PPSPurchasesActivity extends PPSBaseFragmentActiviy {

	private int money = 0;
	private String customParameter = "";
	private int type = CHINA;
	public static final int CHINA = 1;
	public static final int TW = 2;
	
	/**
	 * When true, leavePlatform is sent to the listener just before each finish this class
	 * triggers.
	 */
	private boolean isLeavePlatform;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle bundle = data.getExtras();
			// Matched without regard to case; any value other than success, fail or cancel leaves
			// the screen open with nothing reported.
			String str = bundle.getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				// Success reports 2 immediately with no dialog, while the fail and cancel branches
				// below report 3 only when the dialog is tapped.
				PPSPlatform.getInstance().getListener().paymentResult(2);
				if (isLeavePlatform) {
					PPSPlatform.getInstance().getListener().leavePlatform();
				}
				finish();
			} else if (str.equalsIgnoreCase("fail")) {
				GeneraryUsing.createPPSGameDialog(PPSPurchasesActivity.this,
						PPSResourcesUtil.getStringFormResouse(
								PPSPurchasesActivity.this,
								"ppsgame_payment_failed_msg"), false,
						new PPSGameDialogListener() {

							@Override
							public void onclick() {

								PPSPlatform.getInstance().getListener()
										.paymentResult(3);
								if (isLeavePlatform) {
									PPSPlatform.getInstance().getListener().leavePlatform();
								}
								finish();
							}
						});
			} else if (str.equalsIgnoreCase("cancel")) {
				GeneraryUsing.createPPSGameDialog(PPSPurchasesActivity.this,
						PPSResourcesUtil.getStringFormResouse(
								PPSPurchasesActivity.this,
								"ppsgame_payment_cancel_msg"), false,
						new PPSGameDialogListener() {

							@Override
							public void onclick() {

								PPSPlatform.getInstance().getListener()
										.paymentResult(3);
								if (isLeavePlatform) {
									PPSPlatform.getInstance().getListener().leavePlatform();
								}
								finish();
							}
						});
			}

		}

	}

	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();
		if (fm != null) {
			// The channel fragment added in onCreate is the first entry, so more than one means a
			// deeper fragment can be popped. At the bottom a confirmation dialog replaces the
			// default back action, and confirming finishes without any paymentResult call.
			if (fm.getBackStackEntryCount() > 1) {
				fm.popBackStack();
			} else {
				GeneraryUsing.createPPSGameDialog(PPSPurchasesActivity.this,
						PPSResourcesUtil.getStringFormResouse(
								PPSPurchasesActivity.this,
								"ppsgame_payment_logout_msg"), true, new PPSGameDialogListener() {
							
							@Override
							public void onclick() {
								if (isLeavePlatform) {
									PPSPlatform.getInstance().getListener().leavePlatform();
								}
								finish();
							}
						});
			}
		}
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(this,
				"pps_purchases_activity"));
		Intent intent = getIntent();
		
		isLeavePlatform = intent.getBooleanExtra("isLeavePlatform", false);
		
		Log.d(PPSPlatform.TAG, "isLeavePlatform : " + isLeavePlatform);
		
		money = intent.getIntExtra("money", 0);
		customParameter = intent.getStringExtra("customParameter");
		// Normalized so the fragment always receives a non-null string, even when the extra is
		// missing.
		if (TextUtils.isEmpty(customParameter)) {
			customParameter = "";
		}
		// An unknown type hits the default case: no fragment is added, but the empty transaction
		// is still put on the back stack.
		type = intent.getIntExtra("type", PPSPurchasesActivity.CHINA);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		switch (type) {
		case CHINA:
			PPSPurchasesChannelFragment c = new PPSPurchasesChannelFragment(this);
			// Both fragments get the same three argument keys: money, customParameter and
			// isLeavePlatform.
			bundle.putInt("money", money);
			bundle.putString("customParameter", customParameter);
			bundle.putBoolean("isLeavePlatform", isLeavePlatform);
			c.setArguments(bundle);
			transaction.add(
					PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"),
					c);
			break;
		case TW:
			PPSPurchasesChannelTWFragment tw = new PPSPurchasesChannelTWFragment(
					this);
			bundle.putInt("money", money);
			bundle.putString("customParameter", customParameter);
			bundle.putBoolean("isLeavePlatform", isLeavePlatform);
			tw.setArguments(bundle);
			transaction.add(
					PPSResourcesUtil.getViewID(this, "ppsgame_fragment_container"),
					tw);
			break;
		default:
			break;
		}
		// This first entry is the baseline that the greater-than-one test in onBackPressed never
		// pops.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		// Polled on every resume, including the one right after onCreate; null means there is no
		// result to handle.
		String result = UPOMP.getPayResult();
		if (result != null) {
			UPOMP.init();
			UPPayBean bean = new UPPayBean();
			bean.xmlParseObject(result);
            // Code 0000 counts as success and reports 2; 9001 shows the same message as the
            // back-button prompt, and any other code shows the failure message, both reporting 3
            // after the tap.
            if ("0000".equals(bean.getRespCode())) {
                // 支付成功
            	PPSPlatform.getInstance().getListener().paymentResult(2);
				if (isLeavePlatform) {
					PPSPlatform.getInstance().getListener().leavePlatform();
				}
				finish();
            } else if ("9001".equals(bean.getRespCode())) {
            	GeneraryUsing.createPPSGameDialog(PPSPurchasesActivity.this,
						PPSResourcesUtil.getStringFormResouse(
								PPSPurchasesActivity.this,
								"ppsgame_payment_logout_msg"), false,
						new PPSGameDialogListener() {

							@Override
							public void onclick() {

								PPSPlatform.getInstance().getListener()
										.paymentResult(3);
								if (isLeavePlatform) {
									PPSPlatform.getInstance().getListener().leavePlatform();
								}
								finish();
							}
						});
            } else {
            	GeneraryUsing.createPPSGameDialog(PPSPurchasesActivity.this,
						PPSResourcesUtil.getStringFormResouse(
								PPSPurchasesActivity.this,
								"ppsgame_payment_failed_msg"), false,
						new PPSGameDialogListener() {

							@Override
							public void onclick() {

								PPSPlatform.getInstance().getListener()
										.paymentResult(3);
								if (isLeavePlatform) {
									PPSPlatform.getInstance().getListener().leavePlatform();
								}
								finish();
							}
						});
            }
		}
	}

}
