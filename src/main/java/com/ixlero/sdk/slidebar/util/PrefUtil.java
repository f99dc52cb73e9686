/*
 * Wraps one private SharedPreferences file for the slidebar. Reads fall back to the given default,
 * and writes use commit, so a value is stored by the time a save method returns.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 侧边栏的本地配置
 */
public class PrefUtil {

	private static final String PREF_NAME = "ppsslidebar_pref";

	private SharedPreferences sp;

	public PrefUtil(Context context) {
		// Every instance opens the same file by name, so a value saved through one instance is
		// read through another.
		sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
