/*
 * Stand-in for the billing helper's Base64 decoder (outside code, not available here), over
 * android.util.Base64.
 */
package com.ixlero.sdk.payment.google.billing;

public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
