/*
 * Static login service holding the signed-in user and the guest flag. Each entry point builds form
 * params and sends a NormalJsonRequest through sendRequest, and resultListener checks the code
 * field before passing data to a ResultHandler. Logins chain: the login or user-info call yields a
 * cookie and user info, getUserVerification fetches time and sign, and loginSuccess makes the user
 * current, saves credentials by login type and notifies the game. Guest login may first fetch and
 * store a guest id. Any failure along the chain reaches the caller's loadFailed.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSAdManager;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSPlatformConstans;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口：帐号登录、第三方登录、游客登录及绑定、登录验证
 */
public class PPSGameLoginApi {

	/**
	 * 当前是否为游客登录
	 */
	public static boolean GUESTISLOGIN = false;

	/**
	 * 当前登录用户，未登录为null
	 */
	private static PPSUser user = null;

	public static PPSUser getUser() {
		return user;
	}

	/**
	 * True only between loginSuccess, which sets user, and clearUser, which resets it.
	 */
	public static boolean isLogin() {
		return user != null;
	}

	/**
	 * 帐号登录
	 * 
	 * @param userID
	 *            登录账号
	 * @param password
	 *            密码
	 * @param loginType
	 *            登录类型
	 * @param listener
	 *            回调
	 * @return 请求标识
	 */
	public static String userLogin(final Context context, final String userID,
			final String password, final int loginType,
			final PPSGameApiListener<Object> listener) {
		// An empty account or password fails at once, before any request is sent, and returns null
		// instead of a tag.
		if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(password)) {
			if (null != listener)
				listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_nouserid_or_nopassword"));// 缺少必要参数
			return null;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("account", userID);
		params.put("passwd", password);
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);

