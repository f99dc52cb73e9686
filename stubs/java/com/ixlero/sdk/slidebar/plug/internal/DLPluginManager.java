/*
 * Stand-in for the plugin loader's DLPluginManager (the dynamic-load-apk framework can't be had here). It loads no
 * outside code: every plugin is reported unavailable (loadApk answers null, startPluginActivity answers
 * START_RESULT_UNAVAILABLE and logs it).
 */
package com.ixlero.sdk.slidebar.plug.internal;

import android.content.Context;
import android.util.Log;

public class DLPluginManager {

	public static final int START_RESULT_UNAVAILABLE = 1;

	private static DLPluginManager instance;

	private DLPluginManager() {
	}

	public static synchronized DLPluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLPluginManager();
		}
		return instance;
	}

	public Object loadApk(String apkPath) {
		Log.w("DLPluginManager", "plugin not loaded (no plugin loader): " + apkPath);
		return null;
	}

	public int startPluginActivity(Context context, DLIntent intent) {
		Log.w("DLPluginManager", "plugin unavailable: " + intent.getPluginPackage() + "/" + intent.getPluginClass());
		return START_RESULT_UNAVAILABLE;
	}
}
