/*
 * Reads device, system and app values for the SDK; the telephony, Wi-Fi and package getters catch
 * any exception, such as a missing permission, and fall back to an empty string rather than null,
 * while isInstallSim gives false when the telephony service is absent.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.openudid.PPSUUID;

import java.nio.charset.Charset;

/**
 * 设备信息。取不到的值返回空串，不返回null
 */
public class DeviceInfo {

	/**
	 * 是否装有可用的SIM卡
	 */
	public static boolean isInstallSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a READY card counts; absent, locked or not-yet-ready cards all give false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getPhoneImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getSIMImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			if (imsi != null) {
				return imsi;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getUDID(Context context) {
		// Delegates to PPSUUID, so unlike the other getters this one has no empty-string fallback
		// here.
		return PPSUUID.getLocalUUID(context);
	}

	public static String getOS() {
		return "android";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
	}

	public static String getAppVersion(Context context) {
		try {
			// versionName is optional in the manifest and can be null, hence the check.
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (version != null) {
				return version;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getCharset() {
		// Name of the default charset, e.g. UTF-8 on Android.
		return Charset.defaultCharset().name();
	}
}
