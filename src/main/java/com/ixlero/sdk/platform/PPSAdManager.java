/*
 * Reports game lifecycle events (first start, role creation, entering the game) to tracking
 * services. Each call returns 10 on success and 9 when the SDK is not initialized. createRole and
 * enterGame first validate the server id and store it in either PPSUserManager.DEV_SERVER_ID or
 * SERVER_ID, clearing the other, and return 4 if the id is invalid. They then send guest or
 * regular events through PPSMobileStatus, chosen by PPSGameLoginApi.GUESTISLOGIN. Two static flags
 * hold shared state: one stops startGame from posting more than once per process, and the other
 * caches whether Baidu advertising callbacks are posted.
 */
package com.ixlero.sdk.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.services.BaiduAdvertisingService;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

public class PPSAdManager {

	/**
	 * Set once startGame posts successfully; while it is true, startGame returns 10 without doing
	 * anything.
	 */
	private static boolean ISPOSTOPEN = false;
	/**
	 * Once true it stays true unless setPostBaidu clears it; while it is false, each check
	 * re-reads the manifest.
	 */
	private static boolean ISPOSTBAIDU = false;

	public static int createRole(Context context,String serverid) {
		int code = 10;
		boolean isInit = PPSConfigManager.isInitSDK();
		try {
			if (isInit) {
				// verifyServerIdIsDev decides which server id field receives the checked value;
				// the other field is reset to an empty string.
				if(PPSConfigManager.verifyServerIdIsDev(context)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverid);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverid);
				}
				PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
				if(PPSGameLoginApi.GUESTISLOGIN) {
					mobileStatus.guestActivateEvent();
				} else {
					mobileStatus.activateEvent();
				}
				// Only createRole posts the "activate" advertising event; enterGame posts none.
				postBaiduAdvertising(context, "activate");
				if(PPSConfigManager.isDebug)
					Log.i(PPSPlatform.TAG, "createRole");
			} else
				code = 9;
		} catch (ServerIdException e) {
			// By this point the field being cleared is already empty, while the field that was to
			// receive the id keeps its earlier value.
			e.printStackTrace();
			Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_serverid_invalid"));
			GeneraryUsing.showToast(context, "createRole:"+PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_serverid_invalid"));
			code = 4;
		}
		return code;
	}

	public static int enterGame(Context context,String serverid) {
		int code = 10;
		boolean isInit = PPSConfigManager.isInitSDK();
		try {
			if (isInit) {
				if(PPSConfigManager.verifyServerIdIsDev(context)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverid);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverid);
				}
				PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
				if(PPSGameLoginApi.GUESTISLOGIN) {
					mobileStatus.guestToGameEvent();
				} else {
					mobileStatus.toGameEvent();
				}
				if(PPSConfigManager.isDebug)
					Log.i(PPSPlatform.TAG, "enterGame");
			} else
				code = 9;
		} catch (ServerIdException e) {
			e.printStackTrace();
			Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_serverid_invalid"));
			GeneraryUsing.showToast(context, "enterGame:"+PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_serverid_invalid"));
			code = 4;
		}
		return code;
	}

	public static int startGame(Context context) {
		int code = 10;
		// After a successful post, later calls return 10 at once. A call before init returns 9 and
		// leaves the flag false, so a later call can still post.
		if(!ISPOSTOPEN) {
			boolean isInit = PPSConfigManager.isInitSDK();
			if (isInit) {
				PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
				mobileStatus.openWithAppId("");
				postBaiduAdvertising(context, "start");
				if(PPSConfigManager.isDebug)
					Log.i(PPSPlatform.TAG, "startGame");
				ISPOSTOPEN = true;
			} else
				code = 9;
		}
		return code;
	}

	/**
	 * A cached true returns at once. Otherwise the POSTBAIDU manifest meta-data is read on every
	 * call, and a missing key or a failed lookup leaves the flag unchanged.
	 */
	public static boolean isPostBaiduAdvert(Context context) {
		if(ISPOSTBAIDU) {
			return ISPOSTBAIDU;
		} else {
			ApplicationInfo appInfo;
			try {
				if(PPSConfigManager.isDebug)
					Log.i(PPSPlatform.TAG, "read androidmanifest");
				appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo.metaData != null && appInfo.metaData.containsKey("POSTBAIDU")) {
					if(PPSConfigManager.isDebug)
						Log.i(PPSPlatform.TAG, "read POSTBAIDU");
					ISPOSTBAIDU = appInfo.metaData.getBoolean("POSTBAIDU");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if(PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "isPostBaiduAdvert " + ISPOSTBAIDU);
		}
		return ISPOSTBAIDU;
	}
	
	public static void postBaiduAdvertising(Context context,String actcode) {
		// The flag is checked on every call, so setPostBaidu(false) after a true manifest read
		// stops later posts.
		if(isPostBaiduAdvert(context)) {
			if(PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "postBaiduAdvertising");
			BaiduAdvertisingService advertisingService = new BaiduAdvertisingService(context);
			advertisingService.postBaiduAdvertising(actcode);
		}
	}
	
	/**
	 * 
	 * @param newBaidu 是否上传百度广告回调 
	 * @return 已初始化返回10，否则返回9
	 */
	public static int setPostBaidu (boolean newBaidu) {
		int code = 10;
		boolean isInit = PPSConfigManager.isInitSDK();
		if(isInit) {
			// Overrides the manifest value. Setting true also ends future manifest reads, while
			// false lets the next isPostBaiduAdvert read the manifest again.
			ISPOSTBAIDU = newBaidu;
			if(PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "set isPostBaiduAdvert " + ISPOSTBAIDU);
		} else
			code = 9;
		return code;
	}
}
