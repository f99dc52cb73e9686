/*
 * Static checks for role id, server id and payment amount. Each check throws a DataException
 * subclass with its matching code instead of returning false. Only verifyServerId returns a value,
 * the number after its prefix. Every log is gated on PPSConfigManager.isDebug except the
 * bad-prefix log.
 */
package com.ixlero.sdk.exception;

import android.util.Log;

import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;

public class DataVerification {

	public static void verifyRoleId(String roleId) throws RoleIdException {
		if(roleId == null || roleId.length() == 0) {
			throw new RoleIdException(DataException.ROLEREXCEPTION);
		}
		if(PPSConfigManager.isDebug) {
			Log.i(PPSPlatform.TAG,"verifyRoleId");
		}
	}

	public static String verifyServerId(String serverId) throws ServerIdException {
		String serverIdString ;
		if(serverId == null || serverId.length() == 0) {
			if(PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG,"verifyServerId is Empty");
			throw new ServerIdException(DataException.SERVERIDEXCEPTION);
		}else if((!serverId.startsWith("ppsmobile_s")) && (!serverId.startsWith("ppsmobile_x"))) {
			Log.i(PPSPlatform.TAG,"verifyServerId is error");
			throw new ServerIdException(DataException.SERVERIDEXCEPTION);
		}
		if(PPSConfigManager.isDebug)
			Log.i(PPSPlatform.TAG,"verifyServerId");
		// Both accepted prefixes are eleven characters long, so cutting by one length strips
		// either; "ppsmobile_x12" yields "12".
		serverIdString = serverId.substring("ppsmobile_s".length());
		int number = 0;
		try {
			// The parsed number is only checked; the string is returned as is, so "ppsmobile_s007"
			// returns "007".
			number = Integer.parseInt(serverIdString);
			if(number < 1){
				// Zero and negatives are rejected, so "ppsmobile_s-3" fails here. This exception
				// is not a NumberFormatException, so it passes the catch below.
				throw new ServerIdException(DataException.SERVERIDEXCEPTION);
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			throw new ServerIdException(DataException.SERVERIDEXCEPTION);
		}
		return serverIdString;
	}
	
	public static void verifyPayment(int money)throws PaymentMoneyException{
		// Zero counts as invalid, as well as negative amounts.
		if(money <= 0) {
			if(PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG,"verifyPayment error");
			throw new PaymentMoneyException(DataException.PAYMENTMONEYEXCEPTION);
		}else {
			if(PPSConfigManager.isDebug)
				Log.i("pps-sdk","verifyPayment");
		}
	}

}
