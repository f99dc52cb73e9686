/*
 * Both methods write one debug line to logcat under the pps-log tag, and only while
 * PPSConfigManager.isDebug is true; otherwise they do nothing.
 */
package com.ixlero.sdk.util;

import android.util.Log;

import com.ixlero.sdk.platform.PPSConfigManager;

/**
 * 统计与支付请求日志
 */
public class PPSLog {

	private static final String TAG = "pps-log";

	/**
	 * 记录一次统计上报及其结果（success / faile+次数）
	 */
	public static void writeToSqlite(String gameId, String url, String result) {
		if (PPSConfigManager.isDebug) {
			Log.d(TAG, "game_id=" + gameId + " result=" + result + " url=" + url);
		}
	}

	/**
	 * 记录一次支付请求
	 */
	public static void writePyamentLogToSqlite(String gameId, String url, String productName, String serverId,
			boolean isDev) {
		if (PPSConfigManager.isDebug) {
			// isDev picks the label the server id is logged under: dev_server_id or server_id.
			Log.d(TAG, "game_id=" + gameId + " product=" + productName + (isDev ? " dev_server_id=" : " server_id=")
					+ serverId + " url=" + url);
		}
	}
}
