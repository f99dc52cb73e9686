/*
 * Runs the app-update check through UpdateAppService, guarded by the static isUpdate flag, and
 * refuses with 9 until PPSConfigManager reports the SDK initialised. Once the update has started,
 * later updateAppVersion calls only replace the install callback on the service. Both methods
 * return 10 in all other cases.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.PPSNewAppVersionInfo;
import com.ixlero.sdk.services.UpdateAppService;

public class PPSUpdateManager {
	private static boolean isUpdate = false;

	public static int updateAppVersion(final Activity activity, final UpdateAppCallBackListener<Integer> callBackListener) {
		if (!isUpdate) {
			if (PPSConfigManager.isInitSDK()) {
				if (PPSConfigManager.isDebug)
					Log.i(PPSPlatform.TAG, "updateAppVersion");
				// The service call is posted to the activity's UI thread, while isUpdate is set at
				// once, before that work runs.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UpdateAppService.getInstance(
								).updateAppVersion(activity, callBackListener);
					}
				});

				isUpdate = true;
			} else {
				return 9;
			}
		} else {
			UpdateAppService.getInstance(
					).setInstallUpdateCallBackListener(callBackListener);
		}
		return 10;

	}
	
	public static int updateAppVersionCheck(Context context,final UpdateAppCallBackListener<PPSNewAppVersionInfo> callBackListener) {
		// This check never sets isUpdate, so it can repeat, but after updateAppVersion has started
		// it does nothing and still returns 10.
		if (!isUpdate) {
			if (PPSConfigManager.isInitSDK()) {
				if (PPSConfigManager.isDebug)
					Log.i(PPSPlatform.TAG, "updateAppVersionCheck");
					UpdateAppService.getInstance().updateAppVersionCheck(context, callBackListener);
			} else {
				return 9;
			}
		} 
		return 10;
		
	}
}
