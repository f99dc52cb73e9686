/*
 * Static helpers for an Android SDK's sliding bar that build dialogs and toasts, show or hide the
 * soft keyboard, check connectivity, and store login data. Login flags, cookie, nickname, MAC id
 * and boot and auto-login settings live in the private SharedPreferences file PPSUserInfo. A
 * second, encrypted copy of key-value data lives in ppsgame/data.txt under the external storage
 * root, written whole by saveCacheDataToSDCard. Readers of the saved-user list try preferences
 * first and fall back to getCacheDataByKey, which decrypts and parses that whole file as a JSON
 * string map on every call.
 */
package com.ixlero.sdk.slidebar.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.util.SimpleCrypto;
import com.ixlero.sdk.slidebar.widget.PPSGameDailog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static and the class keeps no state of its own; the one key below is used both
 * to encrypt the external cache and to decrypt it and stored passwords, so every reader and writer
 * must agree on it.
 */
public class GeneraryUsing {
	// 本地缓存加解密密钥
	private static final String CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER";

	/**
	 * Looks up the title and button strings by resource name and returns an unshown builder whose
	 * single positive button only dismisses; the caller can still add buttons and must call show()
	 * itself.
	 */
	public static AlertDialog.Builder createAlertDialog(Context context,
			String message) {
		int confirmid = PPSResourcesUtil.getStringId(context,
				"slidebar_confirmation");
		int promptid = PPSResourcesUtil.getStringId(context,
				"slidebar_prompt");
		final Resources rs = context.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(rs.getString(promptid));
		builder.setPositiveButton(rs.getString(confirmid),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setMessage(message);
		return builder;
	}

	/**
	 * Builds, configures and immediately shows the dialog; the listener is passed straight
	 * through, and showCancel decides whether its cancel button appears.
	 */
	public static void createPPSGameDialog(Context context, String msg,boolean showCancel,PPSGameDailog.PPSGameDialogListener listener){
		PPSGameDailog dailog = new PPSGameDailog(context);
		dailog.setMessage(msg);
		dailog.setDialogListener(listener);
		dailog.setCancelButtonShow(showCancel);
		dailog.show();
	}
	/**
	 * Despite the name, returns true only when the state is exactly MEDIA_MOUNTED; every other
	 * state, including read-only mounting, yields false.
	 */
	public static boolean verifyUnmountedSDCard() {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Silently does nothing when storage is not mounted. The FileWriter opens without append, so
	 * the file is replaced whole; callers must pass the complete JSON string map that
	 * getCacheDataFromSDCard will parse back.
	 */
	public static void saveCacheDataToSDCard(Context context,
			String acountCookies) {
		// 验证未挂载
		if (false == verifyUnmountedSDCard())
			return;
		// 若不存在 /sdcard/ppsgame目录
		File targetDirectory = Environment.getExternalStorageDirectory();
		File filePathFile = new File(targetDirectory.getPath() + "/ppsgame");
		if (false == filePathFile.exists())
			// 创建目录
			filePathFile.mkdirs();
		// 目录 /sdcard/ppsgame/data.txt
		String filePath = filePathFile.getPath() + "/data.txt";
		File targetFile = new File(filePath);
		BufferedWriter datawriter = null;
		try {
			// 不存在则创建
			if (false == targetFile.exists())
				targetFile.createNewFile();
			// Encryption runs before the writer is opened, so if SimpleCrypto throws, the existing
			// file is never truncated and keeps its old contents.
			String jsonStr = SimpleCrypto.encrypt(CRYPTO_KEY, acountCookies);
			// 打开输出文件
			datawriter = new BufferedWriter(new FileWriter(targetFile));
			datawriter.write(jsonStr);
			datawriter.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close is attempted even after a write failure; a null writer means the failure
			// happened before the file was opened.
			try {
				if (datawriter != null)
					datawriter.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

	}

	/**
	 * Requests the keyboard with no flags; Android generally acts on this only when the field has
	 * focus and is attached to a window.
	 */
	public static void autoPromptKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);// 启动键盘
	}

	/**
	 * Records a third-party login and sets isThird, so getIsThirdLogin returns true afterwards;
	 * commit() writes synchronously, so the values are persisted when this returns.
	 */
	public static void saveThirdLoginUser(Context  context,String loginType,String loginCookie,String nickName ){
		Editor editor = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE).edit();
		editor.putString("loginType", loginType);
		editor.putString("loginCookie", loginCookie);
		editor.putString("nickName", nickName);
		editor.putBoolean("isThird", true);
		editor.commit();
	}
	public static String getNickName (Context context){
		return context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE).getString("nickName", "");
	}
	/**
	 * Stored under the key guestLoin, which getGuestFlag reads back with a default of false.
	 */
	public static void setGuestFlag(Context  context,boolean isGuest){
		Editor editor = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("guestLoin", isGuest);
		editor.commit();
	}
	public static boolean getGuestFlag(Context  context){
		return context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE).getBoolean("guestLoin", false);
	}
	public static void setMacId(Context  context,String macId){
		Editor editor = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE).edit();
		editor.putString("macId", macId);
		editor.commit();
	}
	
	public static String getMacId(Context  context){
		return context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE).getString("macId","");
	}
	public static String getCookie(Context  context){
		return context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE).getString("loginCookie","");
	}
	/**
	 * Unlike its neighbours, reads through PrefUtil rather than opening PPSUserInfo directly, and
	 * takes an Activity.
	 */
	public static String getFid(Activity context){
		return new PrefUtil(context).getString("fid", "");
	}
	/**
	 * Defaults to true, so auto-login counts as on until setIsAutoLogin stores false.
	 */
	public static boolean getIsAutoLogin(Context context){
		return context.getSharedPreferences("PPSUserInfo",Context.MODE_PRIVATE).getBoolean("autoLogin",true);
	}

	public static boolean getIsThirdLogin(Context context){
		return context.getSharedPreferences("PPSUserInfo",Context.MODE_PRIVATE).getBoolean("isThird",false);
	}
	public static String getLoginType(Context context){
		return context.getSharedPreferences("PPSUserInfo",Context.MODE_PRIVATE).getString("loginType","");
	}

	public static void setIsAutoLogin(Context context,boolean isAutoLogin){
		Editor editor = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("autoLogin", isAutoLogin);
		editor.commit();
	}
	public static void  setFisrtBoot(Context context,boolean isFirstBoot){
		Editor editor = context.getSharedPreferences("PPSUserInfo",Context.MODE_PRIVATE).edit();
		editor.putBoolean("firstboot",isFirstBoot);
		editor.commit();
	}
	/**
	 * Defaults to true on a fresh install, until setFisrtBoot stores false.
	 */
	public static boolean isFirstBoot(Context context){
		return context.getSharedPreferences("PPSUserInfo",Context.MODE_PRIVATE).getBoolean("firstboot",true);
	}
	/**
	 * 读取缓存文件
	 */
	public static Map<String, String> getCacheDataFromSDCard(
			Context context) {
		// Stays null when storage is unmounted, the directory or file is missing, or any read,
		// decrypt or parse step throws, so callers must null-check the result.
		Map<String, String> map = null;
		// 验证未挂载
		if (false == verifyUnmountedSDCard())
			return map;
		// 若不存在 /sdcard/ppsgame目录
		File targetDirectory = Environment.getExternalStorageDirectory();
		File filePathFile = new File(targetDirectory.getPath() + "/ppsgame");
		if (false == filePathFile.exists())
			return map;
		// 目录 /sdcard/ppsgame/data.txt
		String filePath = filePathFile.getPath() + "/data.txt";
		File datafile = new File(filePath);
		if (false == datafile.exists())
			return map;
		// 读取字节流
		BufferedReader dataReader = null;
		try {
			dataReader = new BufferedReader(new InputStreamReader(
					new FileInputStream(datafile)));
			// Only the first line is read, matching the single ciphertext string the writer
			// stores.
			String jsonStr = dataReader.readLine();
			String jsonStrDecrypt = SimpleCrypto.decrypt(CRYPTO_KEY,
					jsonStr);
			// 获取Gson对象
			GsonBuilder gb = new GsonBuilder();
			// Expose filtering applies only to fields of user classes; a Map of Strings is parsed
			// in full, so this flag does not change the result here.
			gb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gb.create();
			// 解析
			java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
			}.getType();
			map = gson.fromJson(jsonStrDecrypt, type);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dataReader != null)
					dataReader.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return map;

	}

	/**
	 * Returns the stored LastLoginName, or an empty string when it is absent or empty; unlike the
	 * user list, this key has no external-file fallback.
	 */
	public static String getLastLoginUser(Context context) {
		String userName="";
		SharedPreferences share = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		String lastLoginUserName = share.getString("LastLoginName", "");
		if(lastLoginUserName!=null && !"".equals(lastLoginUserName)){
			userName = lastLoginUserName;
		}
		return userName;
	}

	// 获取账号密码
	public static String getPasswordByUsername(Context context, String userName) {
		// The external file is consulted only when the AllLoginUser key is absent, not when it
		// holds an empty string; its value is a JSON map from user name to encrypted password.
		String password="";
		if(userName==null || "".equals(userName)){
			return "";
		}

		SharedPreferences share = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		String userCache = share.getString("AllLoginUser", null);
		if (userCache == null) {
			// sharepreferences取不到，读取SDCard
			userCache = getCacheDataByKey(context, "AllLoginUser");
		}
		if (userCache != null && userCache.trim().length() > 0) {
			// 有则获取
			// 获取Gson对象
			GsonBuilder gb = new GsonBuilder();
			gb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gb.create();
			// 解析
			java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
			}.getType();
			Map<String, String> userCacheMap = gson.fromJson(userCache, type);
			if (userCacheMap.containsKey(userName)) {
				// The raw stored value is assigned first, so if decryption throws, the encrypted
				// text is returned rather than an empty string.
				password = userCacheMap.get(userName);
				try {
					password = SimpleCrypto.decrypt(CRYPTO_KEY,
							userCacheMap.get(userName));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return password;
	}

	/**
	 * Same two-step lookup as getPasswordByUsername, but returns the map's key set, i.e. every
	 * saved user name; null when nothing non-blank is stored in either place.
	 */
	public static Set<String> getAllLoginUser(Context context) {
		Set<String> allUsers = null;
		SharedPreferences share = context.getSharedPreferences("PPSUserInfo",
				Context.MODE_PRIVATE);
		String userCache = share.getString("AllLoginUser", null);
		if (userCache == null) {
			// sharepreferences取不到，读取SDCard
			userCache = getCacheDataByKey(context, "AllLoginUser");
		}
		if (userCache != null && userCache.trim().length() > 0) {
			// 有则获取
			// 获取Gson对象
			GsonBuilder gb = new GsonBuilder();
			gb.excludeFieldsWithoutExposeAnnotation();
			Gson gson = gb.create();
			// 解析
			java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
			}.getType();
			Map<String, String> userCacheMap = gson.fromJson(userCache, type);
			allUsers = userCacheMap.keySet();
		}
		return allUsers;
	}

	/**
	 * Re-reads and decrypts the whole external file on each call; null when the file is unreadable
	 * or lacks the key.
	 */
	public static String getCacheDataByKey(Context ctx,String key) {
		String result = null;
		
		Map<String, String> cacheDataMap = getCacheDataFromSDCard(ctx);
		if (cacheDataMap != null && cacheDataMap.containsKey(key)) {
			result = cacheDataMap.get(key);
		}

		return result;
	}

	public static void showToast(Context context, String toastTxt) {
		Toast toast = Toast.makeText(context, toastTxt, Toast.LENGTH_SHORT);
		// Centres the toast on screen instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static boolean isNetworkAvailable(Context context){
		// is3GAvailable checks the active network of any type, so on its own it also returns true
		// for an active Wi-Fi connection.
		return isWiFiActive(context) || is3GAvailable(context);
	}
	 public static boolean isWiFiActive(Context context) { 
	        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
	        WifiInfo wifiInfo = mWifiManager.getConnectionInfo(); 
	        // An address of 0 means Wi-Fi is enabled but has no IP yet, so being enabled alone is
	        // not enough.
	        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress(); 
	        if (mWifiManager.isWifiEnabled() && ipAddress != 0) { 
	            return true; 
	        } else { 
	            return false; 
	        } 
	    } 
	 public static boolean is3GAvailable(Context context){
		 ConnectivityManager conn=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(conn == null){
	        	return false;
	        }else{
	        	NetworkInfo net=conn.getActiveNetworkInfo();
	        	if(net==null){
	        		return false;
	        	}else{
	        		return net.isAvailable();
	        	}
	        }
	 }
	 /**
	  * toggleSoftInput flips the current state: it hides a visible keyboard but can show a hidden
	  * one, so call it only while the keyboard is up.
	  */
	 public static void hideSoftInputMethod (Activity activity) {
			InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		/**
		 * 获取论坛页面url
		 * @param parameter
		 * 若是 指定板块 则传入板块fid
		 * 若是进入首页 则传入空
		 * @return 论坛Url
		 */
		public static String get_forumUrl(String parameter) {
			// When StringUtil treats the parameter as empty, the forum home URL is returned;
			// otherwise the value is appended as fid without URL encoding. Both embed the User
			// singleton's authCookie as it is at call time.
			if (StringUtil.isEmpty(parameter)) {
				return "http://forum.example/forum.php?mobile=2&head_menu=app&authcookie="
				+ User.getInstance().authCookie+"&head_from=app";
			} else {
				  // 游戏论坛默认地址
				  String gameForumUrl = "http://forum.example/forum.php?mod=forumdisplay&authcookie="
				                          + User.getInstance().authCookie + "&fid="+parameter+"&head_from=app"; 
				  return gameForumUrl;
			} 
		}
	// 获取快速登录的游戏id列表
	 public static List<String> getFastLoginGameId(Context context) {
		 // Returns null, not an empty list, when the gameids entry is missing or empty. Splitting
		 // on the separator character turns 12, separator, 34 into [12, 34]; trailing empty pieces
		 // are dropped by split.
		 List<String> result = null;
		 String strings =  getCacheDataByKey(context, "gameids");
		 if(strings==null||"".equals(strings)){
			 return null;
		 }
		 result = new ArrayList<String>();
		 String[] arrays = strings.split("\u2211");
		 for(String array: arrays){
			 result.add(array);
		 }
		 return result;
	}
}
