/*
 * Decides whether the device locale means Traditional Chinese: the language must be zh, plus
 * either the script Hant or the country TW, HK or MO.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;

import java.util.Locale;

/**
 * 简体/繁体判断：系统语言为繁体中文（台湾、香港、澳门）时使用繁体版侧边栏
 */
public class JianToFan {

	public static boolean isFanTi(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null || !"zh".equals(locale.getLanguage())) {
			return false;
		}
		// The script is checked before the country, so zh-Hant-CN counts, while zh-CN with no
		// script does not.
		if ("Hant".equals(locale.getScript())) {
			return true;
		}
		String country = locale.getCountry();
		return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
	}
}
