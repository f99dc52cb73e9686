/*
 * Returns one stable device id kept in private SharedPreferences. The method is synchronized, so
 * two first calls cannot each create and write a different id.
 */
package com.ixlero.sdk.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识：首次取ANDROID_ID（取不到时随机生成），之后从本地读取，保持不变
 */
public class PPSUUID {

	private static final String PREFS_NAME = "pps_openudid";
	private static final String PREFS_KEY = "openudid";

	public static synchronized String getLocalUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(PREFS_KEY, "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(uuid)) {
				// The fallback is a random UUID with its hyphens removed, 32 hex characters, kept
				// only through the stored value.
				uuid = UUID.randomUUID().toString().replace("-", "");
			}
			sp.edit().putString(PREFS_KEY, uuid).commit();
		}
		return uuid;
	}
}
