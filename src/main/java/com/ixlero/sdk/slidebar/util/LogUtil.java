/*
 * Static logging calls named by level whose bodies are empty, so any message passed in produces no
 * output.
 */
package com.ixlero.sdk.slidebar.util;

public class LogUtil {

	public static final boolean DEBUG_MODE = false;
	private static final String LOG_KEY = "Slidebar";

	public static void d(String message) {
	}

	public static void e(String message) {
	}

	public static void i(String message) {
	}

	public static void v(String message) {
	}

	public static void w(String message) {
	}

}
