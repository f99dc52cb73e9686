/*
 * Stand-in for the owned-items inventory of the Google Play in-app billing helper (outside code
 * that talks to Google Play, not available here): owned purchases by product id. Nothing is ever
 * bought through the stand-in, so it stays empty.
 */
package com.ixlero.sdk.payment.google.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPSGameInventory {

	private Map<String, PPSGamePurchase> purchases = new HashMap<String, PPSGamePurchase>();

	public List<PPSGamePurchase> getAllPurchases() {
		return new ArrayList<PPSGamePurchase>(purchases.values());
	}

	public PPSGamePurchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
