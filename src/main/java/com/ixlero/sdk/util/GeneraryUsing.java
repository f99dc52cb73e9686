/*
 * Static helpers for an Android game SDK cover four areas: dialogs and toasts, login flags kept in
 * the "PPSUserInfo" shared preferences, an encrypted account cache on external storage, and
 * network checks. The cache is ppsgame/data.txt, one line holding a SimpleCrypto-encrypted JSON
 * map with the keys LastLoginName, AllLoginUser and gameids. AllLoginUser is itself a JSON map of
 * user name to encrypted password, and gameids holds game IDs joined by "∑". saveLoginUser and
 * saveMobileToken read the current values through getCacheDataByKey, build a new map and overwrite
 * the file through saveCacheDataToSDCard. Readers go through getCacheDataFromSDCard, which
 * decrypts and parses the file again on every call.
 */
package com.ixlero.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.widget.PPSGameDailog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

/**
 * 通用方法类
 * 
 */
public class GeneraryUsing {
	/** 本地缓存数据的加密密钥 */
	private static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";

	/**
	 * Use:创建平台Dialog
	 */
	public static void createPPSGameDialog(Context con, String msg,
			boolean isShowCancelButton,
			final PPSGameDailog.PPSGameDialogListener dialogListener) {
		// The message, listener and cancel-button state are all set before show(), so the dialog
		// is complete when it first appears.
		final PPSGameDailog dialog = new PPSGameDailog(con);
		dialog.setMessage(msg);
		dialog.setDialogListener(dialogListener);
		dialog.setCancelButtonShow(isShowCancelButton);
		dialog.show();
	}

	/**
	 * Use:创建 一个普通的Dialog
	 */
	public static AlertDialog.Builder createAlertDialog(Context context, String msg) {
		// Title and button text are looked up by resource name at runtime; the builder is returned
		// unshown, so the caller must still call show() or create(), and its positive button only
		// dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_dialog_title_normal"));
		builder.setPositiveButton(PPSResourcesUtil.getStringFormResouse(context, "ppsgame_dialog_commit"),
				new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		builder.setMessage(msg);
		return builder;
	}

	/**
	 * Use: ToastMessage 提示信息
	 */
	public static void showToast(Context context, String toastMessage) {
		// Shown centred on screen instead of at the default bottom position.
		Toast toast = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Use:自定义Toast--可带Logo
	 */
	public static void showWelcomeGame(final Context context,String userName) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent because the toast, not a view group, owns it.
		View layout = inflater.inflate(PPSResourcesUtil.getLayoutId(context,"pps_toast_view"), null);
		TextView toastText = (TextView) layout.findViewById(PPSResourcesUtil.getViewID(context,"ppsgame_toast_msg"));
		// The resource string is a format pattern, and String.format places userName into it.
		toastText.setText(String.format(PPSResourcesUtil.getStringFormResouse(context,"ppsgame_welcome_toast"),userName));
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		// Anchored to the top of the screen and moved 100 pixels down from there.
		toast.setGravity(Gravity.TOP, 0, 100);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Each character is drawn independently from the 36 lowercase letters and digits, so a length
	 * of 4 gives something like "a9k3"; a length of zero or less skips the loop and returns an
	 * empty string.
	 */
	public static String getRandomString(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random rand = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int random = rand.nextInt(chars.length());
			sb.append(chars.charAt(random));
		}
		return sb.toString();
	}

	/**
	 * Use:是否打开过PPS账户
	 * 
	 * @return
	 */
	public static boolean isFirstBoot(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install reports a first boot until
		// setFisrtBoot stores false.
		return sp.getBoolean("firstboot", true);
	}

	/**
	 * Use:设置是否是第一次启动程序
	 * @param isFirstBoot
	 */
	public static void setFisrtBoot(Context context, boolean isFirstBoot) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("firstboot", isFirstBoot);
		// commit() writes the preference synchronously before returning; its boolean result is not
		// checked.
		editor.commit();
	}

