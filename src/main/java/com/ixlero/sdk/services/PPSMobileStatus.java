/*
 * Reports SDK lifecycle events such as activate, login and register as GET requests to a
 * notification URL, with device, user and game identifiers in the query. Failed URLs are retried,
 * then saved in SharedPreferences as one joined string. Every new instance resends the saved URLs
 * before the caller fires its own event.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;

import com.ixlero.sdk.network.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlero.sdk.network.toolbox.StringRequest;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.PPSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PPSMobileStatus {
	
	public static String SOURCE = "pps_test";
	
	private static final String NOTIFICATIONURL = "https://nt.game.example/";

	private static final String PLATFORM = "android";
	/**
	 * 是否越狱设备
	 */
	private static final String PRISON_BREAK = "";

	/**
	 * Attempts are numbered from 1, and an error at attempt 1, 2 or 3 retries, so a URL gets up to
	 * 4 tries before it is saved.
	 */
	private static final int retryCount = 3;


	private Context context;

	/**
	 * Each saved URL is resent as attempt 1, and the store is cleared at once; URLs that fail
	 * again are re-added by the error handler after their retries.
	 */
	public PPSMobileStatus(Context context) {
		this.context = context;
		List<String> list = getAdress();
		if (list != null && list.size() > 0) {
			for (String url : list) {
				connection(url, 1);
			}
			list.clear();
			saveAdress(list);

		}
	}


	private void connection(final String url, final int count) {
		// Non-network URLs are dropped without a request or a log entry.
		if (URLUtil.isNetworkUrl(url)) {
			if (PPSConfigManager.isDebug){
				Log.i(PPSPlatform.TAG, url);
			}
			StringRequest request = new StringRequest(url, null,new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							if (PPSConfigManager.isDebug){
								Log.i(PPSPlatform.TAG, "AD RESULT => " + response);
							}
							PPSLog.writeToSqlite(PPSUserManager.GAME_ID, url,"success");
						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					PPSLog.writeToSqlite(PPSUserManager.GAME_ID, url,
							"faile" + count);
					// For example, count 3 fails, so count 4 is tried; if that fails too, the URL
					// is appended to the saved list.
					if (count <= retryCount) {
						connection(url, count + 1);
					} else {
						List<String> list = getAdress();
						if (list != null) {
							list.add(url);
							saveAdress(list);
						}
					}
				}
			});
			request.setTag("sendAD");
			PPSGameApiConfig.getRequestQueue(context).add(request);
		}

	}

	/**
	 * 获取地址
	 * 
	 * @return
	 */
	private List<String> getAdress() {
		SharedPreferences sp = context.getSharedPreferences(
				"ppsadvertisement", Context.MODE_PRIVATE);
		String json = sp.getString("advertisement", "");
		List<String> list = new ArrayList<String>();
		if (json.length() > 0) {
			// Splits on the same separator saveAdress joins with; an empty stored value returns an
			// empty list.
			String[] array = json.split("\u2211");
			if (array.length > 0) {
				for (String item : array) {
					list.add(item);
				}
			} else {
				return list;
			}
		} else {
			return list;
		}

		return list;
	}

	/**
	 * 获取当前设备信息
	 * 
	 * @return
	 */
	private String getDeviceVersion() {
		String result = String.valueOf(android.os.Build.VERSION.RELEASE);
		if (result == null) {
			result = "";
		}
		return result;
	}

	
	/**
	 * 保存广告链接
	 * 
	 * @param list
	 */
	private void saveAdress(List<String> list) {
		// Joins with no trailing separator: ["a","b"] becomes "a" + separator + "b", and an empty
		// list stores "", which getAdress reads back as empty.
		StringBuffer buffer = new StringBuffer();
		for (int index = 0; index < list.size(); index++) {
			buffer.append(list.get(index));
			if (index != list.size() - 1) {
				buffer.append("\u2211");
			}
		}
		SharedPreferences sp = context.getSharedPreferences(
				"ppsadvertisement", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("advertisement", buffer.toString());
		edit.commit();
	}
	
	
	/**
	 * 启动激活事件
	 */
	public void activateEvent(){
		event("activate");
	}
	
	public void event(String data_type,String gameid){
	}
	
	
	/**
	 * 发送事件
	 * @param data_type
	 */
	public void event(String data_type){
		PPSUser user = PPSGameLoginApi.getUser();
		// Without a logged-in user, user_id is sent empty.
		String userid = "";
		if(user!=null){
			userid = user.uid;
		}
		
		userid = userid.trim();
		String game_id =  PPSUserManager.GAME_ID.trim();
		String servid = PPSUserManager.SERVER_ID.trim();
		// Spaces in the model name become underscores, e.g. "Pixel 7" becomes "Pixel_7".
		String device_type = android.os.Build.MODEL.trim().replace(" ", "_");
		String deviceid = PPSUUID.getLocalUUID(context).trim();
		String deviceVersion = getDeviceVersion().trim();		
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("m", "mdads");
		params.put("c", "index");
		// The test flag only changes act; every other parameter is the same.
		if(PPSConfigManager.adIsTest()){
			params.put("act", "installed_test");
		}else{
			params.put("act", "installed");
		}
		
		
		params.put("source", SOURCE);
		params.put("data_type", data_type);
		params.put("user_id", userid);
		params.put("game_id", game_id);
		params.put("server_id", servid);
		params.put("platform", PLATFORM);
		params.put("devicetype", device_type);
		params.put("prison_break", PRISON_BREAK);
		params.put("deviceid", deviceid);
		params.put("device_ver", deviceVersion);
		params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID.trim());
		params.put("imei", imei);
		// Adds a random value from 0 to 99999 to the query.
		String random = String.valueOf(new Random().nextInt(100000));
		params.put("random", random);
		// The parameters are encoded into the query string and sent as a GET request, starting at
		// attempt 1.
		String url = Request.getUrlWithQueryString(NOTIFICATIONURL, params, "UTF-8");
		connection(url, 1);
	}
	
	/**
	 * 打开事件
	 * @param game_id
	 */
	public void openWithAppId(String game_id){
		event("open");
	}
	
	/**
	 * 手机登录注册事件
	 */
	public void fastLoginEvent(){
		// Login, register and fast-login clear SERVER_ID before sending, so their events carry an
		// empty server_id.
		PPSUserManager.SERVER_ID = "";
		event("fast_login");
	}
	
	/**
	 * 登录事件
	 */
	public void loginEvent(){
		PPSUserManager.SERVER_ID = "";
		event("login");
	}
	
	/**
	 * 注册事件
	 */
	public void registerEvent(){
		PPSUserManager.SERVER_ID = "";
		event("register");
	}
	
	/**
	 * 进入大厅事件
	 */
	public void toGameEvent(){
		event("togame");
	}
	
	/**
	 * 游客激活事件
	 */
	public void guestActivateEvent(){
		event("guest_activate");
	}
	
	
	/**
	 * 激活后登录
	 */
	public void guestLoginEvent(){
		event("guest_login");
	}
	
	/**
	 * 进入大厅
	 */
	public void guestToGameEvent(){
		event("guest_togame");
	}
	
	
	/**
	 * 游客绑定事件
	 */
	public void guestBindEvent(){
		event("guest_bind");
	}
	
}
