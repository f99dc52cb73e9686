/*
 * Part of the stand-in server (see StandInServer): the account endpoints. The passport server
 * (passport.account.example /apis/...: register by email, phone code send and verify, phone register, uplink-SMS
 * register number and result, login, user info by cookie, guest id, guest login, guest bind, logout; its own
 * third-party login page /oauth/login.php; the find-password page), the login-key check (loginkey on the pay hosts,
 * with its debug and Taiwan forms), the exit guide (mobile.gamesvc.example/app/quit_guide, its picture and pages,
 * and its click statistic count.gamesvc.example/stat.gif) and the about and agreement pages.
 * Answers are {code:"A00000"|error code, msg, data:{...}}, as the code parses them. Accounts, passwords, auth
 * cookies, guest ids, SMS codes and mobile tokens are kept here; a test reads a sent code with lastCode, plays the
 * carrier of an uplink SMS with receiveUplinkSms, adds an existing account with addAccount and turns the exit guide
 * on or off with setExitGuide. The slidebar's phone and password screens reach the accounts through uidOf, phoneOf,
 * uidOfPhone, bindPhone, passwordMatches and setPassword.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import static standin.StandInServer.Reply.error;
import static standin.StandInServer.Reply.ok;
import static standin.StandInServer.md5;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class AccountEndpoints {

	static final String PASSPORT = "passport.account.example";
	static final String PASSPORT_TEST = "passport.account-test.example";
	static final String EXIT_HOST = "mobile.gamesvc.example";

	/** The sign secret of getInfoByMobileToken: a placeholder, as in the code. */
	static final String SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";

	/** The number uplink-SMS registrations are sent to. */
	public static final String UP_REGISTER_NUMBER = "10690000035";

	/** An SMS code stays valid this long. */
	static final long CODE_MILLIS = 10 * 60 * 1000;

	static final class Account {
		final String uid;
		String name, email, phone, nickname, password;
		boolean guest;

		Account(String uid) {
			this.uid = uid;
		}

		JSONObject userinfo() throws Exception {
			return new JSONObject().put("uid", uid).put("icon", "").put("user_name", name).put("email", email)
					.put("nickname", nickname).put("phone", phone);
		}
	}

	static final class Code {
		final String code;
		final long expires;

		Code(String code, long expires) {
			this.code = code;
			this.expires = expires;
		}
	}

	private static final Random random = new Random();
	private static final String loginKeySecret = Long.toHexString(random.nextLong());
	private static int nextUid = 10000001;
	/** by uid, and by the names they log in with (name, email, phone) */
	private static final Map<String, Account> byUid = new HashMap<String, Account>();
	private static final Map<String, Account> byLogin = new HashMap<String, Account>();
	private static final Map<String, String> cookies = new HashMap<String, String>();
	/** device id -> guest id, guest id -> uid of its account (null until its first login) */
	private static final Map<String, String> macIds = new HashMap<String, String>();
	private static final Map<String, String> guests = new HashMap<String, String>();
	/** third-party login type -> uid of its stand-in account */
	private static final Map<String, String> thirdUsers = new HashMap<String, String>();
	private static final Map<String, Code> codes = new HashMap<String, Code>();
	/** mobile token -> phone whose uplink SMS carried it ("" until the SMS arrives) */
	private static final Map<String, String> mobileTokens = new HashMap<String, String>();
	private static boolean exitGuide = true;

	static void install(StandInServer s) {
		String host = PASSPORT;
		s.route(host, "/apis/user/register.action", AccountEndpoints::register);
		s.route(host, "/apis/user/login.action", AccountEndpoints::login);
		s.route(host, "/apis/user/info.action", AccountEndpoints::info);
		s.route(host, "/apis/user/logout.action", AccountEndpoints::logout);
		s.route(host, "/apis/phone/send_cellphone_authcode.action", AccountEndpoints::sendCode);
		s.route(host, "/apis/phone/verify_cellphone_authcode.action", AccountEndpoints::verifyCode);
		s.route(host, "/apis/phone/cellphone_reg.action", AccountEndpoints::phoneRegister);
		s.route(host, "/apis/subaccount/generate_macid.action", AccountEndpoints::generateMacId);
		s.route(host, "/apis/subaccount/login.action", AccountEndpoints::guestLogin);
		s.route(host, "/apis/subaccount/set_email_password.action", AccountEndpoints::guestBind);
		s.route(host, "/oauth/login.php", AccountEndpoints::thirdLogin);
		s.route(host, "/user/backpwd.php", r -> page("找回密码", "请输入注册邮箱或手机号，我们会把重置密码的方法发送给您。"));
		// the uplink-SMS registration, also on the test passport (debug mode)
		for (String h : new String[] { PASSPORT, PASSPORT_TEST }) {
			s.route(h, "/apis/phone/getCellphoneUpRegisterNumber.action", AccountEndpoints::upRegisterNumber);
			s.route(h, "/apis/phone/getInfoByMobileToken.action", AccountEndpoints::infoByMobileToken);
		}
		s.route("pay.gamesvc.example", "/interface/pay/loginkey", AccountEndpoints::loginKey);
		s.route("testmobile.pay.gamesvc.example", "/interface/pay/loginkey", AccountEndpoints::loginKey);
		s.route("pay.twgame.example", "/mobile/api/loginkey", AccountEndpoints::loginKey);
		s.route("pay.gamesvc.example", "/interface/pay/about", r -> page("关于", "游戏平台 SDK"));
		s.route("pay.gamesvc.example", "/interface/pay/detail", r -> page("用户协议", "使用本平台帐号即表示您同意本协议的全部条款。"));
		s.route(EXIT_HOST, "/app/quit_guide", AccountEndpoints::exitGuide);
		s.route(EXIT_HOST, "/app/quit_guide/pic.png", r -> new Reply(200, "image/png", picture()));
		s.route(EXIT_HOST, "/app/quit_guide/gift", r -> page("退出有礼", "游戏 " + r.param("game_id") + " 的退出礼包"));
		s.route("count.gamesvc.example", "/stat.gif", r -> new Reply(200, "image/gif", new byte[0]));
	}

	// ---- for tests (the phone, the carrier and the operator) ----

	/** An account that exists already, as if registered elsewhere; answers its uid. */
	public static synchronized String addAccount(String account, String password) {
		return newAccount(account, password).uid;
	}

	/** The last SMS code sent to phone and not yet used, or null. */
	public static synchronized String lastCode(String phone) {
		Code c = codes.get(phone);
		return c == null ? null : c.code;
	}

	/** The carrier delivers an uplink SMS "<random>|<mobile_token>" from phone to number. */
	public static synchronized boolean receiveUplinkSms(String phone, String number, String text) {
		int bar = text.lastIndexOf('|');
		String token = bar < 0 ? "" : text.substring(bar + 1);
		if (!UP_REGISTER_NUMBER.equals(number) || !mobileTokens.containsKey(token)) {
			return false;
		}
		mobileTokens.put(token, phone);
		return true;
	}

	/** Whether the exit guide is offered. */
	public static synchronized void setExitGuide(boolean on) {
		exitGuide = on;
	}

	// ---- for the slidebar's account screens (SlidebarScreenEndpoints) ----

	/** The uid an auth cookie belongs to, or null. */
	public static synchronized String uidOf(String authcookie) {
		return cookies.get(authcookie);
	}

	public static synchronized boolean passwordMatches(String uid, String password) {
		Account a = byUid.get(uid);
		return a != null && a.password != null && a.password.equals(password);
	}

	/** The phone bound to the account ("" when none). */
	public static synchronized String phoneOf(String uid) {
		Account a = byUid.get(uid);
		return a == null || a.phone == null ? "" : a.phone;
	}

	/** The uid of the account the phone is bound to, or null. */
	public static synchronized String uidOfPhone(String phone) {
		for (Account a : byUid.values()) {
			if (phone.equals(a.phone)) {
				return a.uid;
			}
		}
		return null;
	}

	/** Records the phone on the account, so that its user info carries it. */
	public static synchronized boolean bindPhone(String uid, String phone) {
		Account a = byUid.get(uid);
		if (a != null) {
			a.phone = phone;
		}
		return a != null;
	}

	/** Gives the account a new password; answers a new auth cookie for it. */
	public static synchronized String setPassword(String uid, String password) {
		Account a = byUid.get(uid);
		a.password = password;
		return newCookie(a);
	}

	// ---- passport ----

	private static synchronized Reply register(Req r) throws Exception {
		String account = r.param("account"), passwd = r.param("passwd");
		if (account.isEmpty() || passwd.isEmpty()) {
			return error("A00001", "参数错误");
		}
		if (byLogin.containsKey(account)) {
			return error("P00101", "该帐号已被注册");
		}
		Account a = newAccount(account, passwd);
		if (account.contains("@")) {
			a.email = account;
			a.nickname = account.substring(0, account.indexOf('@'));
		}
		return loggedIn(a);
	}

	private static synchronized Reply login(Req r) throws Exception {
		Account a = byLogin.get(r.param("account"));
		if (a == null) {
			return error("P00108", "帐号不存在");
		}
		if (a.password == null || !a.password.equals(r.param("passwd"))) {
			return error("P00117", "帐号或密码错误");
		}
		return loggedIn(a);
	}

	private static synchronized Reply info(Req r) throws Exception {
		Account a = byCookie(r.param("authcookie"));
		if (a == null) {
			return error("P00403", "登录已失效，请重新登录");
		}
		return ok(new JSONObject().put("authcookie", r.param("authcookie")).put("userinfo", a.userinfo()));
	}

	private static synchronized Reply logout(Req r) throws Exception {
		if (cookies.remove(r.param("authcookie")) == null) {
			return error("P00403", "登录已失效");
		}
		return ok(new JSONObject());
	}

	private static synchronized Reply sendCode(Req r) throws Exception {
		String phone = r.param("cellphoneNumber");
		if (!phone.matches("1\\d{10}")) {
			return error("P00102", "手机号码格式错误");
		}
		if (byLogin.containsKey(phone)) {
			return error("P00101", "该手机号已被注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_MILLIS));
		return ok(new JSONObject());
	}

	private static synchronized Reply verifyCode(Req r) throws Exception {
		if (!codeValid(r.param("cellphoneNumber"), r.param("authCode"))) {
			return error("P00121", "验证码错误或已过期");
		}
		return ok(new JSONObject());
	}

	private static synchronized Reply phoneRegister(Req r) throws Exception {
		String phone = r.param("cellphoneNumber"), password = r.param("password");
		if (!codeValid(phone, r.param("authCode"))) {
			return error("P00121", "验证码错误或已过期");
		}
		if (byLogin.containsKey(phone)) {
			return error("P00101", "该手机号已被注册");
		}
		if (password.isEmpty()) {
			return error("A00001", "参数错误");
		}
		codes.remove(phone);
		return loggedIn(newPhoneAccount(phone, password));
	}

	private static synchronized Reply upRegisterNumber(Req r) throws Exception {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		mobileTokens.put(token, "");
		return ok(new JSONObject().put("upRegisterNumber", UP_REGISTER_NUMBER).put("mobile_token", token));
	}

	private static synchronized Reply infoByMobileToken(Req r) throws Exception {
		String token = r.param("mobile_token");
		if (!md5("agenttype=" + r.param("agenttype") + "|mobile_token=" + token + "|" + SIGN_SECRET)
				.equals(r.param("sign"))) {
			return error("P00001", "签名错误");
		}
		String phone = mobileTokens.get(token);
		if (phone == null) {
			return error("P00402", "手机令牌无效");
		}
		if (phone.isEmpty()) {
			return error("P00404", "尚未收到注册短信");
		}
		Account a = byLogin.get(phone);
		if (a == null) {
			// the phone's first uplink SMS registers it; it logs in by its token, not by a password
			a = newPhoneAccount(phone, null);
		}
		JSONObject data = new JSONObject().put("authcookie", newCookie(a)).put("uid", a.uid).put("icon", "")
				.put("uname", a.name).put("email", a.email).put("phone", a.phone);
		return ok(data);
	}

	private static synchronized Reply generateMacId(Req r) throws Exception {
		String device = r.param("deviceid") + "|" + r.param("imei") + "|" + r.param("mac");
		String macId = macIds.get(device);
		if (macId == null) {
			macId = md5(device + "|" + random.nextLong());
			macIds.put(device, macId);
			guests.put(macId, null);
		}
		return ok(new JSONObject().put("macid", macId));
	}

	private static synchronized Reply guestLogin(Req r) throws Exception {
		String macId = r.param("macid");
		if (!guests.containsKey(macId)) {
			return error("P00405", "游客标识无效");
		}
		String uid = guests.get(macId);
		Account a;
		if (uid == null) {
			a = new Account(String.valueOf(nextUid++));
			a.guest = true;
			a.name = "guest_" + a.uid;
			a.nickname = "游客" + a.uid;
			a.email = "";
			a.phone = "";
			byUid.put(a.uid, a);
			guests.put(macId, a.uid);
		} else {
			a = byUid.get(uid);
		}
		return loggedIn(a);
	}

	private static synchronized Reply guestBind(Req r) throws Exception {
		Account a = byCookie(r.param("authcookie"));
		String email = r.param("email"), passwd = r.param("passwd");
		if (a == null) {
			return error("P00403", "登录已失效，请重新登录");
		}
		if (!a.guest) {
			return error("P00406", "该帐号已绑定");
		}
		if (!email.contains("@") || passwd.isEmpty()) {
			return error("A00001", "参数错误");
		}
		if (byLogin.containsKey(email)) {
			return error("P00101", "该邮箱已被注册");
		}
		a.guest = false;
		a.name = email;
		a.email = email;
		a.password = passwd;
		byLogin.put(email, a);
		return ok(new JSONObject().put("authcookie", r.param("authcookie")).put("userinfo", a.userinfo()));
	}

	/** The platform's own third-party login page: it signs in the stand-in user of that type and redirects. */
	private static synchronized Reply thirdLogin(Req r) throws Exception {
		String type = r.param("type"), callback = r.param("callback");
		if (type.isEmpty() || callback.isEmpty()) {
			return page("第三方登录", "参数错误");
		}
		Account a = thirdUsers.containsKey(type) ? byUid.get(thirdUsers.get(type)) : null;
		if (a == null) {
			a = new Account(String.valueOf(nextUid++));
			a.name = "third" + type + "_" + a.uid;
			a.nickname = "第三方用户" + a.uid;
			a.email = "";
			a.phone = "";
			byUid.put(a.uid, a);
			thirdUsers.put(type, a.uid);
		}
		String location = callback + (callback.indexOf('?') < 0 ? "?" : "&") + "authcookie="
				+ URLEncoder.encode(newCookie(a), "UTF-8");
		return Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\">"
				+ "<meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"><title>第三方登录</title></head>"
				+ "<body><a href=\"" + location + "\">继续</a></body></html>");
	}

	// ---- login key ----

	private static synchronized Reply loginKey(Req r) throws Exception {
		Account a = byCookie(r.param("authcookie"));
		String uid = r.param("uid"), gameId = r.param("game_id");
		if (a == null || !a.uid.equals(uid) || gameId.isEmpty()) {
			return error("P00403", "登录验证失败，请重新登录");
		}
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = md5("uid=" + uid + "&time=" + time + "&game_id=" + gameId + "|" + loginKeySecret);
		return ok(new JSONObject().put("uid", uid).put("time", time).put("sign", sign));
	}

	// ---- exit guide ----

	private static synchronized Reply exitGuide(Req r) throws Exception {
		String gameId = r.param("game_id");
		JSONObject data = new JSONObject().put("gameId", gameId).put("status", exitGuide ? 1 : 0)
				.put("pic", "http://" + EXIT_HOST + "/app/quit_guide/pic.png")
				.put("picUrl", "http://" + EXIT_HOST + "/app/quit_guide/gift?game_id=" + gameId)
				.put("btnTxt", "领取礼包")
				.put("btnUrl", "http://" + EXIT_HOST + "/app/quit_guide/gift?game_id=" + gameId + "&from=button");
		return Reply.json(new JSONObject().put("code", "A00000").put("msg", exitGuide ? "" : "暂无退出引导")
				.put("data", data));
	}

	// ---- helpers ----

	private static Account newAccount(String login, String password) {
		Account a = new Account(String.valueOf(nextUid++));
		a.name = login;
		a.password = password;
		a.email = "";
		a.phone = "";
		a.nickname = login;
		byUid.put(a.uid, a);
		byLogin.put(login, a);
		return a;
	}

	private static Account newPhoneAccount(String phone, String password) {
		Account a = newAccount(phone, password);
		a.phone = phone;
		a.nickname = "手机用户" + phone.substring(phone.length() - 4);
		return a;
	}

	private static boolean codeValid(String phone, String code) {
		Code c = codes.get(phone);
		return c != null && c.code.equals(code) && c.expires > System.currentTimeMillis();
	}

	private static String newCookie(Account a) {
		String cookie = md5(a.uid + "|" + random.nextLong());
		cookies.put(cookie, a.uid);
		return cookie;
	}

	private static Account byCookie(String cookie) {
		String uid = cookies.get(cookie);
		return uid == null ? null : byUid.get(uid);
	}

	private static Reply loggedIn(Account a) throws Exception {
		return ok(new JSONObject().put("authcookie", newCookie(a)).put("userinfo", a.userinfo()));
	}

	private static Reply page(String title, String body) throws Exception {
		return Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3><p>" + body + "</p></body></html>");
	}

	private static byte[] picture() throws Exception {
		BufferedImage img = new BufferedImage(300, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 300; x++) {
				img.setRGB(x, y, 0xE8A33D);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
