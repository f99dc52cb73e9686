/*
 * DataException subtype thrown by DataVerification.verifyServerId for an empty, wrongly prefixed
 * or non-positive id.
 */
package com.ixlero.sdk.exception;

public class ServerIdException extends DataException{
	private static final long serialVersionUID = 1L;

	public ServerIdException(int erroCode){
		super(erroCode);
	}
	
	public ServerIdException(String msg){
		super(msg);
	}
	
	public ServerIdException(int erroCode,String msg){
		super(erroCode,msg);
	}
}