	/**
	 * Use:设置游客标识
	 * 
	 * @param isGuest
	 *            true:游客登陆
	 */
	public static void setGuestFlag(Context context, boolean isGuest) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("guestLoin", isGuest);
		editor.commit();
	}

	/**
	 * Use:获取当前是否为游客标识
	 * 
	 * @return
	 */
	public static boolean getGuestFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		// Defaults to false when the flag has never been written.
		return sp.getBoolean("guestLoin", false);
	}

	
	/**
	 * 获取用户登录有此用户的所有游戏
	 * @param context
	 * @return
	 */
	public static List<String> getFastLoginGameId(Context context) {
		// Returns null rather than an empty list when nothing is cached, so callers must check for
		// null.
		String gameids = getCacheDataByKey(context, "gameids");
		if(gameids == null || "".equals(gameids)) {
			return null;
		}else{
			List<String> game = new ArrayList<String>();
			// The IDs are split on "∑", the separator that saveLoginUser and saveMobileToken use
			// when they append; for example "101∑205" gives ["101", "205"].
			String[] games = gameids.split("∑");
			for(String g: games) {
				game.add(g);
			}
			return game;
		}
	}
	
	/**
	 * 获取用户上次登录账号
	 * 
	 * @param context
	 * @return
	 */
	public static String getLastLoginUser(Context context) {
		return getCacheDataByKey(context, "LastLoginName");
	}

	
	
	/**
	 * Every lookup decrypts and parses the whole file again; the result is null when storage is
	 * not mounted, the file is missing or unreadable, or the key is absent.
	 */
	public static String getCacheDataByKey(Context con, String key) {
		Map<String, String> data = getCacheDataFromSDCard(con);
		if(data != null && data.containsKey(key)){
			return data.get(key);
		}
		return null;
	}
	
	
	
	/**
	 * save在sd卡存的账号信息
	 * @param con
	 * @param content
	 */
	public static void saveCacheDataToSDCard(Context con,  String content) {
		// When external storage is not mounted nothing is written and no error reaches the caller.
		if (verifyUnmountedSDCard()) {
			File rootFile = Environment.getExternalStorageDirectory();
			File root = new File(rootFile.getPath() + "/ppsgame");
			if (!root.exists()) {
				root.mkdirs();
			}
			String path = root.getPath() + "/data.txt";
			File file = new File(path);
			BufferedWriter writer = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				// The content is encrypted before the FileWriter opens, and opening it truncates
				// the file, so if encryption throws, the previous file is left intact.
				String crContent = SimpleCrypto.encrypt(CRYPTO_KEY, content);
				// FileWriter without the append flag replaces the old content, so callers must
				// pass the complete map every time.
				writer = new BufferedWriter(new FileWriter(file));
				// No line break is added; readers take only the first line, so the encrypted text
				// must fit on one line.
				writer.write(crContent);
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * 从sd卡获取所有的账号信息
	 * @param con
	 * @return
	 */
	public static Map<String, String> getCacheDataFromSDCard(Context con) {
		Map<String, String> data = null;
		if (verifyUnmountedSDCard()) {
			File rootFile = Environment.getExternalStorageDirectory();
			File root = new File(rootFile.getPath() + "/ppsgame");
			// A missing directory means nothing was ever saved, so the method returns at once; any
			// read, decrypt or parse error also leaves data null.
			if (!root.exists())
				return null;
			String path = root.getPath() + "/data.txt";
			File file = new File(path);
			if (file.exists()) {
				BufferedReader reader = null;
				try {
					String dataTmp;
					reader = new BufferedReader(new InputStreamReader(
							new FileInputStream(file)));
					// Only the first line is decrypted, which matches the single line
					// saveCacheDataToSDCard writes.
					String line = reader.readLine();
					dataTmp = SimpleCrypto.decrypt(CRYPTO_KEY, line);
					Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
					data = gson.fromJson(dataTmp, new TypeToken<Map<String, String>>() {
					}.getType());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return data;
	}

	/**
	 * Use:设置是否自动登录
	 * 
	 * @param isAutoLogin
	 */
	public static void setIsAutoLogin(Context context, boolean isAutoLogin) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("autoLogin", isAutoLogin);
		editor.commit();
	}

	/**
	 * Use:获取是否自动登录
	 * 
	 * @return
	 */
	public static boolean getIsAutoLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		// Auto-login defaults to true when it has never been set.
		return sp.getBoolean("autoLogin", true);
	}

	/**
	 * Use:根据账号获取保存的密码
	 * @param context
	 * @return
	 */
	public static String getPasswordByUsername(Context context, String username) {
		// Returns "" rather than null for an empty name, an empty cache or an unknown user.
		if(username == null || "".equals(username)){
			return "";
		}else{
			String usernames = getCacheDataByKey(context, "AllLoginUser");
			if(usernames != null && usernames.trim().length() > 0) {
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				// AllLoginUser is a JSON object stored as a string inside the outer cache map, so
				// it needs a second parse.
				Map<String, String> us = gson.fromJson(usernames, new TypeToken<Map<String, String>>(){}.getType());
				if(us.containsKey(username)) {
					try {
						return SimpleCrypto.decrypt(CRYPTO_KEY, us.get(username));
					} catch (Exception e) {
						e.printStackTrace();
						// If decryption fails, the stored value is returned as it is; this matches
						// saveLoginUser, which keeps the plain password when its encryption fails.
						return us.get(username);
					}
				}else{
					return "";
				}
			}else{
				return "";
			}
		}
	}

	
	
	/**
	 * Use:对登录账号进行保存
	 * 
	 * @param userName
	 *            登录账号
	 * @param psw
	 *            账号密码 userName equals lastUserName 可以用此方法跟新密码
	 */
	public static void saveLoginUser(Context context, String userName, String psw) {
		// Both a name and a password are required; if either is null or empty, nothing is saved.
		if(userName == null || "".equals(userName) || psw == null || "".equals(psw)){
			return;
		}else{
			userName.trim();
			psw.trim();
			// encryptPsw starts as the plain password, so an encryption failure stores it
			// unencrypted instead of dropping the entry.
			String encryptPsw = psw;
			try {
				encryptPsw = SimpleCrypto.encrypt(CRYPTO_KEY, psw);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SharedPreferences sp = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			Map<String, String> usernames;
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			String us = getCacheDataByKey(context, "AllLoginUser");
			if(us != null && !"".equals(us)) {
				usernames = gson.fromJson(us, new TypeToken<Map<String, String>>(){}.getType());
			}else{
				usernames = new HashMap<String, String>();
			}
			// An existing entry for the same name is replaced, so calling this again with a new
			// password updates the stored one.
			if(usernames.containsKey(userName)) {
				usernames.remove(userName);
			}
			usernames.put(userName, encryptPsw);
		    // The preference marks the current login as an account login; saveThirdLoginUser sets
		    // the same flag to true.
		    editor.putBoolean("isThird", false);
		    editor.commit();
			
		    
		    //分游戏保存账号
		    String ids = getCacheDataByKey(context, "gameids");
		    if(ids == null || "".equals(ids)) {
		    	ids = PPSUserManager.GAME_ID;
		    }else{
		    	if(!ids.contains(PPSUserManager.GAME_ID)) {
		    		ids += "∑" + PPSUserManager.GAME_ID;
		    	}
		    }
		    // The new map holds only these three keys, so any other keys in the old cache are
		    // dropped when the file is rewritten.
		    Map<String, String> data = new HashMap<String, String>();
		    data.put("LastLoginName", userName);
		    data.put("AllLoginUser", gson.toJson(usernames));
		    data.put("gameids", ids);
			saveCacheDataToSDCard(context, gson.toJson(data));
		}
	}
	
	

	/**
	 * 获取保存的登录cookie
	 * @param context
	 */
	public static String getCookie(Context context){
		SharedPreferences cookieData = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		// Returns "" when no third-party login has stored a cookie.
		return cookieData.getString("loginCookie", "");
	}
	/**
	 * 获取本地的LoginType
	 * 
	 * @return LoginType
	 */
	public static String getLoginType(Context context) {
		SharedPreferences cookieData = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		return cookieData.getString("loginType", "");
	}
	
	public static boolean getIsThirdLogin(Context context) {
		SharedPreferences cookieData = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		return cookieData.getBoolean("isThird", false);
	}
	
	
	/**
	 * 保存login type 以及nickName
	 * @param loginType
	 * @param nickName
	 */
	 public static void saveThirdLoginUser(Context context, String loginType, String cookie,
			    	String nickName) {
			    // Third-party login data goes only to shared preferences, not to the storage
			    // cache, and isThird is set to true for getIsThirdLogin.
			    SharedPreferences cookieData = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
			    Editor editor = cookieData.edit();
			    editor.putString("loginType", loginType);
			    editor.putString("loginCookie", cookie);
			    editor.putString("nickName", nickName);
			    editor.putBoolean("isThird", true);
			    editor.commit();
	 }
	 
	
	 /**
	  * 获得传递来的昵称
	  * @param context
	  * @return
	  */
	public static String getNickName(Context context) {
		SharedPreferences cookieData = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		return cookieData.getString("nickName", "");
	}
	
	
	
	public static String getMacId(Context context) {
		SharedPreferences cookieData = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		// Returns "" until setMacId has stored a value.
		return cookieData.getString("macId", "");
	}
	  public static void setMacId(Context context, String macId) {
		    SharedPreferences cookieData = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
		    Editor editor = cookieData.edit();
		    editor.putString("macId", macId);
		    editor.commit();
	  }
	
	/**
	 * 网络连接状况
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean status = false;
		// True when either check passes; the second check already covers any active network,
		// including Wi-Fi.
		if (isWiFiActive(context) || is3GAvailable(context)) {
			status = true;
		}
		return status;
	}

	/**
	 * 3g连接否
	 * 
	 * @param context
	 * @return
	 */
	public static boolean is3GAvailable(Context context) {
		// Reports whether the active network, of any type, is available, not only mobile data.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null) {
				return false;
			} else {
				return info.isAvailable();
			}
		}
	}
	

	/**
	 * wifi状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWiFiActive(Context context) {
		// Wi-Fi counts only when the radio is enabled and an IP address is assigned; a null
		// connection info is treated as address 0, so the result is false.
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		int ipAddress = info == null ? 0 : info.getIpAddress();
		return wifiManager.isWifiEnabled() && ipAddress != 0;
	}
	
	
	/**
	 * @Use:检查 sdcard 可用状态
	 * @return
	 */
	public static boolean verifyUnmountedSDCard() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage that is mounted read-only is reported as
		// unavailable.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static boolean readChannelId(Context ct) {
		boolean flag = true;
		try {
			// Reads the channel ID from a properties file bundled in assets and stores it in
			// PPSMobileStatus.SOURCE; a missing key gives "pps_test".
			InputStream fis = ct.getAssets().open(
					"zConfig/pps_packetid.properties");
			Properties p = new Properties();
			p.load(fis);
			PPSMobileStatus.SOURCE = p.getProperty("qudaoId",
					"pps_test");
			fis.close();
		} catch (IOException e1) {
			// On an IOException, such as a missing asset, SOURCE keeps its previous value and
			// false is returned.
			flag = false;
			e1.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * 获得已经登陆的用户
	 * @param context
	 */
	public static Set<String> getAllLoginUser(Context context) {
		Set<String> users = null;
		String usernames = getCacheDataByKey(context, "AllLoginUser");
		if(usernames != null && usernames.trim().length() > 0) {
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			Map<String, String> data = gson.fromJson(usernames, new TypeToken<Map<String, String>>(){}.getType());
			// Returns null when no users are cached; otherwise it returns the key set of the
			// parsed map.
			users = data.keySet();
		}
		return users;
	}
	
	/**
	 * 保存登陆成功后的mobile,Token信息
	 * @param mobile
	 * @param token
	 */
	public static void saveMobileToken(Context context,String mobile, String token){
		// The saved user map is carried over unchanged, and only LastLoginName is set, here to the
		// mobile number; this call adds no password.
		String us = getCacheDataByKey(context, "AllLoginUser");
		Gson gson = new GsonBuilder().create();
		Map<String, String> usernames ;
		if(us != null && !"".equals(us)){
			usernames = gson.fromJson(us, new TypeToken<Map<String, String>>() {}.getType());
		}else{
			usernames = new HashMap<String, String>();
		}
		String ids = getCacheDataByKey(context, "gameids");
		if (ids == null || "".equals(ids)) {
			ids = PPSUserManager.GAME_ID;
		} else {
			if (!ids.contains(PPSUserManager.GAME_ID)) {
				ids += "∑" + PPSUserManager.GAME_ID;
			}
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("LastLoginName", mobile);
		data.put("AllLoginUser", gson.toJson(usernames));
		data.put("gameids", ids);
		saveCacheDataToSDCard(context, gson.toJson(data));
		// After the shared cache is written, the mobile number and token are also written to a
		// separate file, ppsgame.data.
		if (verifyUnmountedSDCard()) {
			BufferedWriter writer = null;
			try {
				File rootFile = Environment.getExternalStorageDirectory();
				File root = new File(rootFile.getPath() + "/ppsgame");
				if (!root.exists()) {
					root.mkdirs();
				}
				String path = root.getPath() + "/ppsgame.data";
				File file = new File(path);
				if (!file.exists()) {
					file.createNewFile();
				}
				// The two values are joined with "&"; for example mobile "m1" and token "t1"
				// become "m1&t1", which getMobileToken later returns decrypted as one string.
				String content = mobile + "&" + token;
				String encryptToken = SimpleCrypto.encrypt(CRYPTO_KEY, content);
				// As in saveCacheDataToSDCard, the file is encrypted first and then overwritten,
				// so only the latest mobile and token pair is kept.
				writer = new BufferedWriter(new FileWriter(file));
				writer.write(encryptToken);
				writer.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * 获得本地的Token
	 * @return Token信息
	 */
	public static String getMobileToken(Context context) {
		// Returns the decrypted "mobile&token" string, or null when storage, the directory or the
		// file is missing, or when reading or decryption fails.
		if (verifyUnmountedSDCard()) {
			File rootFile = Environment.getExternalStorageDirectory();
			File root = new File(rootFile.getPath() + "/ppsgame");
			if (root.exists()) {
				String path = root.getPath() + "/ppsgame.data";
				File file = new File(path);
				if (file.exists()) {
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(
								new FileInputStream(file)));
						String line = reader.readLine();
						return SimpleCrypto.decrypt(CRYPTO_KEY, line);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return null;
	}
}
