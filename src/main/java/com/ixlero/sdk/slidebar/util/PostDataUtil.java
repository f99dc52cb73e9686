/*
 * Reports slidebar events. post sends click statistics asynchronously, with the current game id,
 * uid and version name added to the caller's pairs. timeoutPost resends one stored failed request
 * on the calling thread, and deletes its database record once the server answers 200.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;

import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.module.User;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 侧边栏的数据上报：点击统计和请求失败记录的补发
 */
public class PostDataUtil {

	/** 点击统计地址 */
	private static final String postUrl = "http://stats.example/sidebar_stat.php?action=sidebar_click";

	/** 请求失败记录的上报地址，Utils.saveFailInfoToDB在其后拼接参数 */
	public static String timeoutPostUrl = "http://stats.example/sidebar_stat.php?action=sidebar_offline";

	/**
	 * 点击统计，参数为成对的key、value，例如 "position","9" 或 "card_id",id,"position","10"
	 */
	public static void post(Context context, String... keyValues) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Pairs are read two at a time, and an odd trailing key is dropped; for example,
		// ("position","9","x") sends only position=9.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		params.put("game_id", User.getInstance().gameId);
		params.put("uid", User.getInstance().uid);
		params.put("versioname", PPSResourcesUtil.getStringByName(context, "slidebar_versionname"));
		// The plain response handler does nothing with the answer, so a failed report is not
		// recorded here.
		client.get(postUrl, params, new AsyncHttpResponseHandler());
	}

	/**
	 * 补发一条失败记录，成功后从数据库删除（在子线程中调用）
	 */
	public static void timeoutPost(Context context, String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The 10-second connect and read timeouts bound how long the calling thread can block.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			// Only HTTP 200 deletes the record; any other status or exception leaves it in the
			// database.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				SlidebarDB.getInstance(context).delFailInfo(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
