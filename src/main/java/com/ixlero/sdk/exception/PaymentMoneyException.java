/*
 * DataException subtype thrown by DataVerification.verifyPayment when the amount is zero or less.
 */
package com.ixlero.sdk.exception;

public class PaymentMoneyException extends DataException{
	private static final long serialVersionUID = 1L;

	public PaymentMoneyException(int erroCode){
		super(erroCode);	
	}
	
	public PaymentMoneyException(String msg){
		super(msg);
	}
	
	public PaymentMoneyException(int erroCode,String msg){
		super(erroCode,msg);
	}
}
