/*
 * Part of the stand-in server (see StandInServer): the endpoints of the slidebar's screens. The forum id
 * (mobile.sidebar.example/api_sidebar/getgamefid), the gift list (mobile.game.example/api_sidebar/gamepackslist),
 * the gift claim (getpacks on mobile.game.sdkvendor.example and mobile.gamesvc.example), the captcha image
 * (passport.game.example/apis/mobile_captcha.php), the bind-phone code and bind (account.example/apis/phone/...),
 * the password-reset code, its check and the password change (passport.example/apis/phone/...,
 * account.sdkvendor.example/apis/user/reset_passwd.action), the pay records
 * (records.sdkvendor.example/interface/payRecordQuery, from PaymentEndpoints' paid orders), the FAQ
 * (gamecenter.example/api/ginterface/getFaqInfo and getTwFaqInfo) and the function list with its plugin files
 * (sidebar.example/api_sidebar/getmodules). Gifts, their code stock and claims, captchas, SMS codes and reset tokens
 * are kept here (accounts with their bound phones and passwords are AccountEndpoints'); a test reads a sent code with
 * lastCode and the captcha shown with captchaText.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.StandInServer.Reply.error;
import static standin.StandInServer.Reply.ok;
import static standin.StandInServer.md5;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class SlidebarScreenEndpoints {

	/** The pay-record sign secret: a placeholder, as in the code. */
	static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";
	static final int RECORDS_PER_PAGE = 20;

	/** A gift of the game, with the codes still in stock. */
	static final class Gift {
		final String id, name, contents, method, mobileMsg, captcha;
		final int total;
		final List<String> stock = new ArrayList<String>();

		Gift(String id, String name, String contents, String method, String mobileMsg, String captcha, int total,
				int inStock) {
			this.id = id;
			this.name = name;
			this.contents = contents;
			this.method = method;
			this.mobileMsg = mobileMsg;
			this.captcha = captcha;
			this.total = total;
			for (int i = 0; i < inStock; i++) {
				stock.add(id.toUpperCase() + "-" + Long.toHexString(random.nextLong() & 0xffffffffL).toUpperCase());
			}
		}
	}

	private static final Random random = new Random();
	private static final Map<String, Gift> gifts = new LinkedHashMap<String, Gift>();
	/** uid -> (gift id -> code claimed) */
	private static final Map<String, Map<String, String>> claims = new HashMap<String, Map<String, String>>();
	/** game id -> forum id */
	private static final Map<String, String> fids = new HashMap<String, String>();
	/** The text of the captcha shown last. */
	private static String captcha = "";
	/** captcha session (handed over in a Set-Cookie header, sent back as s_id) -> its text; a claim uses it up */
	private static final Map<String, String> captchas = new HashMap<String, String>();
	/** phone -> last SMS code sent to it and not yet used */
	private static final Map<String, String> codes = new HashMap<String, String>();
	/** reset token -> phone whose code it proved */
	private static final Map<String, String> tokens = new HashMap<String, String>();
	/** pay order code -> the time its record was first listed */
	private static final Map<String, Date> recordTimes = new HashMap<String, Date>();
	private static final List<String[]> faq = new ArrayList<String[]>();
	private static final List<String[]> faqTw = new ArrayList<String[]>();
	/** module name -> {is plugin, version, file bytes} */
	private static final Map<String, Object[]> modules = new LinkedHashMap<String, Object[]>();
	private static final String modulesUpdated = "20150101120000";

	static {
		gifts.put("g1004", new Gift("g1004", "开服纪念礼包", "纪念头像框", "登录游戏后在“兑换”中输入礼包码", "0", "0", 10, 0));
		gifts.put("g1001", new Gift("g1001", "新手礼包", "金币x1000、体力药水x5", "登录游戏后在“兑换”中输入礼包码", "0", "0", 100, 100));
		gifts.put("g1002", new Gift("g1002", "豪华礼包", "钻石x100、高级宝箱x1", "登录游戏后在“兑换”中输入礼包码", "0", "1", 50, 50));
		gifts.put("g1003", new Gift("g1003", "手机专享礼包", "钻石x50", "绑定手机后领取，在“兑换”中使用", "1", "0", 20, 20));
		faq.add(new String[] { "忘记密码怎么办？", "在账户中心选择“短信找回密码”，用绑定的手机接收验证码后设置新密码。" });
		faq.add(new String[] { "充值没有到账怎么办？", "请在账户中心的“充值记录”中查看订单状态，仍有问题请联系客服。" });
		faq.add(new String[] { "礼包码在哪里使用？", "登录游戏后在“兑换”界面输入礼包码即可。" });
		faqTw.add(new String[] { "忘記密碼怎麼辦？", "在帳戶中心選擇「簡訊找回密碼」，用綁定的手機接收驗證碼後設定新密碼。" });
		faqTw.add(new String[] { "儲值沒有到帳怎麼辦？", "請在帳戶中心的「儲值記錄」中查看訂單狀態。" });
		modules.put("ppsplugdemo", new Object[] { "1", "1", apk("ppsplugdemo") });
		modules.put("ppsgamehelper", new Object[] { "0", "1", apk("ppsgamehelper") });
	}

	/** A real apk that the build makes (in -Dtest.apks) from src/test/plugin. */
	static byte[] apk(String name) {
		try {
			return Files.readAllBytes(Paths.get(System.getProperty("test.apks", "target/test-plugin"), name + ".apk"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void install(StandInServer s) {
		s.route("mobile.sidebar.example", "/api_sidebar/getgamefid", SlidebarScreenEndpoints::gameFid);
		s.route("mobile.game.example", "/api_sidebar/gamepackslist", SlidebarScreenEndpoints::giftList);
		s.route("mobile.game.sdkvendor.example", "/api_sidebar/getpacks", SlidebarScreenEndpoints::claim);
		s.route("mobile.gamesvc.example", "/api_sidebar/getpacks", SlidebarScreenEndpoints::claim);
		s.route("passport.game.example", "/apis/mobile_captcha.php", SlidebarScreenEndpoints::captchaImage);
		s.route("account.example", "/apis/phone/send_cellphone_authcode.action", r -> sendCode(r, "bind"));
		s.route("account.example", "/apis/phone/bind_phone.action", SlidebarScreenEndpoints::bindPhone);
		s.route("passport.example", "/apis/phone/send_cellphone_authcode.action", r -> sendCode(r, "reset"));
		s.route("passport.example", "/apis/phone/verify_cellphone_authcode.action", SlidebarScreenEndpoints::verifyCode);
		s.route("account.sdkvendor.example", "/apis/user/reset_passwd.action", SlidebarScreenEndpoints::resetPassword);
		s.route("records.sdkvendor.example", "/interface/payRecordQuery", SlidebarScreenEndpoints::payRecords);
		s.route("gamecenter.example", "/api/ginterface/getFaqInfo", r -> faq(faq));
		s.route("gamecenter.example", "/api/ginterface/getTwFaqInfo", r -> faq(faqTw));
		s.route("sidebar.example", "/api_sidebar/getmodules", SlidebarScreenEndpoints::functionList);
		for (String name : modules.keySet()) {
			s.route("sidebar.example", "/api_sidebar/plug/" + name + ".apk",
					r -> new Reply(200, "application/vnd.android.package-archive", (byte[]) modules.get(name)[2]));
		}
	}

	// ---- for tests (the phone and the eye) ----

	/** The last SMS code sent to phone and not yet used, or null. */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** The text of the captcha image shown last. */
	public static synchronized String captchaText() {
		return captcha;
	}

	// ---- forum ----

	private static synchronized Reply gameFid(Req r) throws Exception {
		String gameId = r.param("game_id");
		if (gameId.isEmpty()) {
			return Reply.json(new JSONObject().put("msg", "缺少游戏"));
		}
		String fid = fids.get(gameId);
		if (fid == null) {
			fid = String.valueOf(100 + fids.size());
			fids.put(gameId, fid);
		}
		return Reply.json(new JSONObject().put("fid", fid));
	}

	// ---- gifts ----

	private static synchronized Reply giftList(Req r) throws Exception {
		Map<String, String> mine = claims.containsKey(r.param("uid")) ? claims.get(r.param("uid"))
				: new HashMap<String, String>();
		JSONArray list = new JSONArray();
		for (Gift g : gifts.values()) {
			String code = mine.get(g.id);
			list.put(new JSONObject().put("CARD_ID", g.id).put("CARD_NAME", g.name)
					.put("CARD_NUMBER", code == null ? "" : code).put("FLAG", code == null ? "0" : "1")
					.put("IS_MOBILE_MSG", g.mobileMsg).put("SHOW_CAPTCHA", g.captcha)
					.put("REMAIN_NUM", String.valueOf(g.stock.size())).put("TOTAL_NUM", String.valueOf(g.total))
					.put("TPL_CONTENTS", g.contents).put("USE_METHOD", g.method));
		}
		return Reply.json(new JSONObject().put("GAME_ID", r.param("game_id")).put("GAME_NAME", "游戏" + r.param("game_id"))
				.put("PACKS_LIST", list));
	}

	private static synchronized Reply claim(Req r) throws Exception {
		Gift g = gifts.get(r.param("card_id"));
		String uid = r.param("user_id");
		if (g == null || uid.isEmpty()) {
			return cardResult(0, "礼包不存在", "");
		}
		Map<String, String> mine = claimsOf(uid);
		if (mine.containsKey(g.id)) {
			return cardResult(0, "您已领取过该礼包", "");
		}
		if ("1".equals(g.mobileMsg) && AccountEndpoints.phoneOf(uid).isEmpty()) {
			return cardResult(0, "请先绑定手机", "");
		}
		if ("1".equals(g.captcha)) {
			String shown = captchas.remove(r.param("s_id"));
			boolean right = shown != null && shown.equalsIgnoreCase(r.param("captcha"));
			if (!right) {
				return cardResult(0, "验证码错误", "");
			}
		}
		if (g.stock.isEmpty()) {
			return cardResult(0, "礼包已领完", "");
		}
		String code = g.stock.remove(0);
		mine.put(g.id, code);
		return cardResult(1, "领取成功", code);
	}

	private static Reply cardResult(int status, String msg, String code) throws Exception {
		return Reply.json(new JSONObject().put("status", status).put("msg", msg).put("code", code));
	}

	private static Map<String, String> claimsOf(String uid) {
		Map<String, String> mine = claims.get(uid);
		if (mine == null) {
			mine = new HashMap<String, String>();
			claims.put(uid, mine);
		}
		return mine;
	}

	/** A new four-digit captcha, drawn as seven-segment digits (no fonts needed). */
	private static synchronized Reply captchaImage(Req r) throws Exception {
		captcha = String.format("%04d", random.nextInt(10000));
		// segments a..g of each digit
		String[] segs = { "abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg" };
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x1E3A8A));
		for (int i = 0; i < 4; i++) {
			int x = 8 + i * 23, y = 6;
			String on = segs[captcha.charAt(i) - '0'];
			if (on.indexOf('a') >= 0) g.fillRect(x, y, 14, 3);
			if (on.indexOf('b') >= 0) g.fillRect(x + 12, y, 3, 15);
			if (on.indexOf('c') >= 0) g.fillRect(x + 12, y + 14, 3, 15);
			if (on.indexOf('d') >= 0) g.fillRect(x, y + 26, 14, 3);
			if (on.indexOf('e') >= 0) g.fillRect(x, y + 14, 3, 15);
			if (on.indexOf('f') >= 0) g.fillRect(x, y, 3, 15);
			if (on.indexOf('g') >= 0) g.fillRect(x, y + 13, 14, 3);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		captchas.put(session, captcha);
		return new Reply(200, "image/png", out.toByteArray()).header("Set-Cookie", "PHPSESSID=" + session + "; path=/");
	}

	// ---- phone binding and password ----

	private static synchronized Reply sendCode(Req r, String purpose) throws Exception {
		String phone = r.param("cellphoneNumber");
		if (!phone.matches("1\\d{10}")) {
			return error("P00102", "手机号码格式错误");
		}
		if ("reset".equals(purpose) && AccountEndpoints.uidOfPhone(phone) == null) {
			return error("P00108", "该手机号未绑定帐号");
		}
		codes.put(phone, String.format("%06d", random.nextInt(1000000)));
		return ok(new JSONObject());
	}

	private static synchronized Reply bindPhone(Req r) throws Exception {
		String phone = r.param("cellphoneNumber"), uid = r.param("uid");
		if (!r.param("authCode").equals(codes.get(phone))) {
			return error("P00121", "验证码错误或已过期");
		}
		String owner = AccountEndpoints.uidOfPhone(phone);
		if (owner != null && !owner.equals(uid)) {
			return error("P00101", "该手机号已绑定其他帐号");
		}
		if (!AccountEndpoints.bindPhone(uid, phone)) {
			return error("A00001", "参数错误");
		}
		codes.remove(phone);
		return ok(new JSONObject());
	}

	private static synchronized Reply verifyCode(Req r) throws Exception {
		String phone = r.param("cellphoneNumber");
		if (!r.param("authCode").equals(codes.get(phone))) {
			return error("P00121", "验证码错误或已过期");
		}
		codes.remove(phone);
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		tokens.put(token, phone);
		return ok(new JSONObject().put("token", token));
	}

	private static synchronized Reply resetPassword(Req r) throws Exception {
		String uid = AccountEndpoints.uidOf(r.param("authcookie"));
		String token = r.param("token"), newPass = r.param("newpass");
		if (uid == null) {
			return error("P00403", "登录已失效，请重新登录");
		}
		if (newPass.length() < 6) {
			return error("A00001", "新密码不能少于6位");
		}
		if (!token.isEmpty()) {
			// the SMS code proved the phone bound to this account
			String phone = tokens.remove(token);
			if (phone == null || !phone.equals(AccountEndpoints.phoneOf(uid))) {
				return error("P00122", "验证已失效，请重新获取验证码");
			}
		} else if (!AccountEndpoints.passwordMatches(uid, r.param("oldpass"))) {
			return error("A00005", "原密码错误");
		}
		String cookie = AccountEndpoints.setPassword(uid, newPass);
		return ok(new JSONObject().put("authcookie", cookie));
	}

	// ---- pay records ----

	private static synchronized Reply payRecords(Req r) throws Exception {
		String uid = r.param("user_id"), gameId = r.param("game_id");
		if (!md5((uid + SIGN_SECRET + gameId).getBytes(StandardCharsets.UTF_8)).equals(r.param("sign"))) {
			return Reply.json(new JSONObject().put("status", "1").put("msg", "签名错误"));
		}
		int page = r.param("page").matches("\\d+") ? Integer.parseInt(r.param("page")) : 1;
		Date now = new Date();
		// months back from this one: 1 = this month, 2 = the previous, 3 = the one before
		int back = r.param("searchdateflag").matches("[123]") ? Integer.parseInt(r.param("searchdateflag")) - 1 : 0;
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -back);
		String wanted = month.format(c.getTime());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<PaymentEndpoints.Order> orders = PaymentEndpoints.orders();
		for (int i = orders.size() - 1; i >= 0; i--) {
			PaymentEndpoints.Order o = orders.get(i);
			if (!o.isPaid() || !o.userId.equals(uid) || (!gameId.isEmpty() && !o.gameId.equals(gameId))) {
				continue;
			}
			Date at = recordTimes.get(o.code);
			if (at == null) {
				at = now;
				recordTimes.put(o.code, at);
			}
			if (month.format(at).equals(wanted)) {
				rows.add(new JSONObject().put("PAY_DATE", time.format(at)).put("NAME", "游戏" + o.gameId)
						.put("ORDER_ID", o.code).put("ORDER_MONEY_RMB", String.valueOf(o.money)));
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * RECORDS_PER_PAGE; i < rows.size() && i < page * RECORDS_PER_PAGE; i++) {
			list.put(rows.get(i));
		}
		return Reply.json(new JSONObject().put("status", "6").put("msg", list));
	}

	// ---- FAQ and function list ----

	private static Reply faq(List<String[]> entries) throws Exception {
		JSONArray data = new JSONArray();
		for (String[] e : entries) {
			data.put(new JSONObject().put("title", e[0]).put("content", e[1]));
		}
		return Reply.json(new JSONObject().put("status", "1").put("data", data));
	}

	private static Reply functionList(Req r) throws Exception {
		JSONArray list = new JSONArray();
		int id = 1;
		for (Map.Entry<String, Object[]> m : modules.entrySet()) {
			Object[] v = m.getValue();
			list.put(new JSONObject().put("MODULE_ID", String.valueOf(id++)).put("MODULE_NAME", m.getKey())
					.put("MODULE_PATH", "http://sidebar.example/api_sidebar/plug/" + m.getKey() + ".apk")
					.put("MD5", md5((byte[]) v[2])).put("IS_PLUGIN", v[0]).put("PLUGIN_VERSION", v[1]));
		}
		return Reply.json(new JSONObject().put("last_updated", modulesUpdated).put("list", list));
	}
}