		// Built first so the debug wrapper below can log the raw JSON and then run the normal code
		// check and login chain.
		final Response.Listener<JSONObject> loginListener = resultListener(context, listener,
				loginResultHandler(context, password, loginType, listener));
		sendRequest(context, Request.Method.POST, PPSGameApiConfig.iQiyiLogin, params, "userLogin",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (PPSConfigManager.isDebug)
							Log.e(PPSPlatform.TAG, response.toString());
						loginListener.onResponse(response);
					}
				}, listener);
		// The returned string is the request tag for cancelRequest. Only this first request
		// carries it; the later verification request uses its own tag.
		return "userLogin";
	}

	/**
	 * 第三方登录：用登录cookie取用户信息
	 * 
	 * @param loginType
	 *            第三方登录类型
	 * @param cookie
	 *            登录cookie
	 * @param listener
	 *            回调
	 * @return 请求标识
	 */
	public static String getThirdLoginInfoByCookie(final Context context,
			final int loginType, final String cookie,
			final PPSGameApiListener<Object> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("authcookie", cookie);
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);

		// As a GET, authcookie travels in the query string. The cookie also takes the password
		// slot, so it is what loginSuccess saves for a third-party login.
		sendRequest(context, Request.Method.GET, PPSGameApiConfig.iQiyiUserInfo, params, "getThirdLoginInfoByCookie",
				resultListener(context, listener, loginResultHandler(context, cookie, loginType, listener)), listener);
		return "getThirdLoginInfoByCookie";
	}

	/**
	 * 游客登录（首次）：按本机生成游客标识后登录
	 */
	public static String guestLogin(final Context context,
			final PPSGameApiListener<Object> listener) {
		// Always fetches a new guest id, even if one is already stored, unlike GuestAccountLogin.
		getGuestMacId(context, listener);
		return "guestLogin";
	}

	/**
	 * 游客帐号登录：用本地保存的游客标识登录，没有时先生成
	 */
	public static String GuestAccountLogin(final Context context,
			final PPSGameApiListener<Object> listener) {
		// An empty stored id means none was fetched yet: fetch and store one, then log in.
		// Otherwise log in with the stored id directly.
		String macId = GeneraryUsing.getMacId(context);
		if (TextUtils.isEmpty(macId)) {
			getGuestMacId(context, listener);
		} else {
			guestLoginByMacId(context, macId, listener);
		}
		return "GuestAccountLogin";
	}

	/**
	 * 生成游客标识
	 */
	private static void getGuestMacId(final Context context,
			final PPSGameApiListener<Object> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mac", DeviceInfo.getMacAddress(context));
		params.put("imei", DeviceInfo.getPhoneImei(context));
		params.put("deviceid", PPSUUID.getLocalUUID(context));
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);

		sendRequest(context, Request.Method.POST, PPSGameApiConfig.iQiyiGetMacId, params, "guestLogin",
				resultListener(context, listener, new ResultHandler() {

					@Override
					public void onSuccess(JSONObject data) throws JSONException {
						// A missing macid throws, and resultListener turns that into loadFailed.
						// The id is saved before logging in, so a failed login leaves it ready for
						// GuestAccountLogin.
						String macId = data.getString("macid");
						GeneraryUsing.setMacId(context, macId);
						guestLoginByMacId(context, macId, listener);
					}
				}), listener);
	}

	private static void guestLoginByMacId(final Context context, final String macId,
			final PPSGameApiListener<Object> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("macid", macId);
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);

		// Uses the same "guestLogin" tag as getGuestMacId. The mac id takes the password slot and
		// GUESTLOGIN is the type, so loginSuccess marks this a guest session.
		sendRequest(context, Request.Method.POST, PPSGameApiConfig.iQiyiGuestLogin, params, "guestLogin",
				resultListener(context, listener,
						loginResultHandler(context, macId, PPSGameApiConfig.GUESTLOGIN, listener)), listener);
	}

	/**
	 * 游客绑定邮箱帐号，成功后当前用户即为绑定后的帐号
	 * 
	 * @param email
	 *            邮箱
	 * @param password
	 *            密码
	 * @param listener
	 *            回调
	 * @return 请求标识
	 */
	public static String guestBindAccount(final Context context,
			final String email, final String password,
			final PPSGameApiListener<Object> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("authcookie", PPSGameApiConfig.iQiyiAuthCookie);
		params.put("email", email);
		params.put("passwd", password);
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);

		sendRequest(context, Request.Method.POST, PPSGameApiConfig.iQiyiGuestToUser, params, "guestBindAccount",
				resultListener(context, listener, new ResultHandler() {

					@Override
					public void onSuccess(JSONObject data) throws JSONException {
						// A returned cookie replaces the session one. The local user is then
						// renamed to the email without a new verification, and GUESTISLOGIN is
						// left unchanged.
						if (data.has("authcookie")) {
							PPSGameApiConfig.iQiyiAuthCookie = data.getString("authcookie");
						}
						if (user != null) {
							user.email = email;
							user.name = email;
						}
						// loadFinish receives the current user, which is null if nobody is logged
						// in.
						if (null != listener)
							listener.loadFinish(user);
					}
				}), listener);
		return "guestBindAccount";
	}

	/**
	 * 接口返回code为A00000时对data的处理
	 */
	private interface ResultHandler {
		/**
		 * onSuccess may throw JSONException; resultListener reports it as a generic login failure.
		 */
		void onSuccess(JSONObject data) throws JSONException;
	}

	/**
	 * 发送请求，请求发送失败时回调登录失败
	 */
	private static void sendRequest(final Context context, int method, String url,
			Map<String, String> params, String tag,
			Response.Listener<JSONObject> responseListener,
			final PPSGameApiListener<Object> listener) {
		NormalJsonRequest request = new NormalJsonRequest(method, url, params, responseListener,
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network, timeout and HTTP errors all map to one generic failure string;
						// the VolleyError detail is not passed on.
						if (null != listener)
							listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));// 请求发送失败
					}
				});
		request.setTag(tag);
		PPSGameApiConfig.getRequestQueue(context).add(request);
	}

	/**
	 * 接口返回：code为A00000时交给handler处理data，否则回调返回的msg，解析出错时回调登录失败
	 */
	private static Response.Listener<JSONObject> resultListener(final Context context,
			final PPSGameApiListener<Object> listener, final ResultHandler handler) {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// A missing code throws into the catch. A code other than A00000 passes the
					// server's msg, or the generic failure if msg is missing. A missing data
					// object also fails through the catch.
					if ("A00000".equals(response.getString("code"))) {
						handler.onSuccess(response.getJSONObject("data"));
					} else {
						if (null != listener)
							listener.loadFailed(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (null != listener)
						listener.loadFailed(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_login_failed"));
				}
			}
		};
	}

	/**
	 * 登录接口返回：取cookie和用户信息，再做登录验证
	 */
	private static ResultHandler loginResultHandler(final Context context, final String password,
			final int loginType, final PPSGameApiListener<Object> listener) {
		return new ResultHandler() {

			@Override
			public void onSuccess(JSONObject data) throws JSONException {
				// The cookie is stored globally before the user info is read, so
				// getUserVerification can send it; if userinfo is malformed, the new cookie stays
				// set even though login fails.
				if (data.has("authcookie")) {
					PPSGameApiConfig.iQiyiAuthCookie = data.getString("authcookie");
				}
				JSONObject userinfo = data.getJSONObject("userinfo");
				PPSUser loginUser = new PPSUser();
				// Each field uses getString, so if any of the six keys is missing, the whole login
				// fails through resultListener.
				loginUser.uid = userinfo.getString("uid");
				loginUser.face = userinfo.getString("icon");
				loginUser.name = userinfo.getString("user_name");
				loginUser.email = userinfo.getString("email");
				loginUser.nickName = userinfo.getString("nickname");
				loginUser.phone = userinfo.getString("phone");

				getUserVerification(context, loginType, loginUser, password, listener);
			}
		};
	}

	/**
	 * 登录验证：取登录签名及时间，通过后保存登录信息并通知游戏
	 * 
	 * @param loginType
	 *            登录类型
	 * @param loginUser
	 *            登录用户
	 * @param password
	 *            密码，手机登录为mobile_token，第三方登录为cookie
	 * @param listener
	 *            回调
	 */
	static void getUserVerification(final Context context,
			final int loginType, final PPSUser loginUser,
			final String password, final PPSGameApiListener<Object> listener) {
		String url = PPSGameApiConfig.UserCheckUrl;
		// Taiwan picks its own debug or release URL by isDebug; any other region uses the debug
		// URL only when isDebug is set. For example, China with isDebug false keeps UserCheckUrl.
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			url = PPSConfigManager.isDebug ? PPSGameApiConfig.TAIWAN_UserCheckUrlDEBUG
					: PPSGameApiConfig.TAIWAN_UserCheckUrl;
		} else if (PPSConfigManager.isDebug) {
			url = PPSGameApiConfig.UserCheckUrlDEBUG;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", loginUser.uid);
		params.put("authcookie", PPSGameApiConfig.iQiyiAuthCookie);
		params.put("game_id", PPSUserManager.GAME_ID);

		sendRequest(context, Request.Method.POST, url, params, "getUserVerification",
				resultListener(context, listener, new ResultHandler() {

					@Override
					public void onSuccess(JSONObject data) throws JSONException {
						// time and sign are copied onto the user before loginSuccess makes it
						// current.
						loginUser.timestamp = data.getString("time");
						loginUser.sign = data.getString("sign");
						loginSuccess(context, loginType, loginUser, password, listener);
					}
				}), listener);
	}

	/**
	 * 登录成功：记录当前用户，保存自动登录信息，上报统计，通知游戏
	 */
	private static void loginSuccess(Context context, int loginType,
			PPSUser loginUser, String password,
			PPSGameApiListener<Object> listener) {
		// The user becomes current before the switch below, so later steps and callbacks see it;
		// the guest flag is both held in memory and persisted.
		user = loginUser;
		GUESTISLOGIN = loginType == PPSGameApiConfig.GUESTLOGIN;
		GeneraryUsing.setGuestFlag(context, GUESTISLOGIN);
		GeneraryUsing.setFisrtBoot(context, false);

		PPSMobileStatus mobileStatus = new PPSMobileStatus(context);
		// Only the saved credentials and the stats event differ by type. Account and fast-register
		// logins save name and password; phone logins save the phone (or name if empty) with the
		// token. Any other type counts as third-party and is saved under String.valueOf(loginType)
		// with the cookie and the nickname (or name).
		switch (loginType) {
		case PPSGameApiConfig.GUESTLOGIN:
			mobileStatus.guestLoginEvent();
			break;
		case PPSGameApiConfig.PPSLOGIN:
		case PPSGameApiConfig.FASTREGISTER:
			GeneraryUsing.saveLoginUser(context, loginUser.name, password);
			mobileStatus.loginEvent();
			break;
		case PPSGameApiConfig.FASTLOGIN:
			GeneraryUsing.saveLoginUser(context, loginUser.name, password);
			mobileStatus.fastLoginEvent();
			break;
		case PPSGameApiConfig.PHONEREGISTE:
		case PPSGameApiConfig.PHONELOGIN:
		case PPSGameApiConfig.FASTPHONELOGIN:
			GeneraryUsing.saveMobileToken(context,
					TextUtils.isEmpty(loginUser.phone) ? loginUser.name : loginUser.phone, password);
			mobileStatus.fastLoginEvent();
			break;
		default:// 第三方登录
			GeneraryUsing.saveThirdLoginUser(context, String.valueOf(loginType), password,
					TextUtils.isEmpty(loginUser.nickName) ? loginUser.name : loginUser.nickName);
			mobileStatus.loginEvent();
			break;
		}
		PPSAdManager.postBaiduAdvertising(context, "login");

		// Guests skip loginResult here and start PPSUserActivity with BINDDIALOG instead; other
		// types get loginResult(1, user) at once when a platform listener is set.
		if (GUESTISLOGIN) {
			// 游客先选择是否绑定帐号，由选择界面通知游戏登录结果
			Intent intent = new Intent(context, PPSUserActivity.class);
			intent.putExtra("type", PPSUserActivity.BINDDIALOG);
			// No FLAG_ACTIVITY_NEW_TASK is added, so the context passed through the chain needs to
			// be an Activity for this start to work.
			context.startActivity(intent);
		} else {
			PPSPlatformListener platformListener = PPSConfigManager.getListener();
			if (platformListener != null) {
				platformListener.loginResult(1, loginUser);
			}
		}
		// The caller's listener is notified last in every case, guests included.
		if (null != listener)
			listener.loadFinish(loginUser);
	}

	/**
	 * 注销当前用户
	 */
	static void clearUser() {
		// Clears memory only; the persisted guest flag and saved credentials stay as they are.
		user = null;
		GUESTISLOGIN = false;
		PPSGameApiConfig.iQiyiAuthCookie = "";
	}

	/**
	 * 取消请求
	 */
	public static void cancelRequest(Context context, String tag) {
		// Cancels every queued or running request with this tag; a cancelled request delivers
		// neither a response nor an error.
		PPSGameApiConfig.getRequestQueue(context).cancelAll(tag);
	}
}
