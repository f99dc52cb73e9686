/*
 * Stand-in for the Google Play in-app billing helper (outside code that talks to Google Play, not
 * available here). Written from its caller PPSGameGoogleBilling. Setup succeeds and the inventory
 * is empty, but no purchase can be made: every purchase flow ends with billing response 6
 * (error), so the caller reports the payment as failed. Nothing is ever owned or consumed.
 */
package com.ixlero.sdk.payment.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PPSGameLabHelper {

	private boolean setUp = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(PPSGameLabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(PPSGameLabResult result, PPSGameInventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(PPSGameLabResult result, PPSGamePurchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(PPSGamePurchase purchase, PPSGameLabResult result);
	}

	public PPSGameLabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		Log.i("PPSGameLabHelper", "set up; no purchase can be made here");
		setUp = true;
		listener.onIabSetupFinished(new PPSGameLabResult(0, "Setup successful."));
	}

	public boolean isLabHelperSetUp() {
		return setUp;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new PPSGameLabResult(0, "Inventory refresh successful."),
				new PPSGameInventory());
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		listener.onIabPurchaseFinished(new PPSGameLabResult(6, "Error: no purchase made for " + sku), null);
	}

	public void consumeAsync(PPSGamePurchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new PPSGameLabResult(8, "Item not owned."));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
