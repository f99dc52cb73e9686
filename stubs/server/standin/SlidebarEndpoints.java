/*
 * Part of the stand-in server (see StandInServer): the endpoints of the slidebar's base. The floating menu with its
 * upgrade notice (mobile.game.example/api_sidebar/menu) and the upgrade apk it points at, the push messages
 * (api.example/api_sidebar/getsidebarmsg) with their icons and pages, the crash upload (stats.example/key.php, then
 * crash.php) and the click statistics and failed-request reports of PostDataUtil (stats.example/sidebar_stat.php).
 * (The gift list and the function list with its plugins are SlidebarScreenEndpoints'.)
 * Menus, the latest slidebar version and its apk, messages, issued crash keys, uploaded crash logs, clicks and
 * failure reports are kept here; a test adds a message with addMessage and reads uploads with crashLogs.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.StandInServer.md5;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class SlidebarEndpoints {

	static final String MENU_HOST = "mobile.game.example";
	static final String MSG_HOST = "api.example";
	static final String STATS_HOST = "stats.example";

	/** The menu items every game gets: {USAGE, name}. 2 forum, 3 gift, 6 account, 7 function list. */
	private static final Object[][] menu = { { 2, "论坛" }, { 3, "礼包" }, { 6, "账号" }, { 7, "功能" } };

	/** The latest slidebar: its version code and apk file (whose manifest, src/test/plugin/slidebar, has that code). */
	private static final int latestVersion = 4;
	private static final byte[] latestApk = SlidebarScreenEndpoints.apk("ppsslidebar");
	static final String APK_PATH = "/api_sidebar/download/ppsslidebar.apk";

	/** A push message; stamp orders them and is what the client sends back as "updated". */
	static final class Message {
		final String id, gameId, title, content, openType, stamp, published;

		Message(String id, String gameId, String title, String content, String openType, String stamp,
				String published) {
			this.id = id;
			this.gameId = gameId;
			this.title = title;
			this.content = content;
			this.openType = openType;
			this.stamp = stamp;
			this.published = published;
		}
	}

	/** Seconds the client waits between two polls (sent as FREQUENCY). */
	static final int FREQUENCY = 300;

	private static final List<Message> messages = new ArrayList<Message>();
	private static int nextMessageId = 5001;
	private static long lastStamp = 0;
	/** crash keys handed out by key.php and not yet used */
	private static final List<String> crashKeys = new ArrayList<String>();
	private static long nextCrashKey = System.currentTimeMillis() / 1000;
	private static final List<String> crashLogs = new ArrayList<String>();
	/** position -> clicks counted */
	private static final Map<String, Integer> clicks = new TreeMap<String, Integer>();
	private static final List<String> failReports = new ArrayList<String>();

	static {
		addMessage("10002", "新版本活动开启", "限时活动开启，登录即可领取奖励", "2");
		addMessage("10002", "维护公告", "本周四凌晨2点至6点停服维护", "1");
	}

	static void install(StandInServer s) {
		s.route(MENU_HOST, "/api_sidebar/menu", SlidebarEndpoints::menu);
		s.route(MENU_HOST, APK_PATH, r -> new Reply(200, "application/vnd.android.package-archive", latestApk));
		s.route(MSG_HOST, "/api_sidebar/getsidebarmsg", SlidebarEndpoints::messages);
		s.route(MSG_HOST, "/api_sidebar/msgicon.png", SlidebarEndpoints::messageIcon);
		s.route(MSG_HOST, "/api_sidebar/msgpage", SlidebarEndpoints::messagePage);
		s.route(STATS_HOST, "/key.php", SlidebarEndpoints::crashKey);
		s.route(STATS_HOST, "/crash.php", SlidebarEndpoints::crashUpload);
		s.route(STATS_HOST, "/sidebar_stat.php", SlidebarEndpoints::stat);
	}

	// ---- for tests ----

	/** Publishes a message of the game (open type "1" its page in the browser, "2" the news screen); gives its id. */
	public static synchronized String addMessage(String gameId, String title, String content, String openType) {
		// stamps are yyyyMMddHHmmss text, one second apart, so that they compare as text too
		long now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		lastStamp = Math.max(now, lastStamp + 1);
		String id = String.valueOf(nextMessageId++);
		messages.add(new Message(id, gameId, title, content, openType, String.valueOf(lastStamp),
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		return id;
	}

	/** The crash logs uploaded so far (unzipped). */
	public static synchronized List<String> crashLogs() {
		return new ArrayList<String>(crashLogs);
	}

	/** The MD5 (hex) of the latest slidebar apk. */
	public static String latestApkMd5() {
		return md5(latestApk);
	}

	// ---- menu and upgrade ----

	private static Reply menu(Req r) throws Exception {
		boolean tw = "1".equals(r.param("location"));
		JSONArray list = new JSONArray();
		for (Object[] item : menu) {
			int usage = (Integer) item[0];
			String jump = usage == 2 && tw ? "http://forum.example/forum.php?mobile=2&head_menu=app&head_from=app" : "";
			list.put(new JSONObject().put("ID", String.valueOf(usage)).put("ICON_NAME", item[1]).put("ICON_URL", "")
					.put("JUMP_URL", jump).put("APK_NAME", "").put("USAGE", usage).put("ACT_NAME", ""));
		}
		int version;
		try {
			version = Integer.parseInt(r.param("version"));
		} catch (NumberFormatException e) {
			version = -1;
		}
		JSONObject upgrade = new JSONObject().put("IS_UPGRADE", version < latestVersion).put("VERSION", latestVersion)
				.put("URL", "http://" + MENU_HOST + APK_PATH).put("MD5", md5(latestApk)).put("JSON", "");
		return Reply.json(new JSONObject().put("list", list).put("upgrade", upgrade));
	}

	// ---- push messages ----

	private static synchronized Reply messages(Req r) throws Exception {
		String gameId = r.param("game_id");
		String updated = r.param("updated");
		JSONArray list = new JSONArray();
		String last = updated;
		for (Message m : messages) {
			boolean mine = m.gameId.equals(gameId) || m.gameId.equals("0");
			if (mine && (updated.isEmpty() || m.stamp.compareTo(updated) > 0)) {
				list.put(new JSONObject().put("GAME_ID", m.gameId).put("ID", m.id).put("TITLE", m.title)
						.put("PUBLISH_TIME", m.published).put("OPEN_TYPE", m.openType)
						.put("ICON_URL", "http://" + MSG_HOST + "/api_sidebar/msgicon.png?id=" + m.id)
						.put("CLICK_URL", "http://" + MSG_HOST + "/api_sidebar/msgpage?id=" + m.id)
						.put("CONTENT", m.content).put("STATUS", "3").put("GAME_FLAG", "")
						.put("FREQUENCY", String.valueOf(FREQUENCY)).put("GAME_DOWNLOAD", ""));
				if (m.stamp.compareTo(last) > 0) {
					last = m.stamp;
				}
			}
		}
		return Reply.json(new JSONObject().put("status", 1).put("last_updated", last).put("list", list));
	}

	private static synchronized Message message(String id) {
		for (Message m : messages) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	private static Reply messageIcon(Req r) throws Exception {
		Message m = message(r.param("id"));
		if (m == null) {
			return Reply.status(404);
		}
		// a square whose colour follows the message id
		int rgb = (m.id.hashCode() * 0x9E3779B1) & 0xFFFFFF;
		return new Reply(200, "image/png", png(48, 48, rgb));
	}

	private static Reply messagePage(Req r) throws Exception {
		Message m = message(r.param("id"));
		if (m == null) {
			return Reply.status(404);
		}
		return Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + m.title
				+ "</title></head><body><h3>" + m.title + "</h3><p>" + m.content + "</p></body></html>");
	}

	// ---- crash upload ----

	private static synchronized Reply crashKey(Req r) {
		String key = String.valueOf(nextCrashKey++);
		crashKeys.add(key);
		return Reply.text("text/plain", key);
	}

	private static synchronized Reply crashUpload(Req r) throws Exception {
		// the client puts the key into the query unencoded, so its '+' arrives as a space
		String sent = r.param("key").replace(' ', '+');
		String used = null;
		for (String k : crashKeys) {
			String mid = encryptStr(k);
			if (encryptStr(md5(k + "|" + md5(mid))).equals(sent)) {
				used = k;
			}
		}
		if (used == null || !"POST".equals(r.method) || !"slidebar_crash".equals(r.param("action"))) {
			return Reply.status(403);
		}
		crashKeys.remove(used);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(r.body))) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		crashLogs.add(new String(out.toByteArray(), StandardCharsets.UTF_8));
		return Reply.text("text/plain", "ok");
	}

	/** The client's key scrambling (HttpUtils.encryptStr), to check the key it sends. */
	static String encryptStr(String txt) {
		if (txt.length() < 6) {
			return "";
		}
		char[] pas = new StringBuilder(txt).reverse().toString().toCharArray();
		for (int i = 0; i < pas.length; i++) {
			pas[i] = (char) (i % 2 == 0 ? pas[i] + 1 : pas[i] - 1);
		}
		StringBuilder pp = new StringBuilder(new String(pas));
		pp.insert(5, "Uk0f3");
		pp.insert(0, "5RbQ+");
		pp.append("7dmT8");
		return pp.toString();
	}

	// ---- statistics and failed-request reports ----

	private static synchronized Reply stat(Req r) throws Exception {
		if ("sidebar_click".equals(r.param("action"))) {
			String position = r.param("position");
			Integer n = clicks.get(position);
			clicks.put(position, n == null ? 1 : n + 1);
			return Reply.json(new JSONObject().put("status", 1).put("count", clicks.get(position)));
		}
		if ("sidebar_offline".equals(r.param("action"))) {
			failReports.add(r.param("off_url"));
			return Reply.json(new JSONObject().put("status", 1).put("count", failReports.size()));
		}
		return Reply.status(400);
	}

	// ---- helpers ----

	/** A solid w x h PNG of colour rgb. */
	private static byte[] png(int w, int h, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		ihdr.write(new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24),
				(byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}
}
