/*
 * Stand-in for the plugin loader's DLUtils (the dynamic-load-apk framework can't be had here): reads a plugin apk's
 * package information, without loading any of its code.
 */
package com.ixlero.sdk.slidebar.plug.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DLUtils {

	public static PackageInfo getPackageInfo(Context context, String apkPath) {
		return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
	}
}
