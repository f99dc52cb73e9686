/*
 * Checked exception that carries a PPSGameLabResult, so a billing response code and its message
 * travel together.
 */
package com.ixlero.sdk.payment.google.billing;

public class PPSGameLabException extends Exception {
	private static final long serialVersionUID = 1L;
	PPSGameLabResult mResult;

    public PPSGameLabException(int response, String message) {
        this(new PPSGameLabResult(response, message));
    }
    public PPSGameLabException(int response, String message, Exception cause) {
        this(new PPSGameLabResult(response, message), cause);
    }

    public PPSGameLabException(PPSGameLabResult r) {
        this(r, null);
    }
    /**
     * Every constructor ends here, so mResult is always set and the message is r.getMessage().
     */
    public PPSGameLabException(PPSGameLabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    
    public PPSGameLabResult getResult() { return mResult; }
}
