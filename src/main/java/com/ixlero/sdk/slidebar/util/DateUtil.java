/*
 * Formats epoch milliseconds with a given pattern in the default locale; getTodayDetail applies a
 * fixed date-time pattern to the current time.
 */
package com.ixlero.sdk.slidebar.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	/** 当前时间，例如 2014-10-15 15:47:30 */
	public static String getTodayDetail() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	public static String format(String pattern, long time) {
		// A new formatter is made per call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}
}
