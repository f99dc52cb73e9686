/*
 * Network helpers: connection checks, a readable network-type label, and crash-log reporting. The
 * crash path starts in checkWhetherNeedUploadCrashFile: when the file named by
 * SlidebarGlobleData.crashFileName exists, it fetches a key asynchronously with FinalHttp. If the
 * reply is all digits, it derives a token via encryptStr and MD5.toMd5 and passes it to
 * uploadCrashFile. That method gzips the file and POSTs it with the token in the query string,
 * deleting the file only on HTTP 200, so a failed upload is attempted again on a later check.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 网络相关工具类
 * 
 */
public class HttpUtils {

	/**
	 * 判断网络是否正常
	 * 
	 * @param context
	 * @return 网络是否连接
	 */
	public static boolean isOnline(Context context) {
		// An exception while querying, such as a SecurityException without the network-state
		// permission, makes this return true; only a null or disconnected active network returns
		// false.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

	/***
	 * 判断有么有wifi连接
	 * 
	 * @param context
	 * @return 有无wifi连接
	 */
	public static boolean isWifiLine(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Asks about the Wi-Fi network itself rather than the active one, so this can be true
		// while mobile data is the default route.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断有无移动信号连接
	 * 
	 * @param context
	 * @return 有无移动信号连接
	 */
	public static boolean isMobieLine(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (info.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 加密算法
	 * 
	 * @param txt
	 */
	public static String encryptStr(String txt) {
		// Shorter inputs give an empty string; the length check also keeps the insert at offset 5
		// inside the buffer.
		if (txt.length() < 6)
			return "";
		// Example: abcdef reverses to fedcba, then alternating +1/-1 per index gives gdebc`, the
		// inserts give 5RbQ+gdebcUk0f3`, and the suffix gives 5RbQ+gdebcUk0f3`7dmT8.
		txt = new StringBuffer(txt).reverse().toString();
		char[] pas = txt.toCharArray();
		for (int i = 0; i < pas.length; i++) {
			if (i % 2 == 0) {
				pas[i] = (char) ((char) pas[i] + 1);
			} else {
				pas[i] = (char) ((char) pas[i] - 1);
			}
		}
		StringBuffer pp = new StringBuffer(new String(pas));
		pp.insert(5, "Uk0f3");
		pp.insert(0, "5RbQ+");
		pp.append("7dmT8");
		return pp.toString();
	}

	/**
	 * 将crash报错提交至服务器
	 * 
	 * @param txt
	 *            上传所用的key
	 * @param context
	 */
	public static void uploadCrashFile(String txt, Context context) {
		try {
			// The token travels as the key query parameter, the version comes from the
			// slidebar_versionname string resource, and the gzipped crash file is the request
			// body.
			String crashUpUrl = "http://stats.example/crash.php?action=slidebar_crash"
					+ "&key="
					+ encryptStr(txt)
					+ "&remark=ppsgamesliderbar&module=sliderbar&sysinfo=android&project=ppsgamesliderbar"
					+ "&partner=&onlykey=ONLYKEY_PLACEHOLDER&version="
					+ PPSResourcesUtil.getStringByName(context,
							"slidebar_versionname") + "&charset=utf-8";
			URL url = new URL(crashUpUrl);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setDoOutput(true);
			http.setDoInput(true);
			http.setRequestMethod("POST");

			// The whole file is read and compressed in memory, and Content-length is set from the
			// compressed size, not the file size.
			byte[] data = GZipUtils.compress(GZipUtils.getByte(new File(
					SlidebarGlobleData.crashFileName)));

			http.setRequestProperty("Content-length",
					String.valueOf(data.length));
			http.setRequestProperty("Content-Type", "application/octet-stream");
			http.setRequestProperty("Connection", "Keep-Alive");
			http.setRequestProperty("Charset", "UTF-8");
			OutputStream out = http.getOutputStream();
			out.write(data);
			out.close();
			// Deleting only on 200 keeps the file for the next check after any failure; an
			// exception skips deletion and is only printed.
			if (HttpURLConnection.HTTP_OK == http.getResponseCode()) {
				GZipUtils.deleteFile(new File(SlidebarGlobleData.crashFileName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 * 判断网络是否为2g
	 * 
	 * @param context
	 */
	public static boolean is2Gnetwork(Context context) {
		// True only when the label ends in 2G, which getNetworkType appends for mobile GPRS, EDGE,
		// or CDMA subtypes whose name lacks EVDO.
		String type = getNetworkType(context);
		if (StringUtil.isEmpty(type)) {
			return false;
		} else {
			if (type.endsWith("2G")) {
				return true;
			} else {// 有可能是4G或者是3G
				return false;
			}
		}

	}

	/**
	 * 判断网络类别
	 * 
	 * @param context
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		String netType = "";
		if (activeNetInfo != null) {

			// A mobile label is the operator name plus a generation, e.g. subtype HSDPA on
			// operator X gives X3G. Non-LTE subtypes outside the lists leave only the operator
			// name, and connection types not in the switch return an empty string.
			switch (activeNetInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				netType = context.getResources().getString(
						PPSResourcesUtil.getStringId(context,
								"slidebar_network_wifi"));
				break;

			case ConnectivityManager.TYPE_BLUETOOTH:
				netType = context.getResources().getString(
						PPSResourcesUtil.getStringId(context,
								"slidebar_network_bluetooth"));
				break;
			// 移动数据
			case ConnectivityManager.TYPE_MOBILE:
				TelephonyManager manager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					netType = manager.getSimOperatorName();
					String subtypeName = activeNetInfo.getSubtypeName();
					// The EVDO test runs first, and the !EVDO guard on CDMA keeps a name
					// containing both from falling into the 2G branch.
					if (subtypeName.contains("UMTS")
							|| subtypeName.contains("HSDPA")
							|| subtypeName.contains("EVDO")) {
						netType += "3G";
					} else if (subtypeName.contains("GPRS")
							|| subtypeName.contains("EDGE")
							|| (subtypeName.contains("CDMA") && !subtypeName.contains("EVDO"))) {
						netType += "2G";
					} else {
						if (activeNetInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
							netType += "4G";
						}
					}

				} catch (Exception e) {
					// Any failure, such as a null subtype name, replaces the partial label with
					// the unknown-network string.
					e.printStackTrace();
					netType = context.getResources().getString(
							PPSResourcesUtil.getStringId(context,
									"slidebar_network_unknown"));
				}
				break;

			default:
				break;
			}
		} else {
			netType = context.getResources().getString(
					PPSResourcesUtil.getStringId(context,
							"slidebar_network_none"));
		}

		return netType;
	}

	/*
	 * 是否需要上传crash文件
	 */
	public static void checkWhetherNeedUploadCrashFile(final Context context) {

		// Returns at once when there is no crash file, so no key request is made.
		File crashFile = new File(SlidebarGlobleData.crashFileName);
		if (!crashFile.exists()) {
			return;
		} else {
			FinalHttp http = new FinalHttp();
			String url = "http://stats.example/key.php";
			http.get(url, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object response) {

					String result = "";
					// The response may arrive as a JSONObject or another object; both are reduced
					// to text before the digit check.
					if (response instanceof JSONObject) {
						result = ((JSONObject) response).toString();

					} else {
						result = response.toString();
					}

					Pattern numberPattern = Pattern.compile("[0-9]*");
					String midStr = "";
					String endStr = "";
					// Only a reply made entirely of digits proceeds. The token is the MD5 of the
					// trimmed reply, a |, and the MD5 of encryptStr's output for that reply.
					boolean match = numberPattern.matcher(result.trim())
							.matches();
					if (match) { // 获取到key，开始上传
						midStr = encryptStr(result.trim());
						endStr = MD5.toMd5(result.trim() + "|"
								+ MD5.toMd5(midStr));
						// 获取key成功，上传
						uploadCrashFile(endStr, context);
					}

				}

			});
		}
	}

}
