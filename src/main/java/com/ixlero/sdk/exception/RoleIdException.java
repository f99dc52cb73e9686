/*
 * DataException subtype thrown by DataVerification.verifyRoleId for a null or empty role id.
 */
package com.ixlero.sdk.exception;

public class RoleIdException extends DataException{
	private static final long serialVersionUID = 1L;

	public RoleIdException(int erroCode){
		super(erroCode);
	}
	
	public RoleIdException(String msg){
		super(msg);
	}
	
	public RoleIdException(int erroCode,String msg){
		super(erroCode,msg);
	}
}
