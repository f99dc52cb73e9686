/*
 * Stand-in for the push SDK the proxy starts (com.ixbevan.push.APushAgent), which can't be had here.
 * It accepts the calls its callers make and records them in memory; nothing is sent or received.
 */
package com.ixbevan.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class APushAgent {

	private static final List<String> calls = new ArrayList<String>();

	private static synchronized void record(String call) {
		calls.add(call);
	}

	/** The calls received so far, e.g. "init", "setPayChann ". */
	public static synchronized List<String> getCalls() {
		return new ArrayList<String>(calls);
	}

	public static void init(Context context) {
		record("init");
	}

	public static void setPayChann(Context context, String channel) {
		record("setPayChann " + channel);
	}
}
