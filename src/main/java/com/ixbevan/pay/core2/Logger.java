/*
 * Thin wrapper over android.util.Log in which every method does nothing unless
 * ServerApi.debugEnabled is true. That flag is public and static and starts false.
 */
package com.ixbevan.pay.core2;

import android.util.Log;

public class Logger {
	
    /**
     * Errors are logged at error level with their stack trace printed, while logException below
     * uses warning level.
     */
    public static void logError(String tag, Error e) {
        if (ServerApi.debugEnabled) {
            e.printStackTrace();
            Log.e(tag, "err: " + e.toString());
        }
    }

    public static void logException(String tag, Exception e) {
        if (ServerApi.debugEnabled) {
            e.printStackTrace();
            Log.w(tag, "" + e.toString());
        }
    }

    public static void debug(String tag, String message) {
        if (ServerApi.debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (ServerApi.debugEnabled) {
            Log.e(tag, message);
        }
    }
}
