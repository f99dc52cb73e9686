/*
 * Checked exception for failed input checks that carries a numeric code, a message, or both.
 * errcode stays -1 when only a message is given, and errMessage stays null when only a code is
 * given.
 */
package com.ixlero.sdk.exception;

public class DataException extends Exception{
	private static final long serialVersionUID = 1L;
	public static final int ROLEREXCEPTION = 1;
	public static final int SERVERIDEXCEPTION = 2;
	public static final int ROLERANDSERVERIDEXCEPTION =3;
	public static final int PAYMENTMONEYEXCEPTION =4;
	
	public String errMessage;
	
	public int errcode = -1;
	
	public DataException(int erroCode){
		this.errcode = erroCode;
	}
	
	public DataException(String msg){
		super(msg);
		this.errMessage = msg;
	}
	
	public DataException(int erroCode,String msg){
		super(msg);
		errcode = erroCode;
		this.errMessage = msg;
	}

	public String getErrMessage() {
		return errMessage;
	}

	public int getErrcode() {
		return errcode;
	}

}
