/*
 * Stand-in for a purchase of the Google Play in-app billing helper (outside code that talks to
 * Google Play, not available here): the purchase data, its signature and the developer payload
 * given when the purchase was started. The stand-in helper never makes one.
 */
package com.ixlero.sdk.payment.google.billing;

public class PPSGamePurchase {

	private String originalJson;
	private String signature;
	private String developerPayload;

	PPSGamePurchase(String originalJson, String signature, String developerPayload) {
		this.originalJson = originalJson;
		this.signature = signature;
		this.developerPayload = developerPayload;
	}

	public String getSignature() {
		return signature;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "PPSGamePurchase: " + originalJson;
	}
}
