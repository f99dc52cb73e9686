/*
 * Builds payment requests, payment URLs and channel lists for an in-game top-up flow. There are
 * two back ends: a domestic gateway and an overseas (TW) gateway. Every public call reads shared
 * static identity from PPSUserManager (game, server, role) and flags from PPSConfigManager. The
 * isDebug flag picks the test or live host, and isDev decides whether the server is sent as
 * dev_server_id or server_id. Network calls go through the queue from
 * PPSGameApiConfig.getRequestQueue and report back asynchronously through a PPSGameApiListener.
 * Requests are signed with an MD5 over caller fields plus PPSGameApiConfig.paymentKey.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.adapter.PPSQudao;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.network.toolbox.StringRequest;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.PPSLog;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static helpers; nothing is cached between calls, so each call re-reads the
 * current PPSUserManager and PPSConfigManager values.
 */
public class PPSGamePaymentApi {

	/**
	 * 
	 * @param mContext
	 * @param qudao_id
	 * @param product_name
	 * @param user_id
	 * @param money
	 * @param return_dev_info
	 * @return url
	 */
	public static String getPaymentUrl(final Context mContext, final String qudao_id, final String product_name, final String user_id, final int money, final String return_dev_info ){
		// The millisecond timestamp is sent as "time" and also mixed into the signature, so the
		// server can recompute the same hash from the query.
		String time = String.valueOf(System.currentTimeMillis());
		// The signature input is a plain concatenation in this order: user_id, GAME_ID, money in
		// decimal, time, then the key. For user "42", game "7" and money 30 this starts "42730",
		// followed by the timestamp digits and the key. Any change to this order must match the
		// server side.
		String sign = SimpleCrypto.toMd5(user_id+PPSUserManager.GAME_ID+money+time+PPSGameApiConfig.paymentKey);
		String uuid = PPSUUID.getLocalUUID(mContext).trim();
		// Reads the device identifier through TelephonyManager, which needs the phone-state
		// permission granted to the host app.
		String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("qudao_id", qudao_id);
		params.put("user_id", user_id);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", return_dev_info);
		params.put("time", time);
		params.put("sign", sign);
		params.put("game_id", PPSUserManager.GAME_ID);
		// Exactly one of dev_server_id or server_id is put in the map, never both; the same choice
		// feeds the server argument of the log call below.
		if(PPSConfigManager.isDev()){
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else{
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id", uuid);
		params.put("imei",imei);
		// The host follows isDebug, while the server key above follows isDev(); the two flags are
		// checked independently.
		String url = PPSConfigManager.isDebug ? "http://testmobile.pay.example/interface/pay/gateway" : "http://pay.example/interface/pay/gateway";
		// The params come from a HashMap, so the order of query parameters in the returned URL is
		// not fixed.
		url = Request.getUrlWithQueryString(url, params, "UTF-8");
		// The full URL, including sign and imei, is recorded locally before it is returned. No
		// network request is made here; the caller opens the URL itself.
		PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, product_name, PPSConfigManager.isDev()?PPSUserManager.DEV_SERVER_ID:PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
		return url;
	}

	/**
	 * 获取海外支付的链接
	 * @param mContext
	 * @param qudao_id
	 * @param product_name
	 * @param user_id
	 * @param payment_type
	 * @param bank_code
	 * @param money
	 * @param return_dev_info
	 * @return url
	 */
	public static String getURLWithTw(final Context mContext, final String qudao_id, final String product_name, final String user_id, final String payment_type, final String bank_code, final int money, final String return_dev_info){
		// Same signing scheme as getPaymentUrl, so the server checks both URLs in the same way.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(user_id+PPSUserManager.GAME_ID+money+time+PPSGameApiConfig.paymentKey);
		String uuid = PPSUUID.getLocalUUID(mContext).trim();
		String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("qudao_id", qudao_id);
		params.put("user_id", user_id);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", return_dev_info);
		params.put("pay_type", payment_type);
		params.put("bank_code", bank_code);
		params.put("time", time);
		params.put("sign", sign);
		// Differs from getPaymentUrl by adding pay_type, bank_code and return_request=json, and by
		// targeting the overseas host.
		params.put("return_request", "json");
		params.put("game_id", PPSUserManager.GAME_ID);
		if(PPSConfigManager.isDev()){
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else{
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id", uuid);
		params.put("imei",imei);
		String url = PPSConfigManager.isDebug ? "http://test.paytw.example/mobile/api/pay" : "http://paytw.example/mobile/api/pay";
		url = Request.getUrlWithQueryString(url, params, "UTF-8");
		PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, product_name, PPSConfigManager.isDev()?PPSUserManager.DEV_SERVER_ID:PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
		return url;
	}
	
	/**
	 * Maps one domestic channel object with upper-case keys. The six getString keys are required,
	 * and a missing one throws JSONException out to the response handler, which then fails the
	 * whole load.
	 */
	private static PPSQudao jsonToPPSQudao(JSONObject object) throws JSONException{
		PPSQudao returnSubBean = new PPSQudao();
		returnSubBean.setQudao_id(object.getString("QUDAO_ID"));
		returnSubBean.setPay_money(object.getString("PAY_MONEY"));
		returnSubBean.setQudao_name(object.getString("QUDAO_NAME"));
		returnSubBean.setBi_per_rmb(object.getString("BI_PER_RMB"));
		returnSubBean.setQudao_pic(object.getString("QUDAO_PIC"));
		returnSubBean.setBi_name(object.getString("BI_NAME"));
		// PAY_TYPE and DLINK are optional. When they are absent, the setter is not called and the
		// bean keeps its own default.
		if(object.has("PAY_TYPE")){
			returnSubBean.setType(object.getString("PAY_TYPE"));
		}
		// Dlink becomes true only when the value is exactly "open" (case-sensitive); any other
		// value gives false.
		if(object.has("DLINK")){
			returnSubBean.setDlink("open".equals(object.getString("DLINK")));
		}
		return returnSubBean;
	}
	
	/**
	 * Maps one overseas channel object with lower-case keys, except DLINK, which is upper-case
	 * here. name, bi_name, bi_per_rmb, DLINK, pay_type, pay_money, bank_code, qudao_id and
	 * pay_rate are all required; a missing one throws.
	 */
	private static PPSQudao jsonToPPSQudaoTW(JSONObject object) throws JSONException{
		PPSQudao returnSubBean = new PPSQudao();
		returnSubBean.setQudao_name(object.getString("name"));
		returnSubBean.setBi_name(object.getString("bi_name"));
		returnSubBean.setBi_per_rmb(object.getString("bi_per_rmb"));
		returnSubBean.setDlink("open".equals(object.getString("DLINK")));
		returnSubBean.setType(object.getString("pay_type"));
		returnSubBean.setPay_money(object.getString("pay_money"));
		returnSubBean.setBank_code(object.getString("bank_code"));
		returnSubBean.setQudao_id(object.getString("qudao_id"));
		returnSubBean.setPay_rate(object.getString("pay_rate"));
		if(object.has("currency_name")){
			returnSubBean.setMoneyName(object.getString("currency_name"));
		}
		// money_map is processed only when present and not JSON null.
		if(object.has("money_map") && !object.isNull("money_map")) {
			String moneyMapStr = object.getString("money_map");
			// An empty string, "{}" or "[]" returns the bean at once, so setMoneyMap is never
			// called for it.
			if(TextUtils.isEmpty(moneyMapStr) || moneyMapStr.equals("{}") || moneyMapStr.equals("[]"))
				return returnSubBean;
			// money_map arrives as a string that itself holds a JSON object, so it is parsed a
			// second time here.
			JSONObject   moneyMapObj   = new  JSONObject(moneyMapStr);
			Map<String, String> moneyMap = new HashMap<String, String>();
			// Keys are taken from getMoney() on the bean after pay_money was set above, not from
			// money_map itself. Each such key must exist in money_map, or getString throws and the
			// whole channel list fails.
			String[] moneyArr = returnSubBean.getMoney();
			for(String moneyKey:moneyArr){
				moneyMap.put(moneyKey, moneyMapObj.getString(moneyKey));
			}
			returnSubBean.setMoneyMap(moneyMap);
		}
		return returnSubBean;
	}
	
	/**
	 * 获取海外支付方式信息
	 * @param mContext
	 * @param listener
	 */
	public static String getTWPaymentType(final Context mContext,final PPSGameApiListener<PPSPayment> listener) {

		// Only game_id and a signature over GAME_ID + paymentKey are sent; there is no timestamp
		// in this signature.
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("sign", SimpleCrypto.toMd5(PPSUserManager.GAME_ID+PPSGameApiConfig.paymentKey));

		String url = PPSConfigManager.isDebug ? "http://test.paytw.example/mobile/api/paytype" : "http://paytw.example/mobile/api/paytype";
		// The request is queued and runs asynchronously, so the method returns before the listener
		// is called.
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.GET, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject o) {

						try {
							PPSPayment payment = new PPSPayment();
							// The overseas response uses lower-case top-level keys (status,
							// min_money, max_money, default_money, data), and each is required.
							payment.setStatue(o.getInt("status"));
							payment.setMoenyMin(o.getInt("min_money"));
							payment.setMoneyMax(o.getInt("max_money"));
							payment.setMoneyDefault(o.getInt("default_money"));

							List<PPSQudao> list = new ArrayList<PPSQudao>();

							// Each entry of "data" becomes a group whose type is its "keyword".
							// Its "list" array holds the selectable channels, which are parsed by
							// jsonToPPSQudaoTW.
							JSONArray jArray = o.getJSONArray("data");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject object = jArray.getJSONObject(i);
								PPSQudao qudao = new PPSQudao();
								qudao.setQudao_name(object.getString("name"));
								qudao.setType(object.getString("keyword"));
								// getJSONArray throws when "list" is missing, so the null check
								// below only guards the length test; an empty list yields a group
								// with no children, which is still added.
								JSONArray jArraySub = object.getJSONArray("list");
								List<PPSQudao> childrenQudao = new ArrayList<PPSQudao>();
								if (jArraySub != null && jArraySub.length() > 0) {
									for (int j = 0; j < jArraySub.length(); j++) {
										PPSQudao tempQudao = jsonToPPSQudaoTW(jArraySub.getJSONObject(j));
										childrenQudao.add(tempQudao);
									}
								}
								// Groups are marked with setPost(false) before being handed to the
								// listener.
								qudao.setPost(false);
								qudao.setChildrenQudao(childrenQudao);
								list.add(qudao);
							}
							payment.setChannelList(list);
							// A null listener is allowed. The response is then parsed and
							// discarded.
							if(listener != null){
								listener.loadFinish(payment);
							}
						} catch (JSONException e) {
							// Any JSONException, in the header fields or in any channel, drops the
							// entire result. The caller receives a message that starts with the
							// game ID.
							e.printStackTrace();
							if(listener != null){
								listener.loadFailed(PPSUserManager.GAME_ID+"充值渠道未配置");
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or HTTP failures from the queue end here with a different
				// game-ID-prefixed message than the parse failure.
				if(listener != null){
					listener.loadFailed(PPSUserManager.GAME_ID+"渠道加载失败");
				}
			}
		});
		// The tag lets the request be identified in the queue; the method returns the same string.
		request.setTag("getTWPaymentType");
		PPSGameApiConfig.getRequestQueue(mContext).add(request);
		return "getTWPaymentType";
	}
	
	/**
	 * 获得支付方式，包括卡类交易方式与各个游戏已经接入的渠道
	 * @param mContext
	 * @param listener
	 */
	public static  String getPaymentType(final Context mContext,final PPSGameApiListener<PPSPayment> listener) {
		// Same request shape as getTWPaymentType, but for the domestic endpoint, whose response
		// uses upper-case keys.
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("sign", SimpleCrypto.toMd5(PPSUserManager.GAME_ID+PPSGameApiConfig.paymentKey));

		String url = PPSConfigManager.isDebug ? "http://testmobile.pay.example/interface/pay/paytype" : "http://pay.example/interface/pay/paytype";
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.GET, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject o) {
						// The raw response is logged only in debug builds.
						if(PPSConfigManager.isDebug){
							Log.e(PPSPlatform.TAG, o.toString());
						}

						try {
							PPSPayment payment = new PPSPayment();
							// STATUS, MIN_MONEY, MAX_MONEY and DEFAULT_MONEY are required
							// integers; a missing or non-numeric one sends the call to loadFailed.
							payment.setStatue(o.getInt("STATUS"));
							payment.setMoenyMin(o.getInt("MIN_MONEY"));
							payment.setMoneyMax(o.getInt("MAX_MONEY"));
							payment.setMoneyDefault(o.getInt("DEFAULT_MONEY"));

							List<PPSQudao> list = new ArrayList<PPSQudao>();

							// QUDAO entries are of two kinds. An entry holding a "czk" or "yxk"
							// array becomes a group with child channels. Any other entry is a
							// single channel.
							JSONArray jArray = o.getJSONArray("QUDAO");
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject object = jArray.getJSONObject(i);
								if (object.has("czk")||object.has("yxk")) {
									// When an entry has both keys, "czk" wins because it is tested
									// first.
									String name = object.has("czk")?"czk":"yxk";
									PPSQudao qudao = new PPSQudao();
									qudao.setQudao_id(name);
									qudao.setQudao_name(object.getString("QUDAO_NAME"));
									// Groups get a fixed picture name and the key name as their
									// qudao_id, since the group object itself carries no QUDAO_ID.
									qudao.setQudao_pic("ppsgame_payment");
									JSONArray jArraySub = object.getJSONArray(name);
									List<PPSQudao> childrenQudao = new ArrayList<PPSQudao>();
									if (jArraySub != null && jArraySub.length() > 0) {
										for (int j = 0; j < jArraySub.length(); j++) {
											PPSQudao tempQudao = jsonToPPSQudao(jArraySub.getJSONObject(j));
											if(tempQudao!=null){
												childrenQudao.add(tempQudao);
											}
										}
									}
									qudao.setChildrenQudao(childrenQudao);
									// A group whose array yields no children is left out of the
									// list entirely, unlike in the overseas parser.
									if(childrenQudao.size()>0){
										qudao.setPost(false);
										list.add(qudao);
									}
								}else{
									// A plain entry must carry all six required channel fields, or
									// the whole load fails.
									PPSQudao qudao = jsonToPPSQudao(object);
									qudao.setPost(false);
									if(qudao!=null){
										list.add(qudao);
									}
								}
							}

							// The channel list keeps the server's order, minus any dropped empty
							// groups.
							payment.setChannelList(list);
							if(listener != null){
								listener.loadFinish(payment);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(listener != null){
								listener.loadFailed(PPSUserManager.GAME_ID+"充值渠道未配置");
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error message is concatenated with "" so that a null message logs as "null"
				// instead of throwing.
				Log.e(PPSPlatform.TAG, error.getMessage()+"");
				if(listener != null){
					listener.loadFailed(PPSUserManager.GAME_ID+"渠道加载失败");
				}
			}
		});
		// Tagged with the method name, which is also the return value.
		request.setTag("getPaymentType");
		PPSGameApiConfig.getRequestQueue(mContext).add(request);
		return "getPaymentType";
	}

	private static PackageInfo getPackageInfo(Context context) {
		// Scans every installed package for the app's own package name. It returns null if none
		// matches, and the caller turns that into an empty gameversion.
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		for(PackageInfo info:packageInfos){
			if(info.packageName.equals(context.getPackageName())){
				return info;
			}
		}
		return null;
	}

	/**
	 * 充值的时候的点击上报
	 * @param mContext
	 * @param no
	 */
	public static void paymentOnItmeClick(final Context mContext,final String no) {
		// Reports a click; "no" is the position of the clicked item in the list.
		paymentPostClick(mContext, "click", no);
	}
	
	/**
	 * 充值页面展示的上报
	 */
	public static void paymentPagerShow(final Context mContext) {
		// Reports that the payment page was shown; "no" is sent as an empty string.
		paymentPostClick(mContext, "visited", "");
	}

	private static void paymentPostClick(final Context mContext,final String action,final String no) {
		String label = "";

		ApplicationInfo applicationInfo = mContext.getApplicationInfo();
		PackageManager pm = mContext.getPackageManager();
		// getApplicationLabel returns a CharSequence; it is cast to String for the gamename
		// parameter.
		label = (String) pm.getApplicationLabel(applicationInfo);

		PackageInfo packageInfo = getPackageInfo(mContext);

		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceid", DeviceInfo.getUDID(mContext));
		params.put("devicetype", DeviceInfo.getOS());
		params.put("platform", DeviceInfo.getOS());
		params.put("iosVersion", DeviceInfo.getOSVersion());
		params.put("appVersion", DeviceInfo.getAppVersion(mContext));
		params.put("macAddress", DeviceInfo.getMacAddress(mContext));
		params.put("qudao", PPSMobileStatus.SOURCE);
		params.put("charset", DeviceInfo.getCharset());

		// The fixed fields below identify this as a payment-page event; only action and no vary
		// between the two callers.
		params.put("project", "mobile");//项目名（统一为‘mobile’）
		params.put("action", action);//动作（点击：click ,访问：visited）
		params.put("displaymode", "1");//模块id
		params.put("position", "payment_pager");//页面标识
		params.put("no", no);//第几个，当做点击使用
		params.put("target", "");//点击的是什么内容 空

		params.put("gameid", PPSUserManager.GAME_ID);
		// Falls back to an empty version when getPackageInfo found no match.
		params.put("gameversion", packageInfo==null?"":packageInfo.versionName);
		params.put("gamename", label);
		// Fire-and-forget GET with null listeners, so success or failure is never reported and
		// nothing is retried.
		final StringRequest request = new StringRequest(Request.Method.GET, "http://count.example/stat.gif", params, null, null);
		PPSGameApiConfig.getRequestQueue(mContext).add(request);
	}

	private static void paymentTW(final Context mContext,Map<String, String> params,String product_name,final PPSGameApiListener<PPSPaymentApp> listener){
		// Fills in the device and session fields on the caller's map, so the map passed in is
		// changed in place.
		String uuid = PPSUUID.getLocalUUID(mContext).trim();
		String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		// These common fields are identical to the ones payment() adds; the differences are the
		// overseas host and the absence of a local log.
		params.put("game_id", PPSUserManager.GAME_ID);
		if(PPSConfigManager.isDev()){
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else{
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id", uuid);
		params.put("imei",imei);
		// Posts to the same overseas path that getURLWithTw builds as a GET URL.
		String url = PPSConfigManager.isDebug ? "http://test.paytw.example/mobile/api/pay" : "http://paytw.example/mobile/api/pay";
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject o) {
				if(PPSConfigManager.isDebug){
					Log.d(PPSPlatform.TAG, o.toString());
				}
				try {
					PPSPaymentApp app = new PPSPaymentApp();
					// Success means is_success equals exactly "T". The key is required; message,
					// content and order_code are optional.
					app.setIsSuccess("T".equals(o.getString("is_success")));
					if(o.has("message")){
						app.setMessage(o.getString("message"));
					}
					if(o.has("content")){
						app.setContent(o.getString("content"));
					}
					if(o.has("order_code")){
						app.setOrder_code(o.getString("order_code"));
					}
					if(listener != null){
						listener.loadFinish(app);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(listener != null){
						// A malformed response yields the order-creation resource message; a
						// transport error yields the request-error message below.
						listener.loadFailed(PPSResourcesUtil.getStringFormResouse(mContext, "ppsgame_payment_order_creat_wrong"));
					}
				}
			}
		} ,new  Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(listener != null){
					listener.loadFailed(PPSResourcesUtil.getStringFormResouse(mContext, "ppsgame_order_request_wrong"));
				}
			}
		});
		// Tagged "paymentTW", distinct from the domestic "payment" tag.
		request.setTag("paymentTW");
		PPSGameApiConfig.getRequestQueue(mContext).add(request);
	}
	
	/**
	 * 一般支付接口
	 * @param mContext
	 * @param params	支付参数
	 * @param product_name	物品名
	 * @param listener	监听结果的接口
	 */
	private static void payment(final Context mContext,Map<String,String> params,String product_name,final PPSGameApiListener<PPSPaymentApp> listener){
		// Same enrichment as paymentTW, and it also changes the caller's map.
		String uuid = PPSUUID.getLocalUUID(mContext).trim();
		String imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		params.put("game_id", PPSUserManager.GAME_ID);
		if(PPSConfigManager.isDev()){
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else{
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);
		params.put("device_id", uuid);
		params.put("imei",imei);
		// Unlike the GET URL builders above, this POST uses https hosts.
		String url = PPSConfigManager.isDebug ? "https://testmobile.pay.example/interface/pay/gateway" : "https://pay.example/interface/pay/gateway";
		// The card password is left out of the logged URL.
		Map<String, String> logParams = new HashMap<String, String>(params);
		// The copy is taken after all common fields are added, so the log URL matches the sent
		// params except for the removed key.
		logParams.remove("CardPwd");
		String logUrl = Request.getUrlWithQueryString(url, logParams, "UTF-8");
		PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, logUrl, product_name, PPSConfigManager.isDev()?PPSUserManager.DEV_SERVER_ID:PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
		// The params travel as the POST parameters, not in the URL that was logged.
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject o) {
				if(PPSConfigManager.isDebug){
					Log.d(PPSPlatform.TAG, o.toString());
				}
				try {
					PPSPaymentApp app = new PPSPaymentApp();
					// The success rule is the same as in paymentTW; only the parse-failure
					// resource name differs.
					app.setIsSuccess("T".equals(o.getString("is_success")));
					if(o.has("message")){
						app.setMessage(o.getString("message"));
					}
					if(o.has("content")){
						app.setContent(o.getString("content"));
					}
					if(o.has("order_code")){
						app.setOrder_code(o.getString("order_code"));
					}
					if(listener != null){
						listener.loadFinish(app);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(listener != null){
						// The parse-failure text comes from a string resource looked up by name in
						// the host app.
						listener.loadFailed(PPSResourcesUtil.getStringFormResouse(mContext, "ppsgame_payment_data_wrong"));
					}
				}
			}
		} ,new  Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(listener != null){
					listener.loadFailed(PPSResourcesUtil.getStringFormResouse(mContext, "ppsgame_order_request_wrong"));
				}
			}
		});
		// The "payment" tag is shared by app and card payments, since both go through this method.
		request.setTag("payment");
		PPSGameApiConfig.getRequestQueue(mContext).add(request);
	}
	/**
	 * 支付接口
	 * @param mContext
	 * @param qudao_id	渠道ID
	 * @param product_name	物品名
	 * @param user_id	用户ID
	 * @param money		金额
	 * @param return_dev_info	透传参数
	 * @param listener	监听结果的接口
	 */
	public static void paymentWithApp(final Context mContext,final String qudao_id,final String product_name,final String user_id,final int money,final String return_dev_info,final PPSGameApiListener<PPSPaymentApp> listener){
		// Timestamp and signature follow the same scheme as getPaymentUrl.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(user_id+PPSUserManager.GAME_ID+money+time+PPSGameApiConfig.paymentKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("qudao_id", qudao_id);
		params.put("user_id", user_id);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", return_dev_info);
		params.put("time", time);
		params.put("sign", sign);
		// return_request=json asks for a JSON reply that the listener in payment() can parse.
		params.put("return_request", "json");
		// payment() adds game, server, role and device fields, logs the order, and sends it.
		payment(mContext, params, product_name, listener);
	}
	
	public static void paymentWithMyCard(final Context mContext,final String qudao_id,final String product_name,final String user_id,final String payment_type,final String bank_code,final int money,final String return_dev_info,final PPSGameApiListener<PPSPaymentApp> listener){
		// Same signature scheme as the other entry points; pay_type and bank_code are sent but are
		// not part of the hash.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(user_id+PPSUserManager.GAME_ID+money+time+PPSGameApiConfig.paymentKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("qudao_id", qudao_id);
		params.put("user_id", user_id);
		params.put("pay_type", payment_type);
		params.put("bank_code", bank_code);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", return_dev_info);
		params.put("time", time);
		params.put("sign", sign);
		params.put("return_request", "json");
		// Goes to the overseas endpoint; unlike the domestic methods, no local payment log is
		// written.
		paymentTW(mContext, params, product_name, listener);
	}
	
	
	/**
	 * 充值卡付款接口
	 * @param mContext
	 * @param qudao_id	渠道ID
	 * @param product_name	物品名
	 * @param user_id	用户ID
	 * @param CardId	充值卡ID
	 * @param CardPwd	充值卡密码
	 * @param money	金额面值
	 * @param return_dev_info	透传参数
	 * @param listener	监听结果接口
	 */
	public static void paymentWithCard(final Context mContext,final String qudao_id,final String product_name,final String user_id,final String CardId,final String CardPwd,final int money,final String return_dev_info,final PPSGameApiListener<PPSPaymentApp> listener){
		// The card fields are not part of the signature, which covers only user, game, money, time
		// and key.
		String time = String.valueOf(System.currentTimeMillis());
		String sign = SimpleCrypto.toMd5(user_id+PPSUserManager.GAME_ID+money+time+PPSGameApiConfig.paymentKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("qudao_id", qudao_id);
		params.put("user_id", user_id);
		params.put("money", String.valueOf(money));
		params.put("return_dev_info", return_dev_info);
		// CardId and CardPwd are sent as plain POST parameters alongside the signed fields.
		params.put("CardId", CardId);
		params.put("CardPwd", CardPwd);
		params.put("time", time);
		params.put("sign", sign);
		params.put("return_request", "json");
		// Shares the domestic path with paymentWithApp, so card orders also get the local log and
		// the "payment" tag.
		payment(mContext, params, product_name, listener);
	}
}
