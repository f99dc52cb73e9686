/*
 * Registers game accounts with remote endpoints through Volley requests added to the shared queue
 * from PPSGameApiConfig, and reports every outcome through PPSGameApiListener callbacks. Phone
 * registration takes two steps: getRegisterCode asks the server to send a code, then
 * userRegisterWithPhone validates that code before it posts the registration. Account registration
 * posts in one request. Both registration paths end in dealRegisterResult, which stores the auth
 * cookie, builds a PPSUser, fires register events and hands off to PPSGameLoginApi for
 * verification. A separate upstream-SMS path fetches a target number and token, texts a random
 * password and the token from the device, and later exchanges the token for user info.
 */
package com.ixlero.sdk.services;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.broadcast.SMBroadcast;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.platform.PPSAdManager;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册接口
 */

public class PPSGameRegisterApi {


	/**
	 * 发送验证短信
	 * @param cellphone_number 注册手机号标识
	 * @param listener 回调
	 * @return 请求
	 */
	public static String getRegisterCode(final Context context, String cellphone_number, final PPSGameApiListener<Object> listener){
		
		// An empty number fails at once: the listener gets the missing-parameter message, null is
		// returned and no request is queued.
		if(TextUtils.isEmpty(cellphone_number)){
			if (null != listener)
				listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nouserid_or_nopassword"));//缺少必要参数
			return null;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		
		// requestType and serviceId are fixed to "1", the same pair userRegisterValidPhoneCode
		// sends when it checks the code.
		params.put("requestType", "1");
		params.put("cellphoneNumber", cellphone_number);
		params.put("serviceId", "1");
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
		
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.GET, PPSGameApiConfig.iQiyiPhoneCode, params,
				new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						try {
							String responseCode = response.getString("code");
							// Only the exact success code counts; any other code passes the
							// server's msg to the listener, and success calls loadFinish with null
							// because there is no payload.
							if ("A00000".equals(responseCode)) {
								if (null != listener)
									listener.loadFinish(null);
							} else {
								if (null != listener)
									listener.loadFailed(response.getString("msg"));// 请求发送失败
							}
						} catch (JSONException e) {
							// Reached when code or msg is absent from the body, so the listener
							// gets the localized send-failure text instead of a server message.
							e.printStackTrace();
							if (null != listener)
								listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "pps_register_code_fail"));// 请求发送失败
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and HTTP errors report the same localized text as a malformed
						// body.
						if (null != listener)
							listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "pps_register_code_fail"));// 请求发送失败
					}
				});
		// The tag matches the returned string, so the caller can use it to identify or cancel the
		// queued request.
		request.setTag("getRegisterCode");
		PPSGameApiConfig.getRequestQueue(context).add(request);
		return "getRegisterCode";
	}
	
	
	/**
	 * 验证手机验证码
	 * 
	 * @param cellphone_number
	 * @param auth_code
	 * @param listener
	 */
	private static void userRegisterValidPhoneCode(final Context context,
			final String cellphone_number, final String auth_code,
			final PPSGameApiListener<Object> listener) {

		// First stage of userRegisterWithPhone. It does no empty-input check of its own and relies
		// on the caller having done it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("authCode",auth_code);
		params.put("requestType", "1");
		params.put("cellphoneNumber", cellphone_number);
		
		params.put("serviceId", "1");
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
		
		// A success here only means the server accepted the code for this number; the wrapping
		// listener in userRegisterWithPhone then starts the real registration.
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST, PPSGameApiConfig.iQiyiValidPhoneCode, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String responseCode = response.getString("code");
							if ("A00000".equals(responseCode)) {
								//回调
								if (null != listener)
									listener.loadFinish(null);
							} else {
								if (null != listener)
									listener.loadFailed(response.getString("msg"));// 发送注册申请失败
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (null != listener)
								listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_register_code_wrong"));// 发送注册申请失败
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != listener)
							listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_register_code_wrong"));// 发送注册申请失败
					}
				});
		// Uses the same tag as the registration request, so one tag covers both stages.
		request.setTag("userRegisterWithPhone");
		PPSGameApiConfig.getRequestQueue(context).add(request);
	}
	
	/**
	 * 手机注册接口
	 * 
	 * @param cellphone_number
	 *            登录账号
	 * @param password
	 *            密码
	 * @param auth_code
	 *            验证码
	 * @param loginType
	 *            登录类型
	 * @param listener
	 *            回调
	 * @return 请求
	 */
	
	public static String userRegisterWithPhone(final Context context,
			final String cellphone_number, final String password,
			final String auth_code, final int loginType, final PPSGameApiListener<Object> listener) {

		// All three fields are required; if any one is empty, null is returned and nothing is
		// queued.
		if (TextUtils.isEmpty(cellphone_number)
				|| TextUtils.isEmpty(password) || TextUtils.isEmpty(auth_code)) {
			if (null != listener){
				listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nouserid_or_nopassword"));// 缺少必要参数
			}
			return null;
		}
		// Chains two requests: the registration POST is built only inside loadFinish, after the
		// code validates. A validation failure is forwarded unchanged, so the caller sees either
		// the server msg or the code-wrong text.
		userRegisterValidPhoneCode(context, cellphone_number, auth_code,
				new PPSGameApiListener<Object>() {
					@Override
					public void loadFinish(Object data) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("authCode",auth_code);
						params.put("cellphoneNumber", cellphone_number);
						// The password goes into the form as given; this method does not transform
						// it.
						params.put("password", password);
						params.put("serviceId", "1");
						params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
						
						NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST,PPSGameApiConfig.iQiyiPhoneRegister,
								params, new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										// Result handling, including building the user and login
										// verification, is shared with userRegister.
										dealRegisterResult(context, password, loginType, response, listener);
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										if (null != listener)
											listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_register_failed"));// 请求发送失败
									}
								});
						request.setTag("userRegisterWithPhone");
						PPSGameApiConfig.getRequestQueue(context).add(request);
					}

					@Override
					public void loadFailed(String error) {
						if (null != listener)
							listener.loadFailed(error);
					}
				});
		// Returned right after validation is queued; the outcome arrives only through the
		// listener.
		return "userRegisterWithPhone";
	}	
	
	
	/**
	 * 注册接口
	 * 
	 * @param userID
	 *            登录账号
	 * @param password
	 *            密码
	 * @param loginType
	 *            登录类型
	 * @param listener
	 *            回调
	 * @return 请求
	 */
	public static Request<?> userRegister(final Context context,
			final String userID, final String password, final int loginType, final PPSGameApiListener<Object> listener) {
		// Stays null when validation fails, so callers get null rather than a request.
		Request<?> request = null;
		if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(password)) {
			if (null != listener)
				listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nouserid_or_nopassword"));// 缺少必要参数
			return request;
		}

		Map<String, String> params = new HashMap<String, String>();
		// Account registration uses the keys "account" and "passwd", while the phone flow uses
		// "cellphoneNumber" and "password".
		params.put("account", userID);
		params.put("passwd", password);			
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
		
		request = new NormalJsonRequest(Request.Method.POST,PPSGameApiConfig.iQiyiRegister, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// In debug builds, the raw response is logged before it is handled.
						if (PPSConfigManager.isDebug)
							Log.e(PPSPlatform.TAG, response.toString());
						PPSGameRegisterApi.dealRegisterResult(context, password, loginType, response, listener);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != listener)
							listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_register_failed"));// 请求发送失败
					}
				});
		request.setTag("userRegister");
		PPSGameApiConfig.getRequestQueue(context).add(request);
		// Unlike the other entry points, this one returns the Request object rather than a tag
		// string.
		return request;
	}

	/**
	 * Expects data.userinfo with uid, icon, user_name, email, nickname and phone. If any of these
	 * is missing, getString throws and the listener gets the localized registration-failure text,
	 * even when the code was a success.
	 */
	static void dealRegisterResult(final Context context,
			String password, int loginType, JSONObject response,
			final PPSGameApiListener<Object> listener) {
		try {
			String responseCode = response.getString("code");
			if ("A00000".equals(responseCode)) {
				// authcookie is optional; when present, it overwrites the static cookie in
				// PPSGameApiConfig before login verification runs.
				if (response.getJSONObject("data").has("authcookie")) {
					PPSGameApiConfig.iQiyiAuthCookie = response.getJSONObject("data").getString(
							"authcookie");
				}
				JSONObject userinfo = response.getJSONObject("data")
						.getJSONObject("userinfo");
				PPSUser user = new PPSUser();
				user.uid = userinfo.getString("uid");
				user.face = userinfo.getString("icon");
				user.name = userinfo.getString("user_name");
				user.email = userinfo.getString("email");
				user.nickName = userinfo.getString("nickname");
				user.phone = userinfo.getString("phone");

				// The register event and the ad report are sent before verification, so they go
				// out whatever verification later returns. Constructing PPSMobileStatus also
				// resends any stored failed event URLs.
				new PPSMobileStatus(context).registerEvent();
				PPSAdManager.postBaiduAdvertising(context, "register");
				// The caller's listener is passed on, so its final loadFinish or loadFailed comes
				// from login verification, not from this method.
				PPSGameLoginApi.getUserVerification(context, loginType, user,
						password, listener);

			} else {
				if (null != listener)
					listener.loadFailed(response.getString("msg"));// 发送注册申请失败
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (null != listener)
				listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_register_failed"));// 发送注册申请失败
		}
	}
	
	
	/**
	 * The SMS body is the random 6-character string, then "|", then the token. For example,
	 * password "a1b2c3" with token "T9" gives "a1b2c3|T9".
	 */
	private static void sendRegisterMessage(final Context context,final String upRegisterNumber,final String mobileToken){
		String password = GeneraryUsing.getRandomString(6);
		SmsManager smsManager = SmsManager.getDefault();
		// divideMessage splits a body that is too long for one SMS; every part is sent with the
		// same sent and delivery PendingIntents.
		List<String> divideContents = smsManager
				.divideMessage(password + "|" + mobileToken);
		// Both intents carry the password and token, so the SMBroadcast receiver has them when the
		// send or delivery result arrives.
		Intent sentIntent = new Intent(SMBroadcast.SENT_SMS_ACTION);
		sentIntent.putExtra("password", password);
		sentIntent.putExtra("mobileToken", mobileToken);
		Intent deliverIntent = new Intent(SMBroadcast.SENT_SMS_DELIVERY);
		deliverIntent.putExtra("password", password);
		deliverIntent.putExtra("mobileToken", mobileToken);
		
		// Both PendingIntents use request code 0 but different actions, so they stay distinct.
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one with this call's password and
		// token.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
				sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
				deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		for (String text : divideContents) {
			smsManager.sendTextMessage(upRegisterNumber, null, text, sentPI,
					deliverPI);
		}		
	}
	
	
	public static String getCellphoneUpRegisterNumber(final Context context,
			final PPSGameApiListener<Object> listener) {
		
		Map<String, String> params = new HashMap<String, String>();
		// The device is identified to the server by its MAC address, IMEI and SIM IMSI.
		params.put("mac", DeviceInfo.getMacAddress(context));
		params.put("imei", DeviceInfo.getPhoneImei(context));
		params.put("sim", DeviceInfo.getSIMImsi(context));
		params.put("type", "new");
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
		
		String url = PPSGameApiConfig.iQiyiPhoneUpRegisterNumber;
		// Debug builds use the separate debug endpoint; getPhoneUpRegisterResult switches the same
		// way.
		if(PPSConfigManager.isDebug){
			url = PPSGameApiConfig.iQiyiPhoneUpRegisterNumber_DEBUG;
		}

		NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST, url,
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// 获取手机上行短信号码
						try {
							String responseCode = response.getString("code");
							if ("A00000".equals(responseCode)) {
								JSONObject data = response.getJSONObject("data");
								final String upRegisterNumber = data.getString("upRegisterNumber");
								final String mobileToken = data.getString("mobile_token");
								
								// loadFinish is reported once the SMS is handed to SmsManager, not
								// on delivery; delivery shows up only through the broadcasts.
								sendRegisterMessage(context,upRegisterNumber,mobileToken);
								
								
								if (null != listener)
									listener.loadFinish(null);
							} else {
								if (null != listener)
									listener.loadFailed(response.getString("msg"));// 请求短信服务失败
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (null != listener)
								listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));// 请求短信服务失败
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != listener)
							listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));// 请求短信服务失败
					}
				});
		request.setTag("getCellphoneUpRegisterNumber");
		PPSGameApiConfig.getRequestQueue(context).add(request);
		return "getCellphoneUpRegisterNumber";
	}

	/**
	 * The sign is the MD5 of "agenttype=A|mobile_token=T|" followed by a fixed suffix. For
	 * example, agent type "5" and token "abc" hash "agenttype=5|mobile_token=abc|" plus that
	 * suffix.
	 */
	private static String generateSign(String mobile_token){
		StringBuilder builder = new StringBuilder();
		builder.append("agenttype="+PPSGameApiConfig.iQiyiAgentType);
		builder.append("|mobile_token=" + mobile_token);
		builder.append("|" + "SIGN_SECRET_PLACEHOLDER");
		return SimpleCrypto.toMd5(builder.toString());
	}
	
	
	/**
	 * Final step of the upstream-SMS flow: trades the mobile token for the account it registered.
	 */
	public static String getPhoneUpRegisterResult(final Context context, final int loginType, final String mobile_token, final PPSGameApiListener<Object> listener) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile_token", mobile_token);
		params.put("sign", generateSign(mobile_token));
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
		
		String url = PPSGameApiConfig.iQiyiGetInfoByMobileToken;
		if(PPSConfigManager.isDebug){
			url = PPSGameApiConfig.iQiyiGetInfoByMobileToken_DEBUG;
		}		
		
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST, url,
				params, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String responseCode = response.getString("code");
							if ("A00000".equals(responseCode)) {
								if (response.getJSONObject("data").has("authcookie")) {
									PPSGameApiConfig.iQiyiAuthCookie = response.getJSONObject("data").getString("authcookie");
								}
								// User fields are read straight from data, not from data.userinfo;
								// the name key is "uname" and nickName is left unset.
								JSONObject data = response.getJSONObject("data");
								PPSUser user = new PPSUser();
								user.uid = data.getString("uid");
								user.face = data.getString("icon");
								user.name = data.getString("uname");
								user.email = data.getString("email");
								user.phone = data.getString("phone");
								
								// The mobile token is passed in the password position, so
								// verification runs with the token instead of a password.
								PPSGameLoginApi.getUserVerification(context, loginType, user, mobile_token, listener);
								
							} else {
								if (null != listener)
									listener.loadFailed(response.getString("msg"));// 发送登录申请失败
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (null != listener)
								listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));// 发送登录申请失败
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != listener)
							listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));// 发送登录申请失败
					}
				});
		request.setTag("getPhoneUpRegisterResult");
		PPSGameApiConfig.getRequestQueue(context).add(request);
		return "getPhoneUpRegisterResult";
	}	
}
