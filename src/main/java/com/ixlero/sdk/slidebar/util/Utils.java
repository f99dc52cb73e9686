/*
 * Helpers around a separate slidebar app package, whose version checks combine the installed app,
 * a version code in string resources and a downloaded APK on external storage. downPPSSlidebarApk
 * writes ppsslidebar.apk into the directory that getApkVersion, ifCanInstallNewApk and
 * installNewApk(Context) read. Both download methods stream to a .tmp file and check its MD5 with
 * getFileMD5, and only then rename it and broadcast completion. Other helpers sign parameter maps
 * with MD5, launch apps or URLs, and store failed uploads in SlidebarDB for sendFailInfoRequest to
 * resend on a background thread.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.slidebar.database.SlidebarDB;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.twmacinta.util.MD5;
import com.ixlero.sdk.slidebar.module.User;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Utils {

	/**
	 * Package queried by getLastSlidebarVersionCode, ifCanGotoNewSlidebar and ifCanInstallNewApk.
	 */
	public static final String slidebar_package_name = "com.ixlero.slidebar";

	/**
	 * Used by sign when the caller passes a null or blank key.
	 */
	private static final String t_secretKey = "YOUR_SECRET_KEY";

	/**
	 * Each array entry is split on commas, and the method returns the first field of the first
	 * entry whose second field equals the upper-cased SIM country ISO. For example, SIM 'us' with
	 * entry 'abc,US' gives 'abc'. No match, or any exception such as an entry without a comma,
	 * returns "".
	 */
	public static String GetCountryCode(Context mContext) {
		try {
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String countryCode = tm.getSimCountryIso().toUpperCase();

			String[] contryArray = mContext.getResources().getStringArray(PPSResourcesUtil.getArrayId(mContext,"slidebar_all_countrycodes"));
			for (int i = 0; i < contryArray.length; i++) {
				String[] contry = contryArray[i].split(",");
				if (contry[1].trim().equals(countryCode.trim())) {
					return contry[0];
				}
			}
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 判断包名为$fullPackageName的应用在手机中存在的情况
	 */
	public static boolean checkApkExist(Context context, String fullPackageName) {
		boolean exist = false;

		// A null or empty name returns false without a lookup; GET_UNINSTALLED_PACKAGES also
		// counts packages uninstalled with their data kept.
		if (fullPackageName == null || "".equals(fullPackageName)) {
			exist = false;
		} else {
			try {
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(fullPackageName,
								PackageManager.GET_UNINSTALLED_PACKAGES);
				if (info != null) {
					return true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				exist = false;
			}
		}
		return exist;
	}

	public static synchronized void downPPSSlidebarApk(String url, String md5,
			Context context) {
		try {
			// The 15-second wait runs while holding the Utils class lock, which
			// downPPSSlidebarPlug also takes, so call this off the main thread. The two downloads
			// never overlap.
			Thread.sleep(15 * 1000);
			String sdPath = Environment.getExternalStorageDirectory() + "/ppsslidebar/apk/";
			URL myfileUrl = new URL(url);
			URLConnection conn = myfileUrl.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is != null) {
				File file = new File(sdPath);
				if (!file.exists()) {
					file.mkdirs();
				}

				File tmpFile = new File(sdPath + "ppsslidebar.tmp");
				if (tmpFile.exists()) {
					tmpFile.delete();
				}

				FileOutputStream fos = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[1024];
				int num;
				while ((num = is.read(buffer)) > 0) {
					fos.write(buffer, 0, num);
				}
				is.close();
				fos.close();

				// On a checksum mismatch the temporary file is deleted and no broadcast is sent,
				// so an earlier ppsslidebar.apk stays in place.
				if (!md5.equalsIgnoreCase(getFileMD5(tmpFile))) {
					// MD5 校验不通过
					tmpFile.delete();
					return;
				}

				File newFile = new File(sdPath + "ppsslidebar.apk");
				if (newFile.exists()) {
					newFile.delete();
				}

				tmpFile.renameTo(newFile);

				// 通知 下载完毕
				Intent intent = new Intent();
				intent.setAction(SlidebarHomeFragement.ppsslidebar_download_complete);
				context.sendBroadcast(intent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载独立功能插件包，MD5 校验通过后保存为 key.apk，并广播下载进度
	 */
	public static synchronized void downPPSSlidebarPlug(String url, String md5,
			String key, Context context) {
		// A blank URL does nothing. The key names the files <key>.tmp and <key>.apk in the plug
		// directory.
		if (!StringUtil.isEmpty(url)) {
			try {
				String sdPath = Environment.getExternalStorageDirectory()
						+ "/ppsslidebar/plug/";
				File file = new File(sdPath);
				if (!file.exists()) {
					file.mkdirs();
				}

				String tmpFileName = key + ".tmp";
				// Both file names are canonicalized before any connection; a key such as '../a'
				// resolves outside the plug directory, and the method returns.
				if (!isInsideDir(file, new File(sdPath + tmpFileName))
						|| !isInsideDir(file, new File(sdPath + key + ".apk"))) {
					return;
				}
				URL myfileUrl = new URL(url);
				URLConnection conn = myfileUrl.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is != null) {
					file = new File(sdPath);
					if (!file.exists()) {
						file.mkdirs();
					}

					File tmpFile = new File(sdPath + tmpFileName);
					if (tmpFile.exists()) {
						tmpFile.delete();
					}

					FileOutputStream fos = new FileOutputStream(tmpFile);
					byte[] buffer = new byte[1024];
					int num;
					LogUtil.e("下载开始");
					// getContentLength is -1 when the length is unknown, so currentLength <
					// maxLength never holds and only the final 100 broadcast is sent.
					int maxLength = conn.getContentLength();
					int currentLength = 0;
					while ((num = is.read(buffer)) > 0) {
						fos.write(buffer, 0, num);
						currentLength += num;
						try{
							System.out.println("currentLength="+currentLength+"//maxLength="+maxLength);
							// Progress is the percentage of bytes read, e.g. 512 of 1024 gives 50.
							// It is held to 99 so that 100 is broadcast only after the checksum
							// passes, and receivers tell downloads apart by the down_url extra.
							if (currentLength < maxLength) {
								int progress=(int)(((float)currentLength/maxLength)*100);
								if (progress==100) {
									progress=99;
								}
								Intent intent = new Intent();
								intent.setAction("com.ixlero.sdk.slidebar.functiondownpro.msg");
								intent.putExtra("pro", progress);
								intent.putExtra("down_url", url);
								context.sendBroadcast(intent);
							}
							}catch(Exception e){
					
							}
					}
					is.close();
					fos.close();
	                LogUtil.e("下载结束");
					if (!md5.equalsIgnoreCase(getFileMD5(tmpFile))) {
						// MD5 校验不通过
						tmpFile.delete();
						return;
					}

					File newFile = new File(sdPath + key + ".apk");
					if (newFile.exists()) {
						newFile.delete();
					}

					tmpFile.renameTo(newFile);
					LogUtil.e("plug文件可用");
					// 通知 下载完毕
					Intent intent = new Intent();
					intent.setAction("com.ixlero.sdk.slidebar.functiondownpro.msg");
					intent.putExtra("pro", 100);
					intent.putExtra("down_url", url);
					context.sendBroadcast(intent);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The trailing separator stops a sibling such as plug2 from passing the prefix test against
	 * plug.
	 */
	private static boolean isInsideDir(File dir, File target) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns -1 when the context is null, the cached APK is missing, or the package manager
	 * cannot read it.
	 */
	public static int getApkVersion(Context context) {
		int versionCode = -1;
		if (context != null) {
			try {
				String sdPath = Environment.getExternalStorageDirectory()
						+ "/ppsslidebar/apk/";
				String apkPath = sdPath + "ppsslidebar.apk";
				File file = new File(apkPath);
				if (file.exists()) {
					PackageManager pm = context.getPackageManager();
					PackageInfo info = pm.getPackageArchiveInfo(apkPath,
							PackageManager.GET_ACTIVITIES);
					if (info != null) {
						versionCode = info.versionCode;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/**
	 * 获取本手机中指定应用的versioncode
	 * 
	 * @return 不存在该应用 返回 -1
	 */
	public static int getAppVersionCodeBypackageName(Context context,
			String packageName) {
		int appCode = -1;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);

			if (info != null) {
				appCode = info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return appCode;
	}

	/**
	 * Returns "" for anything that is not a regular file, so the callers' equalsIgnoreCase test
	 * against an expected digest fails. The letter case of the expected digest does not matter.
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return "";
		}

		MD5 m5 = new MD5();
		String hash = "";
		try {
			hash = MD5.asHex(m5.getHash(file));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return hash;

	}

	/**
	 * 返回已安装应用、配置文件和缓存apk三者中最大的版本号
	 */
	public static int getLastSlidebarVersionCode(Context context) {
		// 已安装 slidebar 的版本号
		int code = -1;
		int localCode = Utils.getAppVersionCodeBypackageName(context,
				Utils.slidebar_package_name);

		// 获取配置文件中的versionCode
		int selfCode = Integer.parseInt(context.getString(PPSResourcesUtil
				.getStringId(context, "slidebar_versioncode")));

		// 获取缓存中apk的版本
		int apkVersionCode = getApkVersion(context);

		// For example, not installed (-1), resource 5 and cached APK 7 give 7. A non-integer
		// slidebar_versioncode resource throws NumberFormatException out of this method, since
		// nothing here catches it.
		code = Math.max(Math.max(localCode, selfCode), apkVersionCode);

		return code;
	}

	public static String getPPSToken(Map<String, String> params,
			String token_key) {
		String token = "";
		try {
			// Adds key to the caller's own map, so the map is changed after the call; TreeMap then
			// orders the entries by key.
			params.put("key", token_key);
			SortedMap<String, String> sortedParams = new TreeMap<String, String>(
					params);
			StringBuilder sb = new StringBuilder();
			Set<?> es = sortedParams.keySet();
			Iterator<?> it = es.iterator();
			while (it.hasNext()) {
				String k = (String) it.next();
				// URLEncoder.encode(String) uses the platform default charset. Entries whose
				// encoded value is blank are skipped, so {a='x y', b='2'} with key 'k' gives
				// 'a=x+y&b=2&key=k'.
				String val = URLEncoder.encode(sortedParams.get(k));
				if (!StringUtil.isEmpty(val)) {
					sb.append(k).append("=").append(val).append("&");
				}
			}

			String source = "";
			if (sb.toString().endsWith("&")) {
				source = sb.toString().substring(0, sb.length() - 1);
			}
			MD5 m5 = new MD5();
			m5.Update(source, "utf-8");
			token = m5.asHex();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 判断是否可以跳转至新slidebar
	 */
	public static boolean ifCanGotoNewSlidebar(Context context) {
		boolean b = false;
		int localCode = Utils.getAppVersionCodeBypackageName(context,
				Utils.slidebar_package_name);

		// 获取配置文件中的versionCode
		int selfCode = Integer.parseInt(context.getString(PPSResourcesUtil
				.getStringId(context, "slidebar_versioncode")));

		// True only when the slidebar app is installed with a version code above the resource
		// value; equal versions return false.
		if (localCode != -1 && localCode > selfCode) {
			b = true;
		}

		return b;
	}

	// 判断是否可以安装apk，判断的标准就是 如果缓存中apk的版本 高于 本手机中应用版本和配置文件中versioncode中的最大值
	public static boolean ifCanInstallNewApk(Context context) {
		boolean b = false;
		if (context == null) {
			return b;
		}
		try {
			String sdPath = Environment.getExternalStorageDirectory()
					+ "/ppsslidebar/apk/";
			String apkPath = sdPath + "ppsslidebar.apk";

			File file = new File(apkPath);

			if (file.exists()) {
				// 获取配置文件中的versionCode
				int selfCode = Integer.parseInt(context
						.getString(PPSResourcesUtil.getStringId(context,"slidebar_versioncode")));
				int code = getAppVersionCodeBypackageName(context,
						slidebar_package_name);
				int apkVersionCode = getApkVersion(context);

				LogUtil.e("selfCode=" + selfCode + "///code=" + code
						+ "///apkVersionCode=" + apkVersionCode);
				System.out.println("selfCode=" + selfCode + "///code=" + code
						+ "///apkVersionCode=" + apkVersionCode);

				// The cached APK must be strictly newer than both the resource version and the
				// installed one (-1 when absent). Any exception, including a non-integer resource,
				// returns false.
				if (apkVersionCode > Math.max(selfCode, code)) {
					b = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	public static void installNewApk(Context context) {
		String sdPath = Environment.getExternalStorageDirectory()
				+ "/ppsslidebar/apk/";
		String apkPath = sdPath + "ppsslidebar.apk";
		// With root, PackageUtils.install runs and its result callback is ignored; otherwise
		// installNormal is used. The path matches the file that downPPSSlidebarApk writes.
		if (ShellUtils.checkRootPermission()) {
			PackageUtils.install(context, apkPath,
					new PackageUtils.InstallResultCallback() {
						@Override
						public void resultCallback(int result) {
						}
					});
		} else {
			PackageUtils.installNormal(context, apkPath);
		}
	}

	public static void installNewApk(Context context, String apkPath) {
		if (ShellUtils.checkRootPermission()) {
			PackageUtils.install(context, apkPath,
					new PackageUtils.InstallResultCallback() {
						@Override
						public void resultCallback(int result) {
						}
					});
		} else {
			PackageUtils.installNormal(context, apkPath);
		}
	}

	/**
	 * 判断包名为$fullPackageName的应用在手机中存在的情况
	 */
	public static boolean isAppInstalled(Context context,
			String appFullPackageName) {
		try {
			List<PackageInfo> packages = context
					.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < packages.size(); i++) {
				// Compares names case-insensitively across all installed packages, unlike the
				// exact lookup in checkApkExist.
				if (packages.get(i).packageName.equalsIgnoreCase(appFullPackageName)) {
					return true;
				}
			}
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public static void launchApp(Context context, String appFullPackageName) {
		try {
			// getLaunchIntentForPackage returns null when the package has no launcher activity.
			// Any exception from the lookup or the start is caught and printed.
			Intent i = context.getPackageManager().getLaunchIntentForPackage(
					appFullPackageName);
			context.startActivity(i);
		} catch(Exception e) {
			e.printStackTrace();

		}
	}
	
	public static void launchBrowser(Context context, String homeurl) {
		try {
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(homeurl);
			// NEW_TASK lets a non-activity context start the viewer.
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent2.setData(uri);
			context.startActivity(intent2);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存上传数据失败的接口
	 *  @param context
	 */
	public static void saveFailInfoToDB(final Context context,String url){
		//每次上传数据超时的时候，会在这里把失败信息存入本地数据库
		String charset = "utf-8";
		String 	str= PostDataUtil.timeoutPostUrl+"&";
		try {
			str += "charset" + "=" + charset + "&";
			str += "gameid" + "=" + User.getInstance().gameId + "&";
			// Only the phone model, network type and time are URL-encoded; url goes in as given.
			// If an encoding call throws, the partly built string is still stored.
			str += "off_url" + "=" + url + "&";
			str += "off_type" + "=" + "1" + "&";
			str += "phone_type" + "=" + URLEncoder.encode(Build.MODEL,charset)+"&";
			str += "net_type" + "=" + URLEncoder.encode(HttpUtils.getNetworkType(context),charset)+"&";
			str += "off_time" + "=" + URLEncoder.encode(DateUtil.getTodayDetail(),charset);
		} catch(Exception e) {
			e.printStackTrace();
		}

		SlidebarDB.getInstance(context).insertFailInfo(str);
	}
	
	/**
	 * 上传服务器失败的接口
	 */
	public static void sendFailInfoRequest(final Context context){
		// Runs on a new thread and posts each stored entry through PostDataUtil.timeoutPost, in
		// the order getFailInfo returns them.
		new Thread(new Runnable(){
			public void run(){
				try {
					List<String> infos = SlidebarDB.getInstance(context).getFailInfo();
		    		if(infos!=null&&infos.size()>0){
		    			for(String url : infos){
		    				PostDataUtil.timeoutPost(context, url);
		    			}
		    		}
				} catch(Exception e) {
					e.printStackTrace();
				}	
			}
		}).start();
	}

	public static String sign(Map<String, String> params, String secretKey) {
		SortedMap<String, String> treeMap = new TreeMap<String, String>(params);
		StringBuilder sb = new StringBuilder();
		if (StringUtil.isEmpty(secretKey)) {
			secretKey = t_secretKey;
		}

		// Each sorted entry adds key=value|, with a null or blank value written as empty, unlike
		// getPPSToken, which drops such entries. For example, {a=1, b=''} with secret s hashes
		// 'a=1|b=|s' as UTF-8.
		for (Iterator<?> it = treeMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			String v = (String) treeMap.get(key);
			sb.append(key)
					.append("=")
					.append(StringUtil.isEmpty(v) ? "" : v)
					.append("|");
		}

		String signStr = "";
		try {
			signStr = MD5.asHex(sb.append(secretKey).toString()
					.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return signStr;
	}

	public static void startDownload(Context context, String url) {
		try {
			// Unlike launchBrowser, no FLAG_ACTIVITY_NEW_TASK is added; any exception is printed.
			Uri uri = Uri.parse(url);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
