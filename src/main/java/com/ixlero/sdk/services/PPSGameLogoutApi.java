/*
 * Wraps three server calls made when the player leaves the game: fetching the exit-guide content,
 * logging the user out, and reporting exit-guide views and clicks. Each method builds a parameter
 * map and a request, then hands it to the shared queue from PPSGameApiConfig.getRequestQueue, so
 * each method returns before the server answers. getExitInfo reports later through its listener
 * from the response or error callback. userLogout does not wait for the server; it clears local
 * state and notifies the listeners at once. postExitGuideClick sends its report with no callbacks
 * at all.
 */
package com.ixlero.sdk.services;

import android.content.Context;

import com.ixlero.sdk.listener.PPSGameApiListener;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;
import com.ixlero.sdk.network.toolbox.StringRequest;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注销接口：退出引导、注销、退出引导点击统计
 */
public class PPSGameLogoutApi {

	/**
	 * 获取退出引导，有引导时才回调loadFinish
	 * 
	 * @param listener
	 *            回调
	 * @return 请求标识
	 */
	public static String getExitInfo(final Context context,
			final PPSGameApiListener<PPSExitInfo> listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", PPSUserManager.GAME_ID);

		// A guide counts only when code is "A00000" and data.status is 1. Any other code, any
		// other status, or a missing JSON field ends in loadFailed, so loadFinish always means a
		// guide is to be shown.
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.GET, PPSGameApiConfig.EXIT_URL, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// getString throws JSONException when "code" is absent, and that falls
							// through to the catch below.
							if ("A00000".equals(response.getString("code"))) {
								JSONObject data = response.getJSONObject("data");
								PPSExitInfo info = new PPSExitInfo();
								// Each field is read with a throwing getter, so a single missing
								// key fails the whole guide with the exception message.
								info.setGameId(data.getString("gameId"));
								info.setPic(data.getString("pic"));
								info.setBtnTxt(data.getString("btnTxt"));
								info.setStatus(data.getInt("status"));
								info.setPicUrl(data.getString("picUrl"));
								info.setBtnUrl(data.getString("btnUrl"));
								// status为1时显示退出引导
								if (info.getStatus() == 1) {
									if (null != listener)
										listener.loadFinish(info);
								} else {
									// Here code was a success but status was not 1, so the
									// server's msg is passed on; if msg is absent, the throw lands
									// in the catch instead.
									if (null != listener)
										listener.loadFailed(response.getString("msg"));
								}
							} else {
								if (null != listener)
									listener.loadFailed(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (null != listener)
								listener.loadFailed(e.getMessage());
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != listener)
							listener.loadFailed(String.valueOf(error.getMessage()));
					}
				});
		// The identifier returned below is this same tag string.
		request.setTag("getExitInfo");
		PPSGameApiConfig.getRequestQueue(context).add(request);
		return "getExitInfo";
	}

	/**
	 * 注销：通知服务端，清除当前用户后回调游戏的logout
	 */
	public static void userLogout(final Context context,
			final PPSGameApiListener<Object> listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The cookie and agent type are read from PPSGameApiConfig before clearUser runs below.
		params.put("authcookie", PPSGameApiConfig.iQiyiAuthCookie);
		params.put("agenttype", PPSGameApiConfig.iQiyiAgentType);
		// 注销结果不影响本地注销
		NormalJsonRequest request = new NormalJsonRequest(Request.Method.POST, PPSGameApiConfig.iQiyiLogout, params,
				null, null);
		request.setTag("userLogout");
		PPSGameApiConfig.getRequestQueue(context).add(request);

		// Local logout runs right after queuing: the user is cleared first, then the game's
		// listener gets loadFinish(null), then the platform listener's logout runs.
		PPSGameLoginApi.clearUser();
		if (null != listener)
			listener.loadFinish(null);
		PPSPlatformListener platformListener = PPSConfigManager.getListener();
		if (platformListener != null) {
			platformListener.logout();
		}
	}

	/**
	 * 退出引导的展示及点击统计
	 * 
	 * @param action
	 *            GuideShow 展示，Button1 跳转按钮，Button2 退出按钮，Photo 图片
	 */
	public static void postExitGuideClick(final Context context, String action) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceid", DeviceInfo.getUDID(context));
		params.put("platform", DeviceInfo.getOS());
		params.put("qudao", PPSMobileStatus.SOURCE);
		params.put("project", "mobile");
		// Only the exact string "GuideShow" is sent as "visited"; every other action, including
		// null, is sent as "click", while target carries the raw action.
		params.put("action", "GuideShow".equals(action) ? "visited" : "click");
		params.put("position", "exit_guide");// 页面标识
		params.put("target", action);
		params.put("gameid", PPSUserManager.GAME_ID);
		// No listeners are given, so the request is sent with no callbacks.
		StringRequest request = new StringRequest(Request.Method.GET, PPSGameApiConfig.PAYMENTSTATISTICURL, params, null, null);
		PPSGameApiConfig.getRequestQueue(context).add(request);
	}
}
