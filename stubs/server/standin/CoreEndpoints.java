/*
 * Part of the stand-in server (see StandInServer): the core endpoints. The platform's event statistics
 * (nt.game.example/ with m=mdads&c=index&act=installed|installed_test and a data_type), the app update page
 * (appupdate.example/gameguide/appupgrade/<game id>_PPS_GAME.html, read as JSON) and the download of the package it
 * offers (appupdate.example/gameguide/apk/<game id>_<version>.apk). Events are kept in arrival order while the
 * statistics server is up; setStatsDown(true) makes it answer 503 so that the code keeps them for later. A game id
 * has an update page only once a test offers a version (offerUpdate); each offer raises its version_times.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class CoreEndpoints {

	static final String STATS_HOST = "nt.game.example";
	static final String UPDATE_HOST = "appupdate.example";
	static final String UPDATE_PATH = "/gameguide/appupgrade/";
	static final String APK_PATH = "/gameguide/apk/";

	/** An update offered for one game id. */
	static final class Update {
		final String version, title, content;
		final boolean forced;
		final int times;
		final boolean on;

		Update(String version, boolean forced, int times, boolean on) {
			this.version = version;
			this.forced = forced;
			this.times = times;
			this.on = on;
			this.title = "发现新版本 " + version;
			this.content = forced ? "此版本必须更新后才能继续游戏。" : "新版本已发布，建议更新。";
		}
	}

	private static final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
	private static volatile boolean statsDown = false;
	private static final Map<String, Update> updates = new HashMap<String, Update>();

	static void install(StandInServer s) {
		s.route(STATS_HOST, "/", CoreEndpoints::event);
		server = s;
	}

	/** The server routes whole paths, so each game's update page and package get their route when offered. */
	private static StandInServer server;

	/**
	 * Makes the update page of gameId offer version (status 1); forced means force_update=1. Every offer for the same
	 * game raises version_times by one.
	 */
	public static synchronized void offerUpdate(String gameId, String version, boolean forced) {
		Update old = updates.get(gameId);
		updates.put(gameId, new Update(version, forced, old == null ? 1 : old.times + 1, true));
		routeGame(gameId, version);
	}

	/** Keeps the update page of gameId but with status 0: no update on offer. */
	public static synchronized void withdrawUpdate(String gameId) {
		Update old = updates.get(gameId);
		if (old != null) {
			updates.put(gameId, new Update(old.version, old.forced, old.times, false));
		}
	}

	/** Removes the update page of gameId: the check then gets 404. */
	public static synchronized void removeUpdate(String gameId) {
		updates.remove(gameId);
	}

	/** While true the statistics server answers 503 and records nothing. */
	public static void setStatsDown(boolean down) {
		statsDown = down;
	}

	/** The data_type of every event the statistics server accepted, in arrival order. */
	public static synchronized List<String> eventTypes() {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> e : events) {
			out.add(e.get("data_type"));
		}
		return out;
	}

	/** Every event the statistics server accepted, with all its parameters. */
	public static synchronized List<Map<String, String>> events() {
		return new ArrayList<Map<String, String>>(events);
	}

	/** The package address an update page gives for gameId and version. */
	public static String apkUrl(String gameId, String version) {
		return "http://" + UPDATE_HOST + APK_PATH + gameId + "_" + version + ".apk";
	}

	private static void routeGame(final String gameId, final String version) {
		server.route(UPDATE_HOST, UPDATE_PATH + gameId + "_PPS_GAME.html", r -> updatePage(gameId));
		server.route(UPDATE_HOST, APK_PATH + gameId + "_" + version + ".apk", r -> apk(gameId, version));
	}

	private static Reply event(Req r) throws Exception {
		if (statsDown) {
			return Reply.status(503);
		}
		if (!"mdads".equals(r.param("m")) || !"index".equals(r.param("c")) || r.param("data_type").isEmpty()) {
			return Reply.json(new JSONObject().put("code", "E00001").put("msg", "bad request"));
		}
		int count;
		synchronized (CoreEndpoints.class) {
			events.add(new HashMap<String, String>(r.params));
			count = events.size();
		}
		return Reply.json(new JSONObject().put("code", "A00000").put("data_type", r.param("data_type")).put("count",
				count));
	}

	private static synchronized Reply updatePage(String gameId) throws Exception {
		Update u = updates.get(gameId);
		if (u == null) {
			return Reply.status(404);
		}
		JSONObject o = new JSONObject();
		o.put("tip_title", u.title);
		o.put("tip_content", u.content);
		o.put("tip_url", apkUrl(gameId, u.version));
		o.put("force_update", u.forced ? 1 : 0);
		o.put("game_version", u.version);
		o.put("status", u.on ? 1 : 0);
		o.put("version_times", u.times);
		return Reply.text("text/html; charset=utf-8", o.toString());
	}

	/** The offered package: a zip holding the game id and version (there is no real package to hand out). */
	private static Reply apk(String gameId, String version) throws Exception {
		synchronized (CoreEndpoints.class) {
			Update u = updates.get(gameId);
			if (u == null || !u.version.equals(version)) {
				return Reply.status(404);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write((gameId + " " + version).getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
	}
}
