/*
 * Stand-in for the UnionPay "bypay" plugin's result holder (outside SDK, not available here).
 * getPayResult() gives the result XML of the last payment made through the plugin, or null when
 * there is none; init() clears it. The plugin is not installed here, so no payment is ever made
 * and there is never a result.
 */
package com.unionpay.upomp.bypay.util;

public class UPOMP {

	private static String payResult;

	public static String getPayResult() {
		return payResult;
	}

	public static void init() {
		payResult = null;
	}
}
