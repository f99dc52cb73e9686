/*
 * Stand-in for the exception of the billing helper's Base64 decoder (outside code, not available
 * here): thrown when a string is not valid Base64.
 */
package com.ixlero.sdk.payment.google.billing;

public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
