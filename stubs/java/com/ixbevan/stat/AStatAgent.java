/*
 * Stand-in for the analytics SDK the proxy reports to (com.ixbevan.stat.AStatAgent), which can't be had here.
 * It accepts the calls its callers make and records them in memory; nothing is sent anywhere.
 */
package com.ixbevan.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AStatAgent {

	private static final List<String> calls = new ArrayList<String>();

	private static synchronized void record(String call) {
		calls.add(call);
	}

	/** The calls received so far, e.g. "event pay {status=fail, ...}". */
	public static synchronized List<String> getCalls() {
		return new ArrayList<String>(calls);
	}

	public static void setInitType(Context context, String type, String appKey) {
		record("setInitType " + type);
	}

	public static void setDebug(boolean debug) {
		record("setDebug " + debug);
	}

	public static void setpaySdkInfo(Context context, String sdkVersion, String payChannel, String imei,
			String appChannel) {
		record("setpaySdkInfo " + sdkVersion + " " + payChannel);
	}

	public static void init(Context context) {
		record("init");
	}

	public static void OnExit(int code) {
		record("OnExit " + code);
	}

	public static void event(Context context, String name, Map<String, ?> params) {
		record("event " + name + " " + params);
	}

	public static void setQid(Context context, String qid, String extra) {
		record("setQid " + qid);
	}

	public static void player(String userId, String name, String age, String account, String a, String b,
			String c, String d) {
		record("player " + userId);
	}
}
