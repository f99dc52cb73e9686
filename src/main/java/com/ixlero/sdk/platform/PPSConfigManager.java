/*
 * Holds SDK-wide static configuration: the init flag, the debug flag, the listener, the dev-server
 * choice, and a test switch read from external storage when the class loads. setInitSDK marks the
 * SDK initialized and adds a launcher shortcut if none is found. It then starts payment setup for
 * the default country: Google Billing or the Taiwan payment list for Taiwan, the general list
 * otherwise. The role/server id setter here and the event reporters in PPSAdManager check
 * isInitSDK and return 9 until setInitSDK has stored true.
 */
package com.ixlero.sdk.platform;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;

import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.payment.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class PPSConfigManager {

	/**
	 * While this is false, the id setter and event reporters return code 9.
	 */
	private static boolean isInitSDK = false;

	public static boolean isDebug = false;
	/**
	 * Starts true. verifyServerIdIsDev may overwrite it from the manifest, and once it is false
	 * the manifest is no longer consulted until setDev sets it true again.
	 */
	private static boolean isDev = true;
	private static PPSPlatformListener listener;

	// 是否是测试
	private static boolean adPostTest = false;

	static {
		// Runs once at class load. The test switch is true only when ppsgame/config.properties
		// exists under external storage and its development property parses as true. For example,
		// development=TRUE gives true, while development=yes, or a missing directory, file or
		// property, gives false.
		boolean result = false;
		if (!GeneraryUsing.verifyUnmountedSDCard())
			result = false;
		File extPath = Environment.getExternalStorageDirectory();
		// 存放测试开关配置文件的目录
		File ppsgameDir = new File(extPath.getPath() + "/ppsgame");
		if (!ppsgameDir.exists()) {
			result = false;
		} else {
			String ppsgameconfig = ppsgameDir.getPath() + "/config.properties";
			File ppsgameFile = new File(ppsgameconfig);
			if (!ppsgameFile.exists())
				result = false;
			else {
				try {
					FileInputStream in = new FileInputStream(ppsgameFile);
					Properties ppsgameProperties = new Properties();
					// If loading throws, the exception is printed and the flag stays false.
					ppsgameProperties.load(in);
					result = Boolean.valueOf(ppsgameProperties.getProperty("development", "false"));
					in.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		adPostTest = result;
	}

	public static boolean adIsTest() {
		return adPostTest;
	}

	public static PPSPlatformListener getListener() {
		return listener;
	}

	public static void setListener(PPSPlatformListener listener) {
		PPSConfigManager.listener = listener;
	}

	public static boolean isInitSDK() {
		return isInitSDK;
	}

	public static void setInitSDK(Context context, boolean isInitSDK) {
		PPSConfigManager.isInitSDK = isInitSDK;
		// The shortcut check runs on every call, including a call that passes false.
		if (!PPSConfigManager.hasShortcut(context)) {
			PPSConfigManager.createShortcut(context);
		}
		if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
			// Google Billing
			if (PPSPaymetManager.isGoogleBilling) {

				PPSGameGoogleBilling.getIntence().googlePlayInit(context);

			} else {
				PPSPaymetManager.loadingTwPaymentType(context, null);
			}
		} else {
			PPSPaymetManager.loadingPaymentType(context, null);
		}

	}

	public static boolean isDev() {
		return isDev;
	}

	public static void setDev(boolean isDev) {
		PPSConfigManager.isDev = isDev;
	}

	/**
	 * Returns the cached isDev. While it is true, the manifest's isDevServerId meta-data is
	 * re-read and may replace it; for example, isDevServerId=false switches it to false for all
	 * later calls.
	 */
	public static boolean verifyServerIdIsDev(Context context) {
		if (isDebug)
			Log.i(PPSPlatform.TAG, "verifyServerIdIsDev " + isDev);
		if (isDev) {
			ApplicationInfo appInfo;
			try {
				appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				if (appInfo.metaData != null && appInfo.metaData.containsKey("isDevServerId"))
					isDev = appInfo.metaData.getBoolean("isDevServerId");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return isDev;
	}

	/**
	 * 公共的设置接口。
	 * @param roleId
	 *            游戏角色ID
	 * @param serverId
	 *            游戏服务器ID
	 * @return 成功返回10，未初始化返回9，角色ID错误返回5，服务器ID错误返回4；
	 */
	public static int setRoleIdAndServerId(Context context, String roleId, String serverId) {
		int code = 10;
		boolean isInit = PPSConfigManager.isInitSDK();
		if (isInit) {
			if (isDebug)
				Log.i(PPSPlatform.TAG, "setRoleIdAndServerId");
			try {
				// The role id is checked and stored before the server id. A bad server id
				// therefore returns 4 with ROLE_ID already updated, and a bad role id returns 5
				// with both server id fields untouched.
				DataVerification.verifyRoleId(roleId);
				PPSUserManager.ROLE_ID = roleId;
				if(PPSConfigManager.verifyServerIdIsDev(context)) {
					PPSUserManager.SERVER_ID = "";
					PPSUserManager.DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
				} else {
					PPSUserManager.DEV_SERVER_ID = "";
					PPSUserManager.SERVER_ID = DataVerification.verifyServerId(serverId);
				}
			} catch (RoleIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_roleid_invalid"));
				code = 5;
			} catch (ServerIdException e) {
				Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(context, "ppsgame_payment_serverid_invalid"));
				code = 4;
			}
		} else
			code = 9;
		return code;
	}

	public static boolean acitivityIsTop(Context context, Class<?> c) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Compares the class name of the top activity in the most recent task with c's fully
		// qualified name.
		ComponentName componentname = mActivityManager.getRunningTasks(1).get(0).topActivity;
		if (componentname.getClassName().equals(c.getName())) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasShortcut(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		PackageManager pm = context.getPackageManager();
		String title = (String) pm.getApplicationLabel(ai);
		// Starts true, so setInitSDK skips creating a shortcut when no launcher provider is found
		// or the query throws.
		boolean result = true;
		try {
			String AUTHORITY = getAuthorityFromPermission(context,
					"com.android.launcher.permission.READ_SETTINGS");
			if (AUTHORITY != null) {
				// Looks in the launcher's favorites table for rows whose title equals the app
				// label; any matching row counts as an existing shortcut.
				final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
				Cursor c = context.getContentResolver().query(CONTENT_URI,
						new String[] { "title", "iconResource" }, "title=?", new String[] { title }, null);
				if (c != null && c.getCount() > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Scans each installed package's providers and returns the authority of the first provider
	 * whose read or write permission equals the given name. Returns null if none match or if the
	 * name is null.
	 */
	public static String getAuthorityFromPermission(Context context, String permission) {
		if (permission == null) {
			return null;
		}
		List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos != null) {
			for (PackageInfo info : packInfos) {
				ProviderInfo[] providers = info.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						if (permission.equals(provider.readPermission)) {
							return provider.authority;
						}
						if (permission.equals(provider.writePermission)) {
							return provider.authority;
						}
					}
				}
			}
		}
		return null;
	}

	public static void createShortcut(Context c) {
		ApplicationInfo ai = c.getApplicationInfo();
		PackageManager pm = c.getPackageManager();
		String appName = (String) pm.getApplicationLabel(ai);
		Intent i = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		i.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		// The duplicate extra set to false asks the launcher not to add a second shortcut with the
		// same name.
		i.putExtra("duplicate", false);
		i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, pm.getLaunchIntentForPackage(c.getPackageName()));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(c, ai.icon);
		i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		c.sendBroadcast(i);
	}

	public static void deleteShortcut(Context c) {
		ApplicationInfo ai = c.getApplicationInfo();
		PackageManager pm = c.getPackageManager();
		String appName = (String) pm.getApplicationLabel(ai);
		// Uses the same name and launch intent that createShortcut sends, so the launcher can
		// match the shortcut it added.
		Intent i = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		i.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, pm.getLaunchIntentForPackage(c.getPackageName()));
		c.sendBroadcast(i);
	}
}
