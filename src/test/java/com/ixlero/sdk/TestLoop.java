package com.ixlero.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** The main looper for the tests (network answers arrive on it), and the outside party's requests. */
public final class TestLoop {

	private TestLoop() {
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done or the wall clock passes deadline (ms); answers done (asked once a round). */
	public static boolean waitUntil(long deadline, BooleanSupplier done) throws InterruptedException {
		boolean ok;
		while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(10);
		}
		return ok;
	}

	/** Runs the main looper until done, at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		assertTrue("timed out", waitUntil(System.currentTimeMillis() + 10_000, done));
	}

	/** A GET to the stand-in server, as an outside party (a browser, the payment provider) makes it. */
	public static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString(StandardCharsets.UTF_8.name());
		}
	}
}
