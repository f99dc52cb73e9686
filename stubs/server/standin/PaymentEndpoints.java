/*
 * Part of the stand-in server (see StandInServer): the payment endpoints. Channel lists for the mainland
 * (pay.example .../interface/pay/paytype) and Taiwan (paytw.example .../mobile/api/paytype), the order gateways
 * (mainland .../interface/pay/gateway, Taiwan .../mobile/api/pay: a GET opens the pay page, a POST with
 * return_request=json answers for the app channels, MyCard and prepaid cards), the vendor pages the pay pages
 * link to, the Google Play key and app orders (pay.example .../pay_api/pay/*, .../interface/googleplay) and the
 * payment statistics hit (count.example/stat.gif). Every request that passes its sign makes a real order kept
 * here; orders stay unpaid unless a test calls markPaid, and a prepaid card pays only if a test added it with
 * addCard. Signs use the same placeholder keys as the code.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.StandInServer.md5;

import standin.StandInServer.Reply;
import standin.StandInServer.Req;

public class PaymentEndpoints {

	/** PPSGameApiConfig.paymentKey and PPSGameGoogleBilling.ORDER_KEY: placeholders, as in the code. */
	static final String PAYMENT_KEY = "YOUR_PAYMENT_KEY";
	static final String ORDER_KEY = "ORDER_KEY_PLACEHOLDER";

	/** A channel the server offers; group is the card group ("czk"/"yxk") or the Taiwan group name. */
	static final class Channel {
		final String group, id, name, payType, payMoney, biPerRmb, biName;
		final boolean web;

		Channel(String group, String id, String name, String payType, boolean web, String payMoney, String biPerRmb,
				String biName) {
			this.group = group;
			this.id = id;
			this.name = name;
			this.payType = payType;
			this.web = web;
			this.payMoney = payMoney;
			this.biPerRmb = biPerRmb;
			this.biName = biName;
		}
	}

	/** An order made on a gateway. */
	public static final class Order {
		public final String code, gameId, qudaoId, payType, userId, serverId, roleId, returnDevInfo, cardId;
		public final int money;
		volatile boolean paid;
		volatile boolean delivered;

		Order(String code, Req r, String payType) {
			this.code = code;
			this.gameId = r.param("game_id");
			this.qudaoId = r.param("qudao_id");
			this.payType = payType;
			this.userId = r.param("user_id");
			this.serverId = r.params.containsKey("dev_server_id") ? r.param("dev_server_id") : r.param("server_id");
			this.roleId = r.param("role_id");
			this.returnDevInfo = r.param("return_dev_info");
			this.cardId = r.param("CardId");
			this.money = Integer.parseInt(r.param("money"));
		}

		public boolean isPaid() {
			return paid;
		}
	}

	/** Mainland: status, min, max, default money, channels. */
	static int status = 1, minMoney = 1, maxMoney = 5000, defaultMoney = 0;
	static final List<Channel> channels = new ArrayList<Channel>();
	/** Taiwan: the same, in its groups (keyword "dk" = prepaid point cards). */
	static int twStatus = 1, twMinMoney = 50, twMaxMoney = 10000, twDefaultMoney = 0;
	static final Map<String, String> twGroups = new LinkedHashMap<String, String>();
	static final List<Channel> twChannels = new ArrayList<Channel>();

	private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** Orders by the request that made them (user, time, sign), so reloading a pay page keeps its order. */
	private static final Map<String, Order> ordersByRequest = new LinkedHashMap<String, Order>();
	/** Prepaid cards known to the server: number -> {password, value}. */
	private static final Map<String, String[]> cards = new LinkedHashMap<String, String[]>();
	private static volatile boolean listsDown = false;
	private static String googlePlayKey;
	private static int orderCount = 0;

	static {
		channels.add(new Channel(null, "wap", "网页支付", "ALIPAYWAP", true, "10,30,50,100", "10", "元宝"));
		channels.add(new Channel(null, "upmp", "银行卡控件支付", "UPMP", false, "10,30,50,100", "10", "元宝"));
		channels.add(new Channel(null, "bypay", "银行卡插件支付", "BYPAY", false, "10,30,50,100", "10", "元宝"));
		channels.add(new Channel(null, "secure", "安全支付客户端", "ALIPAYSECURE", false, "10,30,50,100", "10", "元宝"));
		channels.add(new Channel(null, "wxapp", "手机钱包支付", "WECHATAPP", false, "10,30,50,100", "10", "元宝"));
		channels.add(new Channel("czk", "ydczk", "手机充值卡（甲）", "YDCZKHT", false, "10,20,30,50,100", "10", "元宝"));
		channels.add(new Channel("czk", "ltczk", "手机充值卡（乙）", "LTCZKHT", false, "20,30,50,100", "10", "元宝"));
		channels.add(new Channel("yxk", "jkcard", "游戏点卡（甲）", "JKCARDWAP", false, "5,10,15,30", "10", "元宝"));
		channels.add(new Channel("yxk", "sdocard", "游戏点卡（乙）", "SDOCARD", false, "10,30,50", "10", "元宝"));

		twGroups.put("dk", "點數卡");
		twGroups.put("xyk", "信用卡");
		twChannels.add(new Channel("dk", "twcard_web", "點數卡（網頁）", "GASH", true, "150,300,500", "10", "遊戲點數"));
		twChannels.add(new Channel("dk", "twcard_app", "點數卡（應用）", "MYCARDMB", false, "150,300,500", "10", "遊戲點數"));
		twChannels.add(new Channel("xyk", "twcredit", "信用卡", "CREDITCARD", true, "100,300,500,1000", "10", "遊戲點數"));
	}

	static void install(StandInServer s) {
		for (String host : new String[] { "pay.example", "testmobile.pay.example" }) {
			s.route(host, "/interface/pay/paytype", PaymentEndpoints::paytype);
			s.route(host, "/interface/pay/gateway", r -> gateway(r, false));
		}
		for (String host : new String[] { "paytw.example", "test.paytw.example" }) {
			s.route(host, "/mobile/api/paytype", PaymentEndpoints::twPaytype);
			s.route(host, "/mobile/api/pay", r -> gateway(r, true));
		}
		for (String host : new String[] { "pay.vendor.example", "test.pay.vendor.example", "pay.vendor-tw.example" }) {
			s.route(host, "/pay", PaymentEndpoints::vendorPay);
			s.route(host, "/payover", PaymentEndpoints::vendorPay);
		}
		s.route("pay.example", "/interface/googleplay", PaymentEndpoints::googlePlayKey);
		for (String host : new String[] { "pay.example", "test.pay.example" }) {
			s.route(host, "/pay_api/pay/createAppOrder", PaymentEndpoints::createAppOrder);
			s.route(host, "/pay_api/pay/submitAppOrder", PaymentEndpoints::submitAppOrder);
			s.route(host, "/pay_api/pay/addAppLog", r -> Reply.json(new JSONObject().put("code", 1)));
		}
		s.route("count.example", "/stat.gif", r -> Reply.text("image/gif", "GIF89a"));
	}

	/** Marks an order paid (as the payment provider would). */
	public static synchronized void markPaid(String code) {
		orders.get(code).paid = true;
	}

	/** The status both channel lists answer: 1 open, 2 closed, 3 update needed. */
	public static synchronized void setListStatus(int s) {
		status = s;
		twStatus = s;
	}

	/** While true both channel lists answer 503. */
	public static void setListsDown(boolean down) {
		listsDown = down;
	}

	/** Adds a prepaid card the gateway accepts. */
	public static synchronized void addCard(String number, String password, int value) {
		cards.put(number, new String[] { password, String.valueOf(value) });
	}

	/** The orders made so far, oldest first. */
	public static synchronized List<Order> orders() {
		return new ArrayList<Order>(orders.values());
	}

	private static synchronized Reply paytype(Req r) throws Exception {
		if (listsDown) {
			return Reply.status(503);
		}
		if (!md5(r.param("game_id") + PAYMENT_KEY).equals(r.param("sign"))) {
			return Reply.json(new JSONObject().put("error", "sign"));
		}
		JSONArray list = new JSONArray();
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		for (Channel c : channels) {
			JSONObject o = new JSONObject().put("QUDAO_ID", c.id).put("QUDAO_NAME", c.name).put("PAY_MONEY", c.payMoney)
					.put("BI_PER_RMB", c.biPerRmb).put("BI_NAME", c.biName).put("QUDAO_PIC", "").put("PAY_TYPE", c.payType)
					.put("DLINK", c.web ? "open" : "");
			if (c.group == null) {
				list.put(o);
			} else {
				if (!groups.containsKey(c.group)) {
					groups.put(c.group, new JSONArray());
					list.put(new JSONObject().put(c.group, groups.get(c.group)).put("QUDAO_NAME",
							"czk".equals(c.group) ? "手机充值卡" : "游戏点卡"));
				}
				groups.get(c.group).put(o);
			}
		}
		return Reply.json(new JSONObject().put("STATUS", status).put("MIN_MONEY", minMoney).put("MAX_MONEY", maxMoney)
				.put("DEFAULT_MONEY", defaultMoney).put("QUDAO", list));
	}

	private static synchronized Reply twPaytype(Req r) throws Exception {
		if (listsDown) {
			return Reply.status(503);
		}
		if (!md5(r.param("game_id") + PAYMENT_KEY).equals(r.param("sign"))) {
			return Reply.json(new JSONObject().put("error", "sign"));
		}
		JSONArray data = new JSONArray();
		for (Map.Entry<String, String> g : twGroups.entrySet()) {
			JSONArray children = new JSONArray();
			for (Channel c : twChannels) {
				if (g.getKey().equals(c.group)) {
					children.put(new JSONObject().put("name", c.name).put("bi_name", c.biName).put("bi_per_rmb", c.biPerRmb)
							.put("DLINK", c.web ? "open" : "").put("pay_type", c.payType).put("pay_money", c.payMoney)
							.put("bank_code", c.payType + "_BANK").put("qudao_id", c.id).put("pay_rate", "1")
							.put("currency_name", "新台幣"));
				}
			}
			data.put(new JSONObject().put("name", g.getValue()).put("keyword", g.getKey()).put("list", children));
		}
		return Reply.json(new JSONObject().put("status", twStatus).put("min_money", twMinMoney)
				.put("max_money", twMaxMoney).put("default_money", twDefaultMoney).put("data", data));
	}

	/**
	 * An order on the mainland or Taiwan gateway. GET: the pay page the WebView opens. POST with return_request=json:
	 * the JSON answer for app channels (content for the channel's SDK), MyCard (order_code) and prepaid cards.
	 */
	private static synchronized Reply gateway(Req r, boolean tw) throws Exception {
		boolean json = "POST".equals(r.method);
		Channel c = find(tw ? twChannels : channels, r.param("qudao_id"));
		String error = null;
		if (c == null) {
			error = "渠道不存在";
		} else if (!r.param("money").matches("\\d{1,6}") || Integer.parseInt(r.param("money")) <= 0) {
			error = "金额错误";
		} else if (!md5(r.param("user_id") + r.param("game_id") + r.param("money") + r.param("time") + PAYMENT_KEY)
				.equals(r.param("sign"))) {
			error = "签名错误";
		}
		if (error != null) {
			return json ? Reply.json(new JSONObject().put("is_success", "F").put("message", error))
					: page("订单错误", "<p>" + error + "</p>");
		}
		String key = r.param("user_id") + "|" + r.param("time") + "|" + r.param("sign");
		Order o = ordersByRequest.get(key);
		if (o == null) {
			o = new Order((tw ? "TW" : "CN") + System.currentTimeMillis() + (++orderCount), r,
					tw ? r.param("pay_type") : c.payType);
			orders.put(o.code, o);
			ordersByRequest.put(key, o);
		}
		if (!json) {
			return payPage(o, tw);
		}
		JSONObject answer = new JSONObject().put("order_code", o.code);
		if (r.params.containsKey("CardId")) {
			String[] card = cards.get(r.param("CardId"));
			if (card != null && card[0].equals(r.param("CardPwd")) && Integer.parseInt(card[1]) >= o.money) {
				cards.remove(r.param("CardId"));
				o.paid = true;
				return Reply.json(answer.put("is_success", "T").put("message", "充值成功，订单" + o.code + "已支付" + o.money + "元"));
			}
			return Reply.json(answer.put("is_success", "F").put("message", "充值卡验证失败，订单" + o.code + "未支付"));
		}
		answer.put("is_success", "T").put("message", "订单已创建");
		if (!tw) {
			answer.put("content", content(o));
		}
		return Reply.json(answer);
	}

	/** What the channel's SDK is given for an order. */
	private static String content(Order o) throws Exception {
		if ("UPMP".equals(o.payType)) {
			return "tn" + o.code;
		}
		if ("BYPAY".equals(o.payType)) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><order><merchantOrderId>" + o.code
					+ "</merchantOrderId><merchantOrderAmt>" + o.money * 100 + "</merchantOrderAmt></order>";
		}
		if ("WECHATAPP".equals(o.payType)) {
			String nonce = Long.toHexString(new Random().nextLong());
			String time = String.valueOf(System.currentTimeMillis() / 1000);
			JSONObject b = new JSONObject().put("appid", "standin-app").put("partnerid", "standin-partner")
					.put("prepayid", o.code).put("timestamp", time).put("noncestr", nonce).put("package", "prepay=" + o.code);
			b.put("sign", md5(o.code + time + nonce + PAYMENT_KEY));
			return new JSONObject().put("business_data", b).toString();
		}
		return "order_code=" + o.code + "&money=" + o.money + "&user_id=" + o.userId;
	}

	private static Reply payPage(Order o, boolean tw) {
		String vendor = tw ? "http://pay.vendor-tw.example" : "http://pay.vendor.example";
		String body = "<p>订单号：" + o.code + "</p><p>金额：" + o.money + "</p><p>状态：" + (o.paid ? "已支付" : "未支付") + "</p>";
		body += o.paid ? "<a id=\"payover\" href=\"" + vendor + "/payover?order_code=" + o.code + "\">支付完成，返回游戏</a>"
				: "<a id=\"pay\" href=\"" + vendor + "/pay?order_code=" + o.code + "\">去支付</a>";
		return page("订单支付", body);
	}

	/** The payment provider's pages: no money can be taken here, they only show the order's state. */
	private static synchronized Reply vendorPay(Req r) {
		Order o = orders.get(r.param("order_code"));
		if (o == null) {
			return page("订单错误", "<p>订单不存在</p>");
		}
		return page("订单" + o.code, "<p>" + (o.paid ? "订单已支付" : "支付服务不可用，订单未支付") + "</p>");
	}

	private static synchronized Reply googlePlayKey(Req r) throws Exception {
		if (!md5(r.param("game_id") + ORDER_KEY).equals(r.param("sign"))) {
			return Reply.json(new JSONObject().put("status", 1).put("msg", "签名错误"));
		}
		if (googlePlayKey == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			googlePlayKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPublic().getEncoded());
		}
		String pad = Long.toHexString(new Random().nextLong() | Long.MIN_VALUE).substring(0, 8);
		String msg = Base64.getEncoder().encodeToString((pad + googlePlayKey + pad).getBytes(StandardCharsets.UTF_8));
		return Reply.json(new JSONObject().put("status", 3).put("msg", msg));
	}

	private static synchronized Reply createAppOrder(Req r) throws Exception {
		if (!md5(r.param("user_id") + r.param("game_id") + ORDER_KEY).equals(r.param("sign"))
				|| !r.param("money").matches("\\d{1,6}")) {
			return Reply.json(new JSONObject().put("msg", "签名错误"));
		}
		Order o = new Order("GP" + System.currentTimeMillis() + (++orderCount), r, r.param("pay_type"));
		orders.put(o.code, o);
		return Reply.json(new JSONObject().put("order_id", o.code));
	}

	/** Verifies a Play purchase against its order: 1 paid now, 2 already delivered, 0 not paid, 3 no such order. */
	private static synchronized Reply submitAppOrder(Req r) throws Exception {
		Order o = orders.get(r.param("order_id"));
		if (o == null || !o.userId.equals(r.param("user_id"))
				|| !md5(r.param("user_id") + r.param("game_id") + ORDER_KEY).equals(r.param("sign"))) {
			return Reply.json(new JSONObject().put("code", 3).put("msg", "订单不存在"));
		}
		if (!o.paid) {
			return Reply.json(new JSONObject().put("code", 0).put("msg", "订单未支付"));
		}
		if (o.delivered) {
			return Reply.json(new JSONObject().put("code", 2).put("msg", "订单已发货"));
		}
		o.delivered = true;
		return Reply.json(new JSONObject().put("code", 1).put("msg", "充值成功"));
	}

	private static Channel find(List<Channel> list, String id) {
		for (Channel c : list) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static Reply page(String title, String body) {
		return Reply.text("text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body>" + body + "</body></html>");
	}
}
