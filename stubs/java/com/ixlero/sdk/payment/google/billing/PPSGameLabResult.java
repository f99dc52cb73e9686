/*
 * Stand-in for the result type of the Google Play in-app billing helper (outside code that talks
 * to Google Play, not available here): a billing response code (0 = OK) and its message.
 */
package com.ixlero.sdk.payment.google.billing;

public class PPSGameLabResult {

	int mResponse;
	String mMessage;

	public PPSGameLabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "PPSGameLabResult: " + mResponse + " " + mMessage;
	}
}
